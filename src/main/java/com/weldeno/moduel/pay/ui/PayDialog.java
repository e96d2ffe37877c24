/*
 * Shows the payment dialog as a two-page pager that cannot be swiped: page 0 is the order summary,
 * and page 1 is one shared container that holds either the coupon list or the payment-method list.
 * On the first window focus change it loads balances, and either result fills the summary from
 * PayMgr and starts loading payment data and discounts. Summary clicks go to PayMgr, and
 * moveToCouponPage and moveToPaySelectPage choose what page 1 shows before paging to it. A choice
 * on page 1 goes back into PayMgr through selectPayType or selectCoupon and returns to page 0.
 */
package com.weldeno.moduel.pay.ui;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.IGetData;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.bury.BizEventReport;
import com.weldeno.moduel.floatview.WebDialogMgr;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.game.GameRequestApi;
import com.weldeno.moduel.pay.CouponEntry;
import com.weldeno.moduel.pay.GameMoneyInfo;
import com.weldeno.moduel.pay.PayMgr;
import com.weldeno.moduel.pay.item.BalanceLoader;
import com.weldeno.moduel.pay.item.IPayItem;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.ui.widget.NoScrollViewPager;

import java.util.List;

public class PayDialog extends BaseAlertDialog implements View.OnClickListener {

    private TextView tvTitle;
    private View viewBack;
    private View viewClose;
    private View viewQuest;
    private PayInfoView payInfoView;
    private NoScrollViewPager viewPager;
    private PayAdapter payAdapter;
    private CouponView couponView;
    private SelectTypeView selectTypeView;
    private GameMoneyInfo info;
    /**
     * Each focus change calls onWindowFocusChanged, so this flag limits the balance load to the
     * first call for this dialog.
     */
    private boolean hasLoadData;
    private PayMgr payMgr;

    public PayDialog(Activity act, GameMoneyInfo info) {
        super(act);
        this.info = info;
        setDialogWidth(320);
        // PayMgr holds the order, pay items, coupons and current selection that every page reads
        // from.
        payMgr = new PayMgr(this, info);
    }

    @Override
    public int getLayoutId() {
        return RR.layout.ch_dialog_pay;
    }

