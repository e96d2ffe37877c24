/*
 * Displays the available payment methods in a ListView and reports the one the user taps. Each row
 * shows the item's icon, its name, a description line the item fills in itself, and a discount
 * line taken from the current game info when one exists. A check mark marks the row whose pay type
 * equals the selected type. setBalance() must run before the list shows anything, because it is
 * the only place the adapter is attached.
 */
package com.weldeno.moduel.pay.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeno.internal.GameParams;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.pay.item.IPayItem;
import com.weldeno.plugin.RR;

import java.util.List;

public class SelectTypeView {

    private Context context;
    private View contentView;
    private ListView listView;
    private List<IPayItem> payItems;
    private int selectType;
    private Adapter adapter;
    private SelectListener listener;

    /**
     * Inflates the container once; payItems is kept as given and read by the adapter on each bind.
     */
    public SelectTypeView(Context activity, List<IPayItem> payItems) {
        context = activity;
        this.payItems = payItems;
        contentView = View.inflate(activity, RR.layout.ch_layout_new_pay_select_type, null);
        listView = contentView.findViewById(RR.id.ch_layout_new_pay_select_type_list);
    }

    public View getView() {
        return contentView;
    }

    /**
     * Stores the selected pay type and attaches a fresh adapter, so calling it again re-renders
     * every row with the new check mark.
     */
    public void setBalance(int type) {
        selectType = type;
        adapter = new Adapter();
        listView.setAdapter(adapter);
    }

    /**
     * Read at click time, so a listener set after rows are bound still receives taps; while it is
     * null, taps do nothing.
     */
    public void setOnSelectListener(SelectListener listener) {
        this.listener = listener;
    }

    public interface SelectListener {
        void select(IPayItem payItem);
    }

    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return payItems.size();
        }

        @Override
        public IPayItem getItem(int position) {
            return payItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every field below is reset on each bind so that no
            // state leaks from another item.
            if (convertView == null) {
                convertView = View.inflate(context, RR.layout.ch_layout_new_pay_select_type_item, null);
            }

            TextView tvDes = convertView.findViewById(RR.id.ch_dialog_pay_select_type_des);
            TextView tvTitle = convertView.findViewById(RR.id.ch_dialog_pay_select_type_name);
            ImageView imgSelected = convertView.findViewById(RR.id.ch_dialog_pay_select_type_img);
            ImageView imgIcon = convertView.findViewById(RR.id.ch_icon_pay_type);
            TextView tvDes2 = convertView.findViewById(RR.id.get("ch_dialog_pay_select_type_des2"));

            final IPayItem payItem = getItem(position);
            int type = payItem.getPayType();
            imgIcon.setBackgroundResource(payItem.getIconId());
            tvTitle.setText(payItem.getPayTypeName());
            payItem.updateView(tvDes);
            // Hidden first so that a recycled row cannot keep an earlier item's discount text. It
            // is shown only when game info exists and returns a non-empty description for this
            // type.
            tvDes2.setVisibility(View.GONE);
            GameInfo info = GameParams.getInstance().getGameInfo();
            if (info != null) {
                String des = info.getDiscountDes(type);
                if (!TextUtils.isEmpty(des)) {
                    tvDes2.setVisibility(View.VISIBLE);
                    tvDes2.setText(des);
                }
            }
            // INVISIBLE keeps the check mark's space, so selected and unselected rows share one
            // layout.
            if (type == selectType) {
                imgSelected.setVisibility(View.VISIBLE);
            } else {
                imgSelected.setVisibility(View.INVISIBLE);
            }

            // A new listener is made per bind, capturing this position's item so recycled views
            // report the right one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.select(payItem);
                    }
                }
            });

            return convertView;
        }
    }
}
