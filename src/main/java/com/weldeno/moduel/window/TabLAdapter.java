/*
 * Adapter that shows TabEntry rows using the landscape tab item layout. The row at selectIndex is
 * drawn with fixed dark text colours, and every other row uses colour state lists. The data list
 * is kept by reference, not copied. ViewHolder caches the child lookups on each row view so
 * recycled rows skip findViewById. Every branch in getView sets colour and visibility both ways,
 * so a recycled row never carries over state from its previous position.
 */
package com.weldeno.moduel.window;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.plugin.RR;
import com.weldeno.utils.PicUtil;

import java.util.List;

public class TabLAdapter extends BaseAdapter {
    Context context;
    List<TabEntry> mData;
    /**
     * -1 matches no position, so no row is highlighted until setSelectIndex is called.
     */
    int selectIndex = -1;

    public TabLAdapter(Context context, List<TabEntry> data) {
        this.context = context;
        this.mData = data;
    }

    /**
     * notifyDataSetChanged redraws the visible rows so the old highlight clears and the new one
     * appears.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public TabEntry getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder is attached as the tag. Otherwise the cached holder is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(RR.layout.get("ch_window_tab_item_l"), null);
            holder.imageView = (ImageView) convertView.findViewById(RR.id.get("icon"));
            holder.tvTitle = (TextView) convertView.findViewById(RR.id.get("title"));
            holder.tvDes = (TextView) convertView.findViewById(RR.id.get("des"));
            holder.redView = convertView.findViewById(RR.id.get("red"));
            holder.labelIcon = (ImageView) convertView.findViewById(RR.id.get("label_icon"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TabEntry entry = getItem(position);

        holder.tvDes.setText(entry.des);
        holder.tvTitle.setText(entry.title);

        int defPicId = RR.drawable.get("ch_tab_default_pic");
        PicUtil.showPic(holder.imageView, entry.iconUrl, defPicId);

        // The selected row gets fixed colours. Other rows get colour state lists, which can react
        // to their pressed or selected state.
        if (selectIndex == position) {
            holder.tvTitle.setTextColor(Color.parseColor("#303030"));
            holder.tvDes.setTextColor(Color.parseColor("#969696"));
        } else {
            ColorStateList csl = context.getResources().getColorStateList(RR.drawable.get("ch_sel_text_window_land_title"));
            holder.tvTitle.setTextColor(csl);
            csl = context.getResources().getColorStateList(RR.drawable.get("ch_sel_text_window_land_des"));
            holder.tvDes.setTextColor(csl);
        }

        // Only the value 1 shows the red dot; any other value hides it.
        if (entry.redDot == 1) {
            holder.redView.setVisibility(View.VISIBLE);
        } else {
            holder.redView.setVisibility(View.GONE);
        }

        int hotIconId = RR.drawable.get("ch_hot_vertical");
        // A null or empty labelIcon hides the label. Otherwise the label is loaded from that URL,
        // with the hot icon as the default picture.
        if (!TextUtils.isEmpty(entry.labelIcon)) {
            holder.labelIcon.setVisibility(View.VISIBLE);
            PicUtil.showPic(holder.labelIcon, entry.labelIcon, hotIconId);
        } else {
            holder.labelIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    static final class ViewHolder {
        ImageView imageView;
        TextView tvTitle;
        TextView tvDes;
        View redView;

        ImageView labelIcon;
    }
}
