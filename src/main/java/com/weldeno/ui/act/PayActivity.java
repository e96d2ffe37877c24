/*
 * Runs one payment for the SDK, started either from the pay center or from an activity page. The
 * static lauch helpers flatten a GameMoneyInfo, and for "Act" also an OrderInfo and pay type, into
 * intent extras, then start the activity through RepluginHelper. onCreate rebuilds those objects
 * from the extras, and operator dispatches on "from". "Pay" shows a PayDialog, "Act" builds a pay
 * item for payType and pays, reporting the outcome to SdkLifeCycle, and any other value finishes
 * at once. The extra keys written in lauch must match those read in getGameMoneyInfo and
 * getOrderInfo.
 */
package com.weldeno.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.MotionEvent;

import com.weldeno.api.PayCallBack;
import com.weldeno.base.BaseActivity;
import com.weldeno.external.RepluginHelper;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.bury.BizEventReport;
import com.weldeno.moduel.pay.GameMoneyInfo;
import com.weldeno.moduel.pay.OrderInfo;
import com.weldeno.moduel.pay.item.IPayItem;
import com.weldeno.moduel.pay.item.PayItemFactory;
import com.weldeno.moduel.pay.ui.PayDialog;
import com.weldeno.utils.LogUtil;

/**
 *
 * 启动支付逻辑界面
 */
@Keep
public class PayActivity extends BaseActivity {

    private static final String TAG = "PayActivity";
    private static final String CLASS_NAME = "com.weldeno.ui.act.PayActivity";

