/*
 * Builds the payment summary panel: it inflates one layout, fills in the goods and price, and
 * lists the available pay methods in a ListView nested in a ScrollView. The list starts collapsed
 * to one or two rows, depending on the stored last pay type. The "more" row expands it, and each
 * change in row count is followed by a manual height fix so every row stays visible. Row taps are
 * handled in the inner Adapter, which moves the tick and reports to SelectListener. Submit and
 * coupon taps are forwarded to ClickListener. setPayItems must be called first, since refresh and
 * expanding only act once an adapter exists.
 */
package com.weldeno.moduel.pay.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weldeno.internal.GameParams;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.pay.GameMoneyInfo;
import com.weldeno.moduel.pay.PayConsts;
import com.weldeno.moduel.pay.item.IPayItem;
import com.weldeno.plugin.RR;
import com.weldeno.utils.DuplicateClickListener;

import java.util.List;

public class PayInfoView implements View.OnClickListener {
    /**
     * Set by setSelectedItem and used only to fill the summary row; the adapter keeps its own
     * selection by pay type.
     */
    private IPayItem selectedPayItem;
    List<IPayItem> payItems;

    ListView listView;
    ScrollView scrollView;
    private ClickListener listener;
    SelectListener selectListener;

    private View payView;
    private Context context;
    private View selectedLayout;
    private View couponLayout;
    /**
     * Created anew on every setPayItems call and null until then, so refresh and the more button
     * do nothing before a list is set.
     */
    Adapter adapter;

    private ImageView imgType;
    private TextView tvCouponValue;
    private TextView tvConfirmMoney;
    private TextView tvSubmit;
    private TextView tvGameMoney;
    private TextView tvMoney;
    private TextView tvSelected;
    private TextView tvDes2;

    private GameMoneyInfo info;

    public PayInfoView(Context context, GameMoneyInfo info) {
        this.context = context;
        this.info = info;
        initView();
    }

