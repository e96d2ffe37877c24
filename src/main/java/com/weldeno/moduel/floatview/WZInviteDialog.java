/*
 * Dialog that lists invited users. The constructor stores the list and the required online
 * minutes. initDialog puts the minutes into the header text, wires the back view to dismiss the
 * dialog, and binds the list to an inner adapter. The adapter reuses row views through a
 * ViewHolder kept in each view's tag. Each row shows the user's name, a validity label and an
 * avatar with a default placeholder.
 */
package com.weldeno.moduel.floatview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.plugin.RR;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.PicUtil;

import java.util.List;

public class WZInviteDialog extends BaseAlertDialog{

	List<WZInviteBean> data;

	View close;

	ListView list;

	String onlineTime;

	public WZInviteDialog(Activity activity, List<WZInviteBean> list, String onlineTime) {
		super(activity);
		this.data = list;
		this.onlineTime = onlineTime;
	}

	TextView tvDes;

	@Override
	public int getLayoutId() {
		return RR.layout.get("ch_dialog_invite_list2");
	}

	@Override
	protected void initDialog() {
		tvDes = (TextView)findViewById(RR.id.get("count"));
		// onlineTime is joined into the text as given, so a null value shows up as the word null.
		tvDes.setText("邀请用户在线时长超过" + onlineTime + "分钟,才能记录为有效");

		close = findViewById(RR.id.get("viewBack"));
		close.setOnClickListener(new DuplicateClickListener() {
			@Override
			public void duplicateClick(View v) {
				dismiss();
			}
		});
		list = (ListView)findViewById(RR.id.get("list"));
		list.setAdapter(new InviteAdapter());
	}

	class InviteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count comes straight from the list passed to the constructor, so that list
			// must not be null.
			return data.size();
		}

		@Override
		public WZInviteBean getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Only a new row is inflated and has its child views looked up. Recycled rows reuse
			// the holder stored in their tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(RR.layout.get("ch_dialog_invite_list_item2"), null);
				// The holder field count gets the view found by ch_list_delete, and that view
				// shows the status label.
				viewHolder.count = (TextView) convertView.findViewById(RR.id.ch_list_delete);
				viewHolder.uesrname = (TextView) convertView.findViewById(RR.id.ch_list_username);
				viewHolder.dot = (ImageView) convertView.findViewById(RR.id.ch_list_dot);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			WZInviteBean bean = getItem(position);
			String username = bean.username;

			viewHolder.uesrname.setText(username);
			// Only status "1" counts as valid. Any other value, including null, shows the
			// insufficient online time label.
			viewHolder.count.setText("1".equals(bean.status) ? "有效" : "在线时长不足");
			int defaultPic = RR.drawable.get("mine_nor");
			PicUtil.showPic(viewHolder.dot, bean.face, defaultPic);
			return convertView;
		}
	}

	class ViewHolder {
		TextView count;
		TextView uesrname;
		ImageView dot;
	}
}
