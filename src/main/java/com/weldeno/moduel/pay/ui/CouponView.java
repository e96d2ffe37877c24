/*
 * Builds a two-page coupon picker. Page 0 lists coupons usable for the current pay item and page 1
 * lists the rest, with two tab labels that switch pages and are recolored on each page change.
 * setSelectEntry rebuilds the split from allEntry: it copies each coupon against the pay item,
 * sorts the copies, partitions them on canUse for the item's pay type, and then refreshes the tab
 * counts and any pages already built. CouponAdapter builds each page view once and caches it, and
 * ListAdapter renders the rows. Tapping a usable row only reports a choice through SelectListener,
 * so the listener decides what becomes selected and must call setSelectEntry to show it.
 */
package com.weldeno.moduel.pay.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeno.moduel.pay.CouponEntry;
import com.weldeno.moduel.pay.item.IPayItem;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CouponView implements View.OnClickListener {
    private Context activity;
    private View couponView;
    private TextView tvAvail, tvUnavail;
    private ViewPager viewPager;
    private CouponAdapter adapter;
    /**
     * Source list as passed in; it is only read. availEntry and unavailEntry hold sorted copies
     * derived from it.
     */
    private List<CouponEntry> allEntry;
    private List<CouponEntry> availEntry;
    private List<CouponEntry> unavailEntry;

    /**
     * Compared by use_code rather than by reference, because the rows show copies made by
     * CouponEntry.copy.
     */
    private CouponEntry selectedEntry;
    private IPayItem payItem;

    /**
     * Partitioning does not run here, so both lists stay null and each page shows its empty view
     * until setSelectEntry is called.
     */
    public CouponView(Context activity, List<CouponEntry> allEntry, CouponEntry selectedEntry, IPayItem payItem) {
        this.activity = activity;
        this.selectedEntry = selectedEntry;
        this.payItem = payItem;
        this.allEntry = allEntry;
        initView();
    }


    public View getView() {
        return couponView;
    }

    private void initView() {
        couponView = View.inflate(activity, RR.layout.ch_layout_new_pay_coupon, null);
        viewPager = (ViewPager) couponView.findViewById(RR.id.ch_layout_coupon_pager);

        tvAvail = (TextView) couponView.findViewById(RR.id.ch_layout_coupon_tv_available);
        tvUnavail = (TextView) couponView.findViewById(RR.id.ch_layout_coupon_tv_unavailable);
        tvAvail.setOnClickListener(this);
        tvUnavail.setOnClickListener(this);

        // Only onPageSelected is used, to recolor the tabs. This covers both swipes and tab taps.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                selected(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        adapter = new CouponAdapter();
        viewPager.setAdapter(adapter);
    }

    public void setCurrentItem(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * inidata must run before the labels are set, since the counts read the lists it rebuilds. For
     * example, 5 coupons with 3 usable give "可使用 (3)" and "不可使用 (2)". A null list counts as 0.
     */
    public void setSelectEntry(CouponEntry entry, IPayItem item) {
        this.selectedEntry = entry;
        this.payItem = item;
        inidata();
        tvAvail.setText("可使用 (" + (availEntry == null ? 0 : availEntry.size()) + ")");
        tvUnavail.setText("不可使用 (" + (unavailEntry == null ? 0 : unavailEntry.size()) + ")");
        viewPager.setCurrentItem(0);
        // Only pages that were already instantiated are rebuilt here. Pages created later read the
        // current lists in instantiateItem.
        adapter.refreshAvailListview();
    }


    /**
     * If allEntry is null or empty, nothing is rebuilt and the earlier lists stay as they were.
     * Otherwise payItem must be non-null, because getPayType is called for every entry.
     */
    private void inidata() {
        if (allEntry != null && allEntry.size() > 0) {
            List<CouponEntry> all = new ArrayList<>();
            for (CouponEntry e : allEntry) {
                CouponEntry entry = CouponEntry.copy(e, payItem);
                all.add(entry);
            }
            // Sorting happens before partitioning, so both lists keep CouponEntry's natural order.
            Collections.sort(all);

            availEntry = new ArrayList<CouponEntry>();
            unavailEntry = new ArrayList<CouponEntry>();

            for (CouponEntry entry : all) {
                if (entry.canUse(payItem.getPayType())) {
                    availEntry.add(entry);
                } else {
                    unavailEntry.add(entry);
                }
            }
        }

    }

    /**
     * Position 0 highlights the available tab. Any other position highlights the unavailable tab.
     */
    private void selected(int position) {
        int blue = activity.getResources().getColor(RR.color.ch_dialog_text_normal);
        int white = activity.getResources().getColor(RR.color.ch_new_dialog_hint_color);
        if (position == 0) {
            tvAvail.setTextColor(blue);
            tvUnavail.setTextColor(white);
        } else {
            tvAvail.setTextColor(white);
            tvUnavail.setTextColor(blue);
        }
    }

    /**
     * Always has exactly two pages: 0 for usable coupons and 1 for unusable ones. Each page view
     * is kept in a field and reused.
     */
    class CouponAdapter extends PagerAdapter {

        private View availContainer;
        private View unavailContainer;

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Refreshes both cached pages, despite the name. A page not yet created is skipped.
         */
        public void refreshAvailListview() {
            if (availContainer != null) {
                setItem(availContainer, availEntry, true);
            }
            if (unavailContainer != null) {
                setItem(unavailContainer, unavailEntry, false);
            }
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * A page view is inflated only on first use. destroyItem only detaches the view, so the
         * cached view can be added again when the page returns.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 0) {
                if (availContainer == null) {
                    availContainer = setItem(availContainer, availEntry, true);
                }
                container.addView(availContainer);
                return availContainer;
            } else {
                if (unavailContainer == null) {
                    unavailContainer = setItem(unavailContainer, unavailEntry, false);
                }
                container.addView(unavailContainer);
                return unavailContainer;
            }
        }


        /**
         * Reuses the given view or inflates a new page. A null or empty list clears the adapter
         * and shows the empty view. Otherwise a fresh ListAdapter is attached, so the page always
         * reflects the list passed in.
         */
        private View setItem(View view, List<CouponEntry> listEntry, boolean isAvailable) {
            if (view == null) {
                view = View.inflate(activity, RR.layout.ch_layout_new_pay_coupon_page, null);
            }
            ListView listView = (ListView) view.findViewById(RR.id.ch_layout_pay_coupon_item_list);
            View empty = view.findViewById(RR.id.ch_layout_pay_coupon_item_empty);
            if (listEntry == null || listEntry.size() == 0) {
                listView.setAdapter(null);
                empty.setVisibility(View.VISIBLE);
            } else {
                empty.setVisibility(View.GONE);
                listView.setAdapter(new ListAdapter(listEntry, isAvailable));
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * available picks the row layout and which holder fields exist: a checkbox for usable rows, a
     * reason text for unusable ones.
     */
    class ListAdapter extends BaseAdapter {

        private List<CouponEntry> list;
        private boolean available;

        public ListAdapter(List<CouponEntry> list, boolean available) {
            this.list = list;
            this.available = available;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public CouponEntry getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Each ListView gets a single ListAdapter with one available value, so a recycled row
            // always has the matching layout and holder in its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder(available);
                if (available) {
                    convertView = LayoutInflater.from(activity).inflate(RR.layout.ch_layout_new_pay_coupon_item, null);
                } else {
                    convertView = LayoutInflater.from(activity).inflate(RR.layout.ch_layout_new_pay_coupon_item2, null);
                }
                viewHolder.setView(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final CouponEntry entry = list.get(position);
            viewHolder.setData(entry);

            // Usability is computed when the row is bound and captured by the click handler below.
            final boolean canUse = entry.canUse(payItem.getPayType());
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (canUse) {
                        // Tapping the coupon whose use_code matches the current selection sends
                        // null, meaning deselect. Any other usable coupon is sent as the new
                        // choice. Without a listener the tap does nothing.
                        if (selectedEntry != null && entry.use_code.equals(selectedEntry.use_code)) {//取消选中
                            if (listener != null) {
                                listener.select(null);
                            }
                        } else {//选中
                            if (listener != null) {
                                listener.select(entry);
                            }
                        }
                    } else {
                        CHToast.show(activity, "该券不符合使用条件");
                    }

                }
            });

            return convertView;
        }


        /**
         * Only one of cBox and tvReason is looked up, depending on available. The other stays null
         * and is never touched in setData.
         */
        class ViewHolder {
            boolean available;

            TextView userAmt;//可用额度
            TextView amtDes;//金额描述
            TextView condition;//满XX元可用
            TextView name;//名称
            TextView des;//规则描述
            TextView time;//使用时间段
            ImageView cBox;//复选按钮
            TextView tvReason;//不可选中原因


            public ViewHolder(boolean available) {
                this.available = available;
            }

            public void setView(View convertView) {
                userAmt = (TextView) convertView.findViewById(RR.id.ch_dialog_coupon_list_item_amt);
                amtDes = (TextView) convertView.findViewById(RR.id.ch_dialog_coupon_list_item_amtDes);
                condition = (TextView) convertView.findViewById(RR.id.ch_dialog_coupon_list_item_condition);
                name = (TextView) convertView.findViewById(RR.id.ch_dialog_coupon_list_item_name);
                des = (TextView) convertView.findViewById(RR.id.ch_dialog_coupon_list_item_des);
                time = (TextView) convertView.findViewById(RR.id.ch_dialog_coupon_list_item_time);
                if (available) {
                    cBox = (ImageView) convertView.findViewById(RR.id.ch_dialog_coupon_list_item_cbox);
                } else {
                    tvReason = (TextView) convertView.findViewById(RR.id.ch_dialog_coupon_list_item_reason);
                }
                convertView.setTag(this);
            }

            public void setData(CouponEntry entry) {
                boolean canUse = entry.canUse(payItem.getPayType());
                // A use_type of "1" shows a currency sign after the amount. Any other value,
                // including null, shows the discount character.
                if ("1".equals(entry.use_type)) {
                    amtDes.setText("¥");
                } else {
                    amtDes.setText("折");
                }
                userAmt.setText(entry.use_amt);
                // Empty condition, description and time each hide their view. A recycled row
                // therefore never shows stale text.
                if (TextUtils.isEmpty(entry.condition)) {
                    condition.setVisibility(View.GONE);
                } else {
                    condition.setVisibility(View.VISIBLE);
                    condition.setText(entry.condition);
                }

                name.setText(entry.name);

                if (TextUtils.isEmpty(entry.description)) {
                    des.setVisibility(View.GONE);
                } else {
                    des.setVisibility(View.VISIBLE);
                    des.setText(entry.description);
                }
                if (!TextUtils.isEmpty(entry.time)) {
                    time.setVisibility(View.VISIBLE);
                    time.setText(entry.time);
                } else {
                    time.setVisibility(View.GONE);
                }
                if (available) {
                    // The checkbox shows as selected only when the coupon is usable and its
                    // use_code equals the selected entry's.
                    if (canUse && selectedEntry != null && entry.use_code.equals(selectedEntry.use_code)) {
                        cBox.setBackgroundResource(RR.drawable.ch_dialog_coupon_select);
                    } else {
                        cBox.setBackgroundResource(RR.drawable.ch_dialog_coupon_unselect);
                    }
                } else {
                    // Falls back to a generic "currently unavailable" text when the coupon gives
                    // no reason.
                    if (TextUtils.isEmpty(entry.reason)) {
                        tvReason.setText("当前不可用");
                    } else {
                        tvReason.setText(entry.reason);
                    }
                }
            }

        }
    }


    /**
     * Tab taps only move the pager. The page change listener then recolors the tabs.
     */
    @Override
    public void onClick(View v) {
        if (v == tvAvail) {
            viewPager.setCurrentItem(0);
        } else if (v == tvUnavail) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * May stay null, in which case row taps are ignored.
     */
    private SelectListener listener;

    public void setSelectListener(SelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped coupon, or null when the already-selected coupon is tapped again.
     */
    public interface SelectListener {
        public void select(CouponEntry entry);
    }

}
