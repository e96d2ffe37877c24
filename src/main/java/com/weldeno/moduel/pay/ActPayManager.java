/*
 * Runs an in-page purchase started from the float web view. start requests an order for the
 * PayEntry, payOrder builds the money info and pay item, loads balances first when the item is a
 * BalanceItem, and prepareAndPay hides the float window and launches PayActivity. The results come
 * back through the PayCallBack methods, which restore the float window, and a success also calls a
 * JavaScript function in the page.
 */
package com.weldeno.moduel.pay;

import android.app.Activity;

import com.weldeno.api.PayCallBack;
import com.weldeno.http.IRequestListener;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.act.PayEntry;
import com.weldeno.moduel.floatview.WebViewMgr;
import com.weldeno.moduel.pay.item.BalanceItem;
import com.weldeno.moduel.pay.item.BalanceLoader;
import com.weldeno.moduel.pay.item.IPayItem;
import com.weldeno.moduel.pay.item.PayItemFactory;
import com.weldeno.ui.act.PayActivity;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;

public class ActPayManager implements PayCallBack {
    private Activity activity;
    private PayEntry entry;
    private WebViewMgr webViewMgr;

    public ActPayManager(Activity activity, PayEntry entry, WebViewMgr webViewMgr) {
        this.activity = activity;
        this.entry = entry;
        this.webViewMgr = webViewMgr;
    }

    public void start() {
        // The loading dialog is stopped on both the success and failure paths.
        LoadingDialog.start(activity);
        PayRequestApi.getActOrder(entry, new IRequestListener<OrderInfo>() {
            @Override
            public void success(OrderInfo data) {
                LoadingDialog.stop();
                payOrder(data);
            }

            @Override
            public void failed(int code, String error) {
                LoadingDialog.stop();
                CHToast.show(activity, error);
            }
        });
    }

    private void payOrder(final OrderInfo orderInfo) {
        final GameMoneyInfo gameMoneyInfo = new GameMoneyInfo();
        gameMoneyInfo.money = entry.money;
        // The game-currency amount is fixed at 1; the money amount and currency name come from the
        // entry.
        gameMoneyInfo.gameMoney = 1;
        gameMoneyInfo.gameMoneyName = entry.moneyDes;
        final IPayItem payItem = PayItemFactory.createPayItem(entry.type);
        // The pay item gets the money info before prepare(), which may need it.
        payItem.setGameInfo(gameMoneyInfo);
        if (!(payItem instanceof BalanceItem)) {
            prepareAndPay(payItem, gameMoneyInfo, orderInfo);
            return;
        }
        // A balance item's prepare() compares with BalanceLoader's balances, so they are loaded
        // first, as the pay dialog does; either result goes on to prepare().
        LoadingDialog.start(activity);
        BalanceLoader.getInstance().reset();
        BalanceLoader.getInstance().setOnGetBalanceListener(new BalanceLoader.GetBalanceListener() {
            @Override
            public void getBalanceSuccess() {
                LoadingDialog.stop();
                prepareAndPay(payItem, gameMoneyInfo, orderInfo);
            }

            @Override
            public void getBalanceFailed(String errorMsg) {
                LoadingDialog.stop();
                prepareAndPay(payItem, gameMoneyInfo, orderInfo);
            }
        });
        BalanceLoader.getInstance().start();
    }

    private void prepareAndPay(IPayItem payItem, GameMoneyInfo gameMoneyInfo, OrderInfo orderInfo) {
        // When prepare returns false, nothing else happens: the float window stays visible and no
        // callback is registered.
        if (!payItem.prepare(activity)) {
            return;
        }
        hideFloatDialog();
        // This object is registered with SdkLifeCycle under the key "Act" before PayActivity is
        // launched with the order and the entry's pay type.
        SdkLifeCycle.getInstance().setCallBack("Act", this);
        PayActivity.lauchFromAct(activity, gameMoneyInfo, orderInfo, entry.type);
    }

    @Override
    public void success(String result) {
        CHToast.show(activity, "支付成功");
        reshowFloatDialog();
        loadJs();
    }

    @Override
    public void failed(String msg) {
        CHToast.show(activity, msg);
        reshowFloatDialog();
    }

    private void reshowFloatDialog() {
        webViewMgr.reshow();
    }

    /**
     * 隐藏购买悬浮窗
     */
    private void hideFloatDialog() {
        webViewMgr.hide();
    }

    private void loadJs() {
        // Values go in unquoted; for example msgId 7 and rewardId 3 give
        // javascript:dealCardOrder('{"msg_id":7,"reward_id":3}').
        String json = "{\"msg_id\":" + entry.msgId + ",\"reward_id\":" + entry.rewardId + "}";
        webViewMgr.openUrlInMainThread("javascript:dealCardOrder('" + json + "')");
    }
}