    private void initView() {
        payView = View.inflate(context, RR.layout.ch_layout_new_pay_info, null);
        listView = payView.findViewById(RR.id.get("ch_layout_new_pay_select_type_list"));
        scrollView = payView.findViewById(RR.id.get("scrollView"));
        tvConfirmMoney = payView.findViewById(RR.id.get("tv_confirm_money"));
        tvSubmit = payView.findViewById(RR.id.ch_dailog_pay_sumbit);
        tvMoney = payView.findViewById(RR.id.ch_dialog_pay_money);
        tvGameMoney = payView.findViewById(RR.id.ch_dialog_pay_game_money);
        tvSelected = payView.findViewById(RR.id.ch_dialog_pay_selected_type);
        tvDes2 = payView.findViewById(RR.id.get("ch_dialog_pay_select_type_des2"));
        selectedLayout = payView.findViewById(RR.id.ch_dialog_pay_selected_layout);
        couponLayout = payView.findViewById(RR.id.ch_dialog_pay_coupon_layout);
        tvCouponValue = payView.findViewById(RR.id.ch_dialog_pay_coupon_value);
        imgType = payView.findViewById(RR.id.ch_icon_pay_type);
        tvGameMoney.setText("商品: " + info.gameMoney + " 【" + info.gameMoneyName + "】");
        tvMoney.setText(info.money + "");
        couponLayout.setOnClickListener(this);
        // Forwards the tap to ClickListener.submitClick; without a listener the tap does nothing.
        payView.findViewById(RR.id.get("ch_dailog_pay_sumbit1")).setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                if (listener != null) {
                    listener.submitClick();
                }
            }
        });
        payView.findViewById(RR.id.get("layout_more")).setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                if (adapter != null) {
                    adapter.showAll();
                }
                // The more row is hidden for good once tapped. The ListView height is then
                // measured again, because it was fixed for the shorter collapsed count and would
                // otherwise cut off the newly shown rows.
                payView.findViewById(RR.id.get("layout_more")).setVisibility(View.GONE);
                setListViewHeightBasedOnChildren(listView);
            }
        });
    }

    public void setCouponInfo(String couponName, String value, String confirmMoney) {
        // A value starting with -¥ is drawn in the first colour and anything else, including null
        // or empty, in the second. For example "-¥5" gets the first colour and "0" the second.
        if (!TextUtils.isEmpty(value) && value.startsWith("-¥")) {
            tvCouponValue.setTextColor(Color.parseColor("#ff5339"));
        } else {
            tvCouponValue.setTextColor(Color.parseColor("#b4b4b4"));
        }
        tvCouponValue.setText(value);
        tvConfirmMoney.setText(confirmMoney);
    }

    /**
     * Replacing the adapter resets its state, so the first item becomes ticked and the list
     * collapses again. The list must hold at least one item, because the adapter constructor reads
     * the first one. The height is fixed and the scroll reset after the adapter is set, so the
     * measurement uses the new rows.
     */
    public void setPayItems(List<IPayItem> payItems) {
        this.payItems = payItems;
        adapter = new Adapter();
        listView.setAdapter(adapter);
        setListViewHeightBasedOnChildren(listView);
        scrollViewUp();
    }

    /**
     * Extra discounts are dropped if setPayItems has not been called yet, because there is no
     * adapter to hold them.
     */
    public void refresh(List<GameInfo.Discount> discounts) {
        if (adapter != null) {
            adapter.refresh(discounts);
        }
    }

    public void scrollViewUp() {
        // The scroll is posted instead of run at once, so it happens after the layout queued by
        // the new list content.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * A ListView inside a ScrollView does not size itself to all its rows, so its height is set to
     * the sum of its rows. Each row is built through getView with no recycled view and measured
     * unconstrained. Only rows within getCount are counted, so a collapsed list gets a shorter
     * height. Example: two rows of 60px with a 1px divider give 60+60+1*(2-1)=121.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Fills the summary row with the chosen method's icon, name and discount text. The text stays
     * hidden when game info is null or has no description for that pay type. selectedItem must not
     * be null. This does not move the tick in the list.
     */
    public void setSelectedItem(IPayItem selectedItem) {
        this.selectedPayItem = selectedItem;
        imgType.setBackgroundResource(selectedPayItem.getIconId());
        tvSelected.setText(selectedPayItem.getPayTypeName());
        tvDes2.setVisibility(View.GONE);
        GameInfo gameInfo = GameParams.getInstance().getGameInfo();
        if (gameInfo != null) {
            String des = gameInfo.getDiscountDes(selectedItem.getPayType());
            if (!TextUtils.isEmpty(des)) {
                tvDes2.setVisibility(View.VISIBLE);
                tvDes2.setText(des);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == selectedLayout) {
            if (listener != null) {
                listener.payTypeClick();
            }
        } else if (v == couponLayout) {
            if (listener != null) {
                listener.couponClick();
            }
        }
    }

    public View getView() {
        return payView;
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    public void setOnSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface ClickListener {
        void payTypeClick();

        void couponClick();

        void submitClick();
    }

    public interface SelectListener {
        void select(IPayItem payItem);
    }

    /**
     * Holds the selection as a pay type, not a position. Every row whose item has that type shows
     * the tick, and the tick survives collapsing and expanding.
     */
    class Adapter extends BaseAdapter {
        int selectType;
        boolean showAll;
        /**
         * Discounts supplied through refresh; they are consulted only for rows whose own game
         * discount gives no description.
         */
        List<GameInfo.Discount> alipayMarketDiscounts;

        public Adapter() {
            selectType = payItems.get(0).getPayType();
        }

        public void refresh(List<GameInfo.Discount> discounts) {
            this.alipayMarketDiscounts = discounts;
            notifyDataSetChanged();
        }

        private int getDefaultCount() {
            // -1 is the fallback when no last pay type is stored, which leads to the two-row
            // default.
            int type = DataStorage.getLastPayType(context, -1);
            // Only one item is shown by default when the last pay type is one of these
            if (type == PayConsts.PAY_TYPE_ALIPAY || type == PayConsts.PAY_TYPE_ALIPAY_HUABEI || type == PayConsts.PAY_TYPE_ALIPAY_H5) {
                return 1;
            }
            return 2;
        }

        @Override
        public int getCount() {
            // Example: with five items and the list not expanded, the count is 1 if the last type
            // was an Alipay one and 2 otherwise. With one item it is 1 either way. Once expanded,
            // all five are shown.
            if (payItems == null || payItems.size() == 0) {
                return 0;
            }
            if (showAll) {
                return payItems.size();
            }
            int count = getDefaultCount();
            if (payItems.size() > count) {
                return count;
            }
            return payItems.size();
        }

        public void showAll() {
            showAll = true;
            notifyDataSetChanged();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field is set again below. Both descriptions and the
            // recommend marker are hidden first, so a reused row keeps nothing from an earlier
            // item.
            if (convertView == null) {
                convertView = View.inflate(context, RR.layout.ch_layout_new_pay_select_type_item, null);
            }
            TextView tvDes = convertView.findViewById(RR.id.ch_dialog_pay_select_type_des);
            TextView tvTitle = convertView.findViewById(RR.id.ch_dialog_pay_select_type_name);
            ImageView imgSelected = convertView
                    .findViewById(RR.id.ch_dialog_pay_select_type_img);
            ImageView imgIcon = convertView.findViewById(RR.id.ch_icon_pay_type);
            TextView tvDes2 = convertView.findViewById(RR.id.get("ch_dialog_pay_select_type_des2"));
            View viewRcmd = convertView.findViewById(RR.id.get("rcmd"));
            final IPayItem payItem = getItem(position);
            int type = payItem.getPayType();
            imgIcon.setBackgroundResource(payItem.getIconId());
            tvTitle.setText(payItem.getPayTypeName());
            payItem.updateView(tvDes);
            GameInfo gameInfo = GameParams.getInstance().getGameInfo();
            tvDes2.setVisibility(View.GONE);
            viewRcmd.setVisibility(View.GONE);
            if (gameInfo != null) {
                boolean showDes = false;
                GameInfo.Discount discount = gameInfo.getDisccount(type);
                if (discount != null) {
                    if (!TextUtils.isEmpty(discount.des)) {
                        tvDes2.setVisibility(View.VISIBLE);
                        tvDes2.setText(discount.des);
                        showDes = true;
                    }
                    if (discount.rcmd == 1) {
                        viewRcmd.setVisibility(View.VISIBLE);
                    }
                }
                // Fallback when the game's own discount has no text: the first refreshed discount
                // with the same type and non-empty text is used. This only runs when game info is
                // non-null.
                if (!showDes && alipayMarketDiscounts != null) {
                    for (GameInfo.Discount d : alipayMarketDiscounts) {
                        if (d.type == type && !TextUtils.isEmpty(d.des)) {
                            tvDes2.setVisibility(View.VISIBLE);
                            tvDes2.setText(d.des);
                            break;
                        }
                    }
                }
            }
            if (type == selectType) {
                imgSelected.setBackgroundResource(RR.drawable.get("ch_dialog_coupon_select"));
            } else {
                imgSelected.setBackgroundResource(RR.drawable.get("ch_dialog_coupon_unselect"));
            }
            // A new listener per bind captures this row's item. A tap moves the tick to its type
            // and redraws every row, then notifies SelectListener. The summary row changes only if
            // that listener calls setSelectedItem.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectType = payItem.getPayType();
                    notifyDataSetChanged();
                    if (selectListener != null) {
                        selectListener.select(payItem);
                    }
                }
            });
            return convertView;
        }
    }
}
