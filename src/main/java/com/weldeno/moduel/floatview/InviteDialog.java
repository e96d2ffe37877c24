/*
 * Shows an invite record dialog with two count labels and a list of invited users. Each row shows
 * a nickname, a number and an avatar image. The counts and list come in through the constructor,
 * and initDialog and the inner adapter read them. The list is stored by reference and never
 * changed here.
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
import com.weldeno.moduel.login.InviteBean;
import com.weldeno.plugin.RR;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.PicUtil;

import java.util.List;

/**
 * 邀请记录弹框
 */
@SuppressWarnings("ALL")
public class InviteDialog extends BaseAlertDialog {
    View close, tvDes;
    ListView list;
    TextView tvCount, tvCountTotal;
    /**
     * Must be non-null, because getCount calls data.size() with no check.
     */
    List<InviteBean> data;
    int total, totalCount;

    public InviteDialog(Activity activity, int total, int totalCount, List<InviteBean> data) {
        super(activity);
        this.data = data;
        this.total = total;
        this.totalCount = totalCount;
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_invite_list");
    }

    @Override
    protected void initDialog() {
        close = findViewById(RR.id.get("viewBack"));
        close.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                dismiss();
            }
        });
        tvDes = findViewById(RR.id.get("des"));
        tvCount = findViewById(RR.id.get("count"));

        // A zero second-invite count hides its label instead of showing (0). The joined count
        // below is set unconditionally, even at zero.
        if (total == 0) {
            tvCount.setVisibility(View.GONE);
        } else
            tvCount.setText("二次邀请数(" + total + ")");

        tvCountTotal = findViewById(RR.id.get("countTotal"));
        tvCountTotal.setText("已加入游戏(" + totalCount + ")");

        list = findViewById(RR.id.get("list"));
        list.setAdapter(new InviteAdapter());
    }

    class ViewHolder {
        TextView uesrname, count;
        ImageView dot;
    }

    class InviteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public InviteBean getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Standard ListView recycling. A new row inflates the item layout and keeps its three
         * views in a ViewHolder tag; a recycled row reuses that tag, so the findViewById lookups
         * run once per row view.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(activity).inflate(RR.layout.get("ch_dialog_invite_list_item"),
                        null);

                viewHolder.count = view.findViewById(RR.id.ch_list_delete);
                viewHolder.uesrname = view.findViewById(RR.id.ch_list_username);
                viewHolder.dot = view.findViewById(RR.id.ch_list_dot);
                view.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) view.getTag();

            InviteBean invite = getItem(i);
            String name = invite.nickName;
            viewHolder.uesrname.setText(name);
            // Appending an empty string turns the int into text. Passing the int to setText
            // directly would treat it as a resource id.
            viewHolder.count.setText(invite.count + "");
            int defRes = RR.drawable.get("mine_nor");
            // mine_nor is the fallback image PicUtil receives along with the icon URL.
            PicUtil.showPic(viewHolder.dot, invite.iconUrl, defRes);
            return view;
        }
    }

}
