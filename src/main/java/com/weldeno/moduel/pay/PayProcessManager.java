/*
 * Runs one payment attempt from submit to result, using the pay item and coupon taken from PayMgr
 * when it is built. start checks payment verification if it is required, then preparePay lets the
 * pay item get ready, asks for confirmation where needed and requests an order. The order reply
 * either completes the payment at once, starts the item's own pay flow, or leads to password
 * entry, a password retry or other prompts. Once entered, a password stays in passwd and is sent
 * with every later order request from this instance. Success and failure both report to
 * SdkLifeCycle, close the dialog and finish the activity.
 */
package com.weldeno.moduel.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.weldeno.http.IRequestListener;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.moduel.auth.AuthDialogUtil;
import com.weldeno.moduel.auth.LoginAuthData;
import com.weldeno.moduel.floatview.WebDialogMgr;
import com.weldeno.moduel.pay.item.BalanceItem;
import com.weldeno.moduel.pay.item.IPayItem;
import com.weldeno.moduel.pay.ui.PaySecuritySetDialog;
import com.weldeno.moduel.phone.PhoneBoundMgr;
import com.weldeno.moduel.push.control.PushHelper;
import com.weldeno.moduel.vip.VipHelper;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.LogUtil;

import java.math.BigDecimal;

public class PayProcessManager {

    PayMgr payMgr;
    IPayItem payItem;
    Activity activity;
    /**
     * Captured once at construction, so coupon changes made in PayMgr afterwards do not reach this
     * attempt.
     */
    CouponEntry selectedCouponEntry;
    // 密码
    String passwd;
    // 服务器返回下的订单基本信息
    OrderInfo orderInfo;
    // 充值成功返回的提示信息
    private String payVipMsg;

    public PayProcessManager(PayMgr payMgr) {
        this.payMgr = payMgr;
        this.activity = payMgr.getActivity();
        this.selectedCouponEntry = payMgr.getSelectedCouponEntry();
        payItem = payMgr.getSelectedItem();
    }

    public void start() {
        LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
        // Verification is queried only when the user is not yet verified and the pay verification
        // switch is non-zero; otherwise preparation starts right away.
        if (!loginAuthData.authState && loginAuthData.payAuthSwitch != 0) {
            // 未认证时先查询支付认证状态
            LoadingDialog.start(activity);
            PayRequestApi.getPayAuthState(new IRequestListener<Boolean>() {
                @Override
                public void success(Boolean authSuccess) {
                    LoadingDialog.stop();
                    if (authSuccess) {
                        // Caches the verified state so later attempts skip this request.
                        GameParams.getInstance().getLoginAuthData().authState = true;
                        preparePay();
                    } else {
                        // When the user is not verified, a dialog is shown and payment continues
                        // only through its callback.
                        AuthDialogUtil.showDialogByPay(activity, new Runnable() {
                            @Override
                            public void run() {
                                preparePay();
                            }
                        });
                    }
                }

                @Override
                public void failed(int code, String error) {
                    LoadingDialog.stop();
                    // A failed query ends the attempt here with only a toast.
                    CHToast.show(activity, error);

                }
            });
        } else {
            preparePay();
        }
    }


    private void savePayType() {
        int paytype = payMgr.getSelectedType();
        // Called before the order request is sent, so the pay type is stored even if the order
        // later fails.
        DataStorage.saveLastPayType(activity, paytype);
    }


    /**
     * 发送请求支付准备
     */
    private void preparePay() {
        if (payItem==null){
            LogUtil.e("","preparePay payItem null");
            String msg = "支付环境正在准备中，请稍后重试";
            CHToast.show(activity, msg);
            return;
        }

        // The item decides whether it can proceed; when it returns false, no order is requested
        // and the attempt stops silently here.
        boolean payPrepared = payItem.prepare(activity);
        // 支付方式未准备好时不继续下单
        if (!payPrepared) {
            return;
        }
        // Branch order matters: with a password entered, the order is requested at once with no
        // confirmation; balance payments always confirm; a coupon covering the whole amount
        // confirms; anything else orders directly.
        if (payByPasswd()) {
            // 使用已输入的密码支付
            getSdkOrder();
        } else if (payItem instanceof BalanceItem) {
            String msg = payItem.getConfirmTextByDialog();
            showConfirmDialog(msg);
        } else if (selectedCouponEntry != null && PayProcessManager.getRealDoubleValue(selectedCouponEntry,payMgr.getGameMoneyInfo().money) <= 0) {
            // 优惠券金额覆盖充值金额
            String msg = payItem.getConfirmTextByDialog();
            try {
                // Example for the coupon branch: money 6.0 with coupon_amt 1000 gives 600 - 1000 =
                // -400 cents, which is -4.0 and triggers the dialog. If use_amt parses above the
                // money, the message warns that less than the coupon's maximum will be deducted,
                // and a parse failure keeps the item's own message.
                float amt = Float.parseFloat(selectedCouponEntry.use_amt);
                if (amt > payMgr.getGameMoneyInfo().money) msg = "抵扣金额低于优惠券最大可抵扣金额,是否继续支付?";
            } catch (Exception e) {
                LogUtil.e(e);
            }
            showConfirmDialog(msg);
        } else {
            getSdkOrder();
        }
    }