    private GameMoneyInfo gameMoneyInfo;
    private OrderInfo orderInfo;
    private String from;
    private int payType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no intent nothing is read, so onDestroy later reports with a null from.
        if (intent == null) {
            finish();
            return;
        }
        initData(intent);
        operator();
    }

    private void initData(Intent intent) {
        from = intent.getStringExtra("from");
        gameMoneyInfo = getGameMoneyInfo(intent);
        // payType and the order are only read for "Act", which matches lauch writing them only in
        // that case.
        if ("Act".equals(from)) {
            payType = intent.getIntExtra("payType", 0);
            orderInfo = getOrderInfo(intent);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any finger release anywhere in the window finishes the activity, yet the event is still
        // passed on to super so views receive it.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (!isFinishing()) {
                    finish();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void operator() {
        if ("Pay".equals(from)) {
            PayDialog payDialog = new PayDialog(this, gameMoneyInfo);
            payDialog.show();
        } else if ("Act".equals(from)) {
            // A missing payType extra arrives as 0 and is passed to the factory as is.
            IPayItem payItem = PayItemFactory.createPayItem(payType);
            payItem.setGameInfo(gameMoneyInfo);
            payItem.pay(this, orderInfo, new PayCallBack() {
                @Override
                public void success(String order) {
                    // The plain sdk order number is reported, not the item's result, which may
                    // carry a prefix such as "ch_silver:".
                    SdkLifeCycle.getInstance().onPaySuccess(getApplicationContext(), "Act", orderInfo.sdkOrder);
                    finishActivity();
                }

                @Override
                public void failed(String order) {
                    // Unlike success, failure reports the order string the pay item hands back.
                    SdkLifeCycle.getInstance().onPayFailed("Act", order);
                    BizEventReport.getIntance().postBizEvent(40030, "活动支付失败", order);
                    finishActivity();
                }
            });
        } else {
            finish();
        }

    }

    /**
     * Guards against a second finish, for example when a touch release has already finished the
     * activity before the pay callback arrives.
     */
    private void finishActivity() {
        if (!isFinishing()) {
            finish();
        }
    }



    private GameMoneyInfo getGameMoneyInfo(Intent intent) {
        GameMoneyInfo gameInfo = new GameMoneyInfo();
        gameInfo.gameOrderNo = intent.getStringExtra("gameOrderNo");
        // Missing numeric extras fall back to 0, so an absent amount reads as zero rather than
        // failing.
        gameInfo.money = intent.getFloatExtra("money", 0f);
        gameInfo.gameMoney = intent.getIntExtra("gameMoney", 0);
        gameInfo.gameMoneyName = intent.getStringExtra("gameMoneyName");
        gameInfo.gamePayExtra = intent.getStringExtra("gamePayExtra");
        gameInfo.notifyUrl = intent.getStringExtra("notifyUrl");
        return gameInfo;
    }

    private OrderInfo getOrderInfo(Intent intent) {
        OrderInfo info = new OrderInfo();
        info.sdkOrder = intent.getStringExtra("order_sdkOrder");
        info.vipMarket = intent.getStringExtra("order_vipMarket");
        // The params travel as a single string, written with getParams in lauch and parsed back
        // here with setParams.
        info.setParams(intent.getStringExtra("order_params"));
        info.couponStatus = intent.getStringExtra("order_couponStatus");
        info.couponAmt = intent.getStringExtra("order_couponAmt");
        boolean hasSetPayPwd = intent.getBooleanExtra("order_hasSetPayPwd", false);
        // Only a true value is copied, so a false extra leaves whatever default OrderInfo sets.
        if (hasSetPayPwd)
            info.hasSetPayPwd = true;
        return info;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug(TAG, "onActivityResult: requestCode_" + requestCode + ", resultCode_" + resultCode);
        // Every result delivered to this activity goes to SdkLifeCycle together with this activity
        // as the host.
        SdkLifeCycle.getInstance().handleOnActivityResult(this, data, requestCode, resultCode);

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy");
        SdkLifeCycle.getInstance().getCallBack("AlipayItem");
        // Called on every destroy, including after success or failure and when from is null, with
        // from passed through unchanged.
        SdkLifeCycle.getInstance().onPayException(getApplicationContext(), from);

    }


    public static void lauchFromPayCenter(Activity activity, GameMoneyInfo gameMoneyInfo) {
        // The pay center passes no order and pay type 0, and neither is written for "Pay".
        lauch(activity, gameMoneyInfo, null, "Pay", 0);
    }


    public static void lauchFromAct(Activity activity, GameMoneyInfo gameMoneyInfo, OrderInfo orderInfo, int payType) {
        lauch(activity, gameMoneyInfo, orderInfo, "Act", payType);
    }

    /**
     * orderInfo must be non-null when from is "Act" because its fields are read directly;
     * gameMoneyInfo must be non-null in every case.
     */
    private static void lauch(Activity activity, GameMoneyInfo gameMoneyInfo, OrderInfo orderInfo, String from, int payType) {
        Intent intent = RepluginHelper.createIntent(CLASS_NAME);
        intent.putExtra("gameOrderNo", gameMoneyInfo.gameOrderNo);
        intent.putExtra("money", gameMoneyInfo.money);
        intent.putExtra("gameMoney", gameMoneyInfo.gameMoney);
        intent.putExtra("gameMoneyName", gameMoneyInfo.gameMoneyName);
        intent.putExtra("gamePayExtra", gameMoneyInfo.gamePayExtra);
        intent.putExtra("notifyUrl", gameMoneyInfo.notifyUrl);
        intent.putExtra("from", from);
        if ("Act".equals(from)) {
            intent.putExtra("payType", payType);
            intent.putExtra("order_sdkOrder", orderInfo.sdkOrder);
            intent.putExtra("order_params", orderInfo.getParams());
            intent.putExtra("order_couponStatus", orderInfo.couponStatus);
            intent.putExtra("order_couponAmt", orderInfo.couponAmt);
            intent.putExtra("order_hasSetPayPwd", orderInfo.hasSetPayPwd);
            intent.putExtra("order_vipMarket", orderInfo.vipMarket);
        }
        RepluginHelper.startActivity(activity, intent);
    }


}
