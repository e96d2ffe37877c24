/*
 * Binds a list of TabEntry items to an AdapterView, one row per entry, showing the title,
 * description, icon, red dot and an optional label icon. One row at a time can be marked as
 * selected with a distinct background. Calling setSelectIndex stores that position and rebinds
 * every row through notifyDataSetChanged. Rows are recycled by keeping a ViewHolder in each view's
 * tag, so child views are looked up only once per inflated row.
 */
package com.weldeno.moduel.window;

import android.content.Context;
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

public class TabPAdapter extends BaseAdapter{
    Context context;
    /**
     * The list passed to the constructor is kept as is, not copied; changes to it appear only
     * after notifyDataSetChanged.
     */
    List<TabEntry> mData;
    /**
     * The value -1 matches no position, because positions start at 0, so no row is highlighted
     * until setSelectIndex is called.
     */
    int selectIndex = -1;

    public TabPAdapter(Context context, List<TabEntry> list){
        this.context = context;
        mData = list;
    }

    public void setSelectIndex(int index){
        selectIndex = index;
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
        // The position is used as the id, so ids do not stay with an entry when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its children are looked up once. A recycled row gets them back
        // from its tag.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(com.weldeno.plugin.RR.layout.get("ch_window_tab_item_p"), null);
            viewHolder.imageView = (ImageView)convertView.findViewById(com.weldeno.plugin.RR.id.get("icon"));
            viewHolder.tvTitle = (TextView)convertView.findViewById(com.weldeno.plugin.RR.id.get("title"));
            viewHolder.tvDes = (TextView)convertView.findViewById(com.weldeno.plugin.RR.id.get("des"));
            viewHolder.layout = convertView.findViewById(com.weldeno.plugin.RR.id.get("layout"));
            viewHolder.redView = convertView.findViewById(com.weldeno.plugin.RR.id.get("red"));
            viewHolder.labelIcon = (ImageView)convertView.findViewById(com.weldeno.plugin.RR.id.get("label_icon"));
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        TabEntry topicEntry = getItem(position);

        viewHolder.tvDes.setText(topicEntry.des);
        viewHolder.tvTitle.setText(topicEntry.title);
        int defaultResId = com.weldeno.plugin.RR.drawable.get("ch_tab_default_pic");
        PicUtil.showPic(viewHolder.imageView, topicEntry.iconUrl, defaultResId);

        // Each of these branches sets both states, because a recycled row keeps whatever the
        // previous entry left. For example, a row reused from the selected position would stay
        // highlighted without the else branch.
        if(selectIndex == position){
            viewHolder.layout.setBackgroundResource(com.weldeno.plugin.RR.drawable.get("ch_window_tab_sel_bg_p"));
        }else{
            viewHolder.layout.setBackgroundResource(com.weldeno.plugin.RR.drawable.get("ch_window_tab_bg_p"));
        }

        // Only the exact value 1 shows the dot; 0 or any other value hides it.
        if(topicEntry.redDot == 1){
            viewHolder.redView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.redView.setVisibility(View.GONE);
        }

        int labelIconResId = com.weldeno.plugin.RR.drawable.get("ch_hot_vertical");
        // The label icon is shown for any non-empty string. It falls back to the same default tab
        // drawable as the main icon.
        if(!TextUtils.isEmpty(topicEntry.labelIcon)){
            viewHolder.labelIcon.setVisibility(View.VISIBLE);
            PicUtil.showPic(viewHolder.labelIcon,topicEntry.labelIcon,defaultResId);
        }else{
            viewHolder.labelIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    static final class ViewHolder{
        ImageView imageView;
        TextView tvTitle;
        TextView tvDes;
        View layout;
        View redView;
        /**
         * 类型图标
         */
        ImageView labelIcon;
    }
}