    @Override
    public void initDialog() {
        tvTitle = (TextView) findViewById(RR.id.ch_dialog_pay_title);
        viewBack = findViewById(RR.id.ch_dialog_pay_back);
        viewPager = (NoScrollViewPager) findViewById(RR.id.ch_dialog_pay_parent_pager);
        viewQuest = findViewById(RR.id.ch_dialog_pay_quest);
        viewClose = findViewById(RR.id.ch_dialog_pay_close);
        viewQuest.setOnClickListener(this);
        viewClose.setOnClickListener(this);
        viewBack.setOnClickListener(this);
        // Pages change only through moveToPage, so page 1 is never shown before setType has put
        // content into it.
        viewPager.setScrollable(false);
        viewPager.setAdapter(payAdapter = new PayAdapter());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasLoadData) {
            hasLoadData = true;
            LoadingDialog.start(activity);
            // The listener is registered before start so the result of this load reaches this
            // dialog.
            BalanceLoader.getInstance().reset();
            BalanceLoader.getInstance().setOnGetBalanceListener(new BalanceLoader.GetBalanceListener() {
                @Override   //获取余额成功
                public void getBalanceSuccess() {
                    LoadingDialog.stop();
                    // payInfoView already exists here because the pager created page 0 when the
                    // adapter was set.
                    payMgr.getPaySort();
                    payInfoView.setSelectedItem(getSelectedItem());
                    payInfoView.setPayItems(payMgr.getPayItems());
                    initLoadData();
                }

                @Override   //获取余额失败
                public void getBalanceFailed(String error) {
                    LoadingDialog.stop();
                    payMgr.getPaySort();
                    payInfoView.setSelectedItem(getSelectedItem());
                    payInfoView.setPayItems(payMgr.getPayItems());
                    initLoadData();
                    //数据打点
                    BizEventReport.getIntance().postBizEvent(40011, "获取余额失败", error);
                }
            });
            BalanceLoader.getInstance().start();
        }
    }

    //加载支付数据及支付宝优惠信息
    private void initLoadData() {
        // Alipay discounts are requested only when game info exists and its payment description
        // does not already contain Alipay.
        payMgr.initLoadData();
        GameInfo info = GameParams.getInstance().getGameInfo();
        if (info != null) {
            boolean needGetAlipayMarket = info.isPayDesContainsAlipay();
            if (!needGetAlipayMarket) {
                int money = this.info.getMoneyMultRate(100);
                GameRequestApi.getAlipayMarket(money, new IGetData<List<GameInfo.Discount>>() {
                    @Override
                    public void getData(List<GameInfo.Discount> discounts) {
                        // The discount response can arrive later, so the summary view is checked
                        // before it is refreshed.
                        if (payInfoView != null) {
                            payInfoView.refresh(discounts);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == viewQuest) {
            WebDialogMgr.getInstance().showPayQuestion(getActivity());
        } else if (v == viewClose) {
            // Closing also reports the cancellation to the SDK life cycle and finishes the host
            // activity, not just this dialog.
            BalanceLoader.getInstance().reset();
            dismiss();
            SdkLifeCycle.getInstance().onPayFailed("Pay", "支付取消");
            activity.finish();
        } else if (viewBack == v) {
            // Back returns to the summary and resets the coupon view to its first item.
            moveToPage(0);
            if (couponView != null) {
                couponView.setCurrentItem(0);
            }
        }
    }

    public void setCouponInfo(String couponTypeText, String couponValueText, String submitText) {
        payInfoView.setCouponInfo(couponTypeText, couponValueText, submitText);
    }

    /**
     * The title and page 1's content are set before paging, because page 1 is one container shared
     * by both lists.
     */
    public void moveToCouponPage() {
        tvTitle.setText("选择优惠券");
        payAdapter.setType(PayAdapter.TYPE_COUPON);
        moveToPage(1);
    }

    public void moveToPaySelectPage() {
        tvTitle.setText("选择支付方式");
        payAdapter.setType(PayAdapter.TYPE_PAY_SELECT);
        moveToPage(1);
    }

    /**
     * Index 1 swaps the close control for back; any other index restores the summary title and
     * close control and scrolls the summary to the top.
     */
    private void moveToPage(int index) {
        if (index == 1) {
            viewPager.setCurrentItem(1);
            viewBack.setVisibility(View.VISIBLE);
            viewClose.setVisibility(View.GONE);
        } else {
            tvTitle.setText("草花充值中心");
            viewPager.setCurrentItem(0);
            viewBack.setVisibility(View.GONE);
            viewClose.setVisibility(View.VISIBLE);
            if (payInfoView != null) {
                payInfoView.scrollViewUp();
            }
        }
    }

    private int getSelectedType() {
        return payMgr.getSelectedType();
    }

    private IPayItem getSelectedItem() {
        return payMgr.getSelectedItem();
    }

    /**
     * Choosing a method on page 1 records it, returns to the summary, shows it there and updates
     * the coupon info for the new method.
     */
    private void selectPayType(IPayItem item) {
        payMgr.setSeletedItem(item);
        moveToPage(0);
        payInfoView.setSelectedItem(item);
        payMgr.updateCouponInfo();
    }

    private void selectCoupon(CouponEntry couponEntry) {
        moveToPage(0);
        payMgr.selectCoupon(couponEntry);
    }

    /**
     * Two-page adapter: page 0 is the cached summary view, and page 1 is a single FrameLayout
     * whose child setType swaps, with the type last shown kept in its tag.
     */
    class PayAdapter extends PagerAdapter {
        public static final int TYPE_COUPON = 1;
        public static final int TYPE_PAY_SELECT = 2;
        private FrameLayout secondPageContainer;

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * The coupon and method views are built once and reused; each time one is attached again,
         * its selection is first refreshed from PayMgr.
         */
        private void addCouponView() {
            if (couponView == null) {
                couponView = new CouponView(activity,
                        payMgr.getCouponDataList(),
                        payMgr.getSelectedCouponEntry(),
                        getSelectedItem());
                couponView.setSelectListener(new CouponView.SelectListener() {
                    @Override
                    public void select(CouponEntry couponEntry) {
                        selectCoupon(couponEntry);
                    }
                });
            }
            couponView.setSelectEntry(payMgr.getSelectedCouponEntry(), getSelectedItem());
            secondPageContainer.addView(couponView.getView());
        }

        private void addSelectView() {
            if (selectTypeView == null) {
                selectTypeView = new SelectTypeView(activity, payMgr.getPayItems());
                selectTypeView.setOnSelectListener(new SelectTypeView.SelectListener() {
                    @Override
                    public void select(IPayItem item) {
                        selectPayType(item);
                    }
                });
            }
            selectTypeView.setBalance(getSelectedType());
            secondPageContainer.addView(selectTypeView.getView());
        }

        /**
         * A new type clears the container and attaches the matching view, and the same type only
         * refreshes the one already shown. For example, coupon then coupon only updates the
         * selected entry, while coupon then pay select rebuilds the container. Any type other than
         * TYPE_COUPON is treated as pay select, and the container must already exist.
         */
        public void setType(int type) {
            int last = -1;
            if (secondPageContainer.getTag() != null) {
                last = (Integer) secondPageContainer.getTag();
            }
            if (type != last) {
                secondPageContainer.removeAllViews();
                if (type == TYPE_COUPON) {
                    addCouponView();
                } else {
                    addSelectView();
                }
                secondPageContainer.setTag(type);
            } else {
                if (type == TYPE_PAY_SELECT) {
                    selectTypeView.setBalance(getSelectedType());
                } else {
                    couponView.setSelectEntry(payMgr.getSelectedCouponEntry(), getSelectedItem());
                }
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views are only detached here; instantiateItem reuses the cached summary and
            // container, so a page created again keeps its state.
            container.removeView((View) object);
        }

        private void addPayInfoView() {
            payInfoView = new PayInfoView(activity, info);
            payInfoView.setClickListener(new PayInfoView.ClickListener() {
                @Override
                public void payTypeClick() {
                    payMgr.payTypeClick();
                }

                @Override
                public void couponClick() {
                    payMgr.couponClick();
                }

                @Override
                public void submitClick() {
                    payMgr.submitClick();
                }
            });
            payInfoView.setOnSelectListener(new PayInfoView.SelectListener() {
                @Override
                public void select(IPayItem item) {
                    // A choice made directly on the summary stays on page 0; it only records the
                    // item and updates the coupon info.
                    payMgr.setSeletedItem(item);
                    payMgr.updateCouponInfo();
                }
            });
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (position == 0) {
                if (payInfoView == null) {
                    addPayInfoView();
                }
                view = payInfoView.getView();
            } else {
                if (secondPageContainer == null) {
                    secondPageContainer = new FrameLayout(activity);
                }
                view = secondPageContainer;
            }
            container.addView(view);
            return view;
        }
    }
}