    private void showConfirmDialog(String msg) {
        // Cancel only closes the dialog and ends the attempt; OK closes it and requests the order.
        final CHAlertDialog tipDialog = new CHAlertDialog(activity);
        tipDialog.show();
        tipDialog.setContent(msg);
        tipDialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        tipDialog.setOkButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                // 点击确定后，发送获取订单信息
                getSdkOrder();
            }
        });
    }

    /**
     * 发送请求获取订单信息
     */
    private void getSdkOrder() {
        savePayType();
        // passwd stays null until the user enters one; with no coupon, the code is null and the
        // amount 0.
        PayRequestApi.getOrder(payItem.getPayType(), payMgr.getGameMoneyInfo(), getCouponCode(), getCouponAmt(), passwd, new GetOrderListener());
    }

    private String getCouponCode() {
        return selectedCouponEntry != null ?
                selectedCouponEntry.use_code : null;
    }

    private int getCouponAmt() {
        return selectedCouponEntry != null ?
                selectedCouponEntry.coupon_amt : 0;
    }

    /**
     * 是否已输入支付密码
     *
     * @return 已输入密码则返回true
     */
    private boolean payByPasswd() {
        // A null password and an empty one both count as not entered.
        return !TextUtils.isEmpty(passwd);
    }

    /**
     * 密码错误提示
     */
    private void passwdError() {
        final CHAlertDialog tipDialog = new CHAlertDialog(activity);
        tipDialog.show();
        tipDialog.setContent("支付密码不正确");
        // Forgot password closes the tip and opens the web help page; re-enter opens password
        // input again.
        tipDialog.setCancelButton("忘记密码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                WebDialogMgr.getInstance().showCustomUtil(activity);
            }
        });
        tipDialog.setOkButton("重新输入", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                inputPasswd();
            }
        });
    }

    /**
     * 输入支付密码
     */
    private void inputPasswd() {
        // A successful entry stores the password and reruns preparePay, which then takes the
        // password branch.
        PaySecuritySetDialog.verifyPayPwd(activity, new SetPasswdListener());
    }

    /**
     * 输入密码完成后的回调函数
     */
    class SetPasswdListener implements PaySecuritySetDialog.CallBack {

        /**
         * Cancelling leaves the attempt stopped with no order requested.
         */
        @Override
        public void cancel() {
        }

        @Override
        public void success(String payPswd) {
            passwd = payPswd;
            preparePay();
        }
    }

    /**
     * 是否需要设置密码
     *
     * @return 需要返回true
     */
    private boolean shouldSetPasswd() {
        if (orderInfo.hasSetPayPwd) {
            return false;
        } else if (payItem.supportPasswd()) {
            return true;
        } else {
            return selectedCouponEntry != null;
        }
    }

    /**
     * 获取订单信息回调
     */
    class GetOrderListener implements IRequestListener<OrderInfo> {

        public GetOrderListener() {
            // Loading starts when the listener is created, which is as the request is sent, and
            // both callbacks stop it.
            LoadingDialog.start(activity);
        }

        @Override
        public void success(OrderInfo result) {
            LoadingDialog.stop();
            orderInfo = result;
            getOrderSuccess();
        }

        @Override
        public void failed(int code, String error) {
            LoadingDialog.stop();
            // Codes 413 (wrong password) and 220 (limit dialog) return early, without the error
            // toast.
            if (code == 413) {
                // 密码错误，重新输入
                passwdError();
                return;
            }
            if (code == 220) {
                AuthDialogUtil.showDialogByPayLimit(activity, error);
                return;
            }

            // Code 407 is handled as a success: orderInfo is created if it is absent so paySuccess
            // can read it, and its vipMarket becomes the message for the after-pay steps.
            if (code == 407) { // 直接按支付成功处理
                if (orderInfo == null) {
                    orderInfo = new OrderInfo();
                }
                payVipMsg = orderInfo.vipMarket;
                paySuccess(null);
            } else {
                CHToast.show(activity, error);
            }

            // Code 412 gets here after the error toast, then asks for the password, whose entry
            // restarts preparation.
            if (code == 412) {
                // 输入支付密码
                inputPasswd();
            }
        }
    }

    /**
     * 获取订单信息成功后
     */
    private void getOrderSuccess() {
        // 判断是否是0元购
        if (orderInfo == null) {
            // A null reply is replaced by an empty OrderInfo so vipMarket and isCouponSuccess can
            // be read.
            orderInfo = new OrderInfo();
        }
        payVipMsg = orderInfo.vipMarket;
        // When isCouponSuccess is true, the payment finishes without the item's pay flow;
        // otherwise the item's flow starts.
        if (orderInfo.isCouponSuccess()) {
            paySuccess(null);
        } else {
            startPay();
        }
    }

    private void startPay() {
        // Closes the pay dialog and lets the item tidy up before its own pay flow opens.
        dismiss();
        payItem.dismissBeforePayStart();
        // The float money is cast to int, so 6.5 is stored as 6.
        WeiXinH5Helper.setLastPayMoney((int) payMgr.getGameMoneyInfo().money);
        payItem.pay(activity, orderInfo, new PayCallBack());
    }

    class PayCallBack implements com.weldeno.api.PayCallBack {
        @Override
        public void success(String weldeNoOrderNo) {
            paySuccess(weldeNoOrderNo);
        }

        @Override
        public void failed(String msg) {
            payFailed(msg);
        }
    }

    private void paySuccess(String order) {
        CHToast.show(activity, "支付成功");
        // An empty order (including the 407 and coupon-only paths) reports orderInfo.sdkOrder, an
        // order starting with "ch_silver:" is reported as given, and any other order also reports
        // orderInfo.sdkOrder.
        if (TextUtils.isEmpty(order)) {
            SdkLifeCycle.getInstance().onPaySuccess(activity, "Pay", orderInfo.sdkOrder);
        } else if (order.startsWith("ch_silver:")){
            SdkLifeCycle.getInstance().onPaySuccess(activity, "Pay", order);
        }
        else {
            SdkLifeCycle.getInstance().onPaySuccess(activity, "Pay", orderInfo.sdkOrder);
        }
        dismiss();
        finishActivity();

        // Runs after the dialog is closed and the activity is finished, using the vipMarket
        // message saved from the order reply.
        operatorAfterPaySuccess(payVipMsg);
    }

    private void payFailed(String msg) {
        // Mirrors the success path, reporting, closing the dialog and finishing the activity, but
        // runs no after-pay steps.
        CHToast.show(activity, msg);
        SdkLifeCycle.getInstance().onPayFailed("Pay", msg);
        dismiss();
        finishActivity();
    }

    private void dismiss() {
        payMgr.dismissDialog();
    }

    private void finishActivity() {
        // Skips finish when the activity is already finishing.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }


    public static void operatorAfterPaySuccess(String paySuccessMsg) {
        // The message is saved first. If the VIP message is shown, the rest is skipped; otherwise
        // the phone-binding check runs, and push handling runs only when that check returns false.
        VipHelper.saveVip(paySuccessMsg);
        boolean showVip = VipHelper.getInstance().showVipMsg();
        // 优先保证先执行vip显示
        if (showVip) { // 显示vip
            return;
        }
        boolean isShowBoundByPay = PhoneBoundMgr.checkShowBoundByPay();
        if (isShowBoundByPay) {
            return;
        }
        PushHelper.getInstance().onPaySuccess();
    }

    public static double getRealDoubleValue(CouponEntry entry, float money) {
        // Going through the String form makes 6.0f exactly 600 cents; intValue drops any fraction
        // of a cent. Example: money 6.0 with coupon_amt 500 gives 100 cents, returned as 1.0.
        BigDecimal value1 = new BigDecimal(String.valueOf(money));
        BigDecimal value2 = new BigDecimal(100);
        int needPayCount = value1.multiply(value2).intValue();
        BigDecimal value3 = new BigDecimal(needPayCount - entry.coupon_amt);
        BigDecimal value4 = new BigDecimal(Double.toString(0.01));
        return value3.multiply(value4).doubleValue();
    }
}
