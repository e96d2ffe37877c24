/*
 * Holds the state behind the pay dialog: the amount, the pay methods built for it, the chosen
 * method, the fetched coupon list and the chosen coupon. getPaySort sets the selected item, so it
 * must run before anything reads that item. initLoadData then fetches coupons, and each coupon
 * change ends in setCouponValue, which sends the coupon label, value text and submit text to the
 * dialog. Submitting hands this object to a new PayProcessManager, which reads the selections.
 */
package com.weldeno.moduel.pay;

import android.app.Activity;

import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.bury.BizEventReport;
import com.weldeno.moduel.pay.item.IPayItem;
import com.weldeno.moduel.pay.item.PayItemFactory;
import com.weldeno.moduel.pay.ui.PayDialog;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.LogUtil;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public class PayMgr {

    private Activity context;
    private PayDialog dialog;

    // 充值金额信息
    private GameMoneyInfo gameMoneyInfo;
    // 优惠券列表
    private List<CouponEntry> couponListData;
    // 当前选中优惠券
    private CouponEntry selectedCouponEntry;
    /**
     * Set when the coupon request fails, so the next coupon click requests again before opening
     * the coupon page; a successful request clears it.
     */
    private boolean getCouponRetry;

    private IPayItem selectedPayItem;
    private List<IPayItem> payItems;


    public PayMgr(PayDialog dialog, GameMoneyInfo data) {
        this.dialog = dialog;
        context = dialog.getActivity();
        this.gameMoneyInfo = data;
    }


    public void getPaySort() {
        payItems = PayItemFactory.createPayItems(getActivity(), gameMoneyInfo);
        // The first item the factory returns becomes the default selection; get(0) needs the list
        // to hold at least one item.
        selectedPayItem = payItems.get(0);
    }


    public void initLoadData() {
        getCoupon(null);
    }

    public GameMoneyInfo getGameMoneyInfo() {
        return gameMoneyInfo;
    }

    public int getSelectedType() {
        return selectedPayItem.getPayType();
    }

    public IPayItem getSelectedItem() {
        return selectedPayItem;
    }

    public List<IPayItem> getPayItems() {
        return payItems;
    }

    public List<CouponEntry> getCouponDataList() {
        return couponListData;
    }

    public CouponEntry getSelectedCouponEntry() {
        return selectedCouponEntry;
    }

    public void payTypeClick() {
        dialog.moveToPaySelectPage();
    }

    public Activity getActivity() {
        return dialog.getActivity();
    }

    public void setSeletedItem(IPayItem item) {
        selectedPayItem = item;
    }

    public void couponClick() {
        // After a failed fetch, the coupon page opens only once a retried request succeeds; if the
        // retry fails too, the page stays closed and the flag stays set.
        if (getCouponRetry) {
            getCoupon(new Runnable() {
                @Override
                public void run() {
                    dialog.moveToCouponPage();
                }
            });
        } else {
            dialog.moveToCouponPage();
        }

    }

    /**
     * 选择优惠券信息
     */
    public void selectCoupon(CouponEntry entry) {
        selectedCouponEntry = entry;
        // The chosen entry is shown as it is; the search result matters only when entry is null,
        // where it decides whether the text offers a choice or says none are usable.
        setCouponValue(findValidEntry() != null);
    }

    public void updateCouponInfo() {
        // Replaces any earlier choice with the first coupon the current pay type accepts, or with
        // null if there is none.
        selectedCouponEntry = findValidEntry();
        setCouponValue(selectedCouponEntry != null);
    }

    /**
     * 查找当前支付方式可用的第一张优惠券
     */
    private CouponEntry findValidEntry() {
        CouponEntry tmpEntry = null;
        if (couponListData != null && couponListData.size() > 0) {
            for (CouponEntry entry : couponListData) {
                // The list order decides the winner: the first coupon that accepts the selected
                // pay type is returned.
                boolean canUse = entry.canUse(selectedPayItem.getPayType());
                if (canUse) {
                    tmpEntry = entry;
                    break;
                }
            }
        }
        return tmpEntry;
    }


    /**
     * 设置优惠券信息
     */
    private void setCouponValue(boolean valid) {

        String couponTypeText;
        String couponValueText;

        if (selectedCouponEntry != null) {
            couponTypeText = selectedCouponEntry.name;

            // coupon_amt is in cents; building 0.01 from its string keeps the decimal exact, so
            // 500 becomes 5.00 and the text reads "-¥5.0" through doubleValue.
            BigDecimal couponAmt = new BigDecimal(selectedCouponEntry.coupon_amt);
            BigDecimal centToYuan = new BigDecimal(Double.toString(0.01));
            couponValueText = "-¥" + couponAmt.multiply(centToYuan).doubleValue();
        } else {
            couponTypeText = "优惠劵";
            // With no coupon chosen, a list holding a usable coupon shows a prompt to select, a
            // null or empty list shows none, and a list with no usable coupon shows none
            // available.
            if (couponListData != null && couponListData.size() > 0 && valid) {
                couponValueText = "选择";
            } else if (couponListData == null || couponListData.size() == 0) {
                couponValueText = "无";
            } else {
                couponValueText = "暂无可用";
            }
        }
        IPayItem item = getSelectedItem();
        // The item gets the coupon, possibly null, before its submit text is read, so the button
        // text reflects the discount.
        item.setCouponEntry(selectedCouponEntry);
        String submitText = item.getConfirmTextByButton();
        dialog.setCouponInfo(couponTypeText, couponValueText, submitText);
    }

    /**
     * 获取优惠券信息
     */
    private void getCoupon(final Runnable successAction) {
        LoadingDialog.start(context);
        int value = gameMoneyInfo.getMoneyMultRate(100);
        PayRequestApi.couponList(value, new IRequestListener<List<CouponEntry>>() {
            @Override
            public void success(List<CouponEntry> data) {
                LoadingDialog.stop();
                getCouponRetry = false;

                // 更新优惠券数据
                if (data != null && data.size() > 0) {
                    // An empty or null reply keeps the earlier list; this first-entry choice is
                    // replaced right away by updateCouponInfo with the first entry usable by the
                    // current pay type.
                    couponListData = data;
                    // 默认选中第一张优惠券
                    selectedCouponEntry = data.get(0);
                }

                // 更新优惠券信息
                updateCouponInfo();

                // 获取信息成功回调方法
                if (successAction != null) {
                    successAction.run();
                }

            }

            @Override
            public void failed(int code, String error) {
                LoadingDialog.stop();
                // 下次点击优惠券时重新获取
                getCouponRetry = true;

                // updateCouponInfo still runs on failure, so the dialog text reflects whatever
                // list is already held.
                CHToast.show(context, "获取优惠券信息失败:" + error);
                BizEventReport.getIntance().postBizEvent(40012, "获取优惠券信息失败", error);

                // 更新优惠券信息
                updateCouponInfo();
            }
        });

    }

    public void submitClick() {
        // A new manager is built for each click and reads the selected item and coupon when it is
        // constructed.
        PayProcessManager payProcessMgr = new PayProcessManager(this);
        payProcessMgr.start();
    }

    /**
     * 移除dialog
     */
    public void dismissDialog() {
        // Only a showing dialog is dismissed, and an exception from dismiss is logged instead of
        // being thrown.
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }


}
