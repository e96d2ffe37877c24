/*
 * Tracks only the newest order posted with a push of condition type 1 and, after the delay given
 * in its conditionValue, hands that push to PushDisplayCtrl. orderSuccess removes a paid order
 * first, so its delayed task finds the map empty and shows nothing. A sequence number makes each
 * posted task act only when its order is still the newest.
 */
package com.weldeno.moduel.pay;

import android.text.TextUtils;

import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.floatball.view.FloatPushData;
import com.weldeno.moduel.push.control.PushDisplayCtrl;
import com.weldeno.moduel.push.control.UserDelayTask;
import com.weldeno.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 无订单支付推送，只记录最后一个并且判断改订单是否支付
 */
public class OrderNoPay {

    private static final String TAG = "OrderNoPay";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static OrderNoPay instance;

    public static OrderNoPay getInstance() {
        if (instance == null) {
            instance = new OrderNoPay();
        }

        return instance;
    }

    private Map<String, FloatPushData> mapData = new HashMap<>();

    /**
     * Incremented by each accepted setData; every posted task keeps the value current when it was
     * posted.
     */
    private int seq;

    /**
     * 当订单支付时，通知该类
     */
    public void orderSuccess(String order) {
        // An empty order or an empty map returns at once; an unknown order leaves the map
        // unchanged.
        if (TextUtils.isEmpty(order)) {
            return;
        }
        if (mapData.size() == 0) {
            return;
        }

        if (mapData.containsKey(order)) {
            mapData.remove(order);
        }
    }

    public void setData(String order, FloatPushData floatPushData) {
        // Only condition type 1 with a non-empty conditionValue is accepted; the value is the
        // delay in seconds.
        if (floatPushData.conditionType != 1) {
            return;
        }
        if (TextUtils.isEmpty(floatPushData.conditionValue)) {
            return;
        }

        long time = 0;
        // A value that fails to parse leaves time at 0, so the push is handled with no delay; a
        // negative value drops the request.
        try {
            time = Long.parseLong(floatPushData.conditionValue);
        } catch (Exception e) {
            LogUtil.e(e);
        }

        if (time < 0) {
            return;
        }

        // This clears the map so that only the newest order is tracked. Older posted tasks still
        // run, but they do nothing once a newer order has replaced theirs.
        mapData.clear();
        mapData.put(order, floatPushData);
        seq++;

        // 开启等待
        postDelay(time);
    }

    private void postDelay(long delayTime) {
        final int taskSeq = seq;
        // The delay is converted to milliseconds, for example "30" gives 30,000 ms.
        UIHandler.postDelay(new UserDelayTask() {
            @Override
            public void exe() {
                LogUtil.d(TAG, "postDelay exe");
                // A task posted before a newer setData has an older taskSeq and stops here.
                if (taskSeq != seq) {
                    return;
                }
                if (mapData.size() == 0) {
                    LogUtil.e(TAG, "mapData empty");
                    return;
                }
                FloatPushData data = null;
                for (FloatPushData tmp : mapData.values()) {
                    data = tmp;
                    if (data != null) {
                        break;
                    }
                }
                // 给通知处理
                if (data != null) {
                    // delayTime is zeroed before the data goes to callByOrder, since the wait has
                    // already passed.
                    data.delayTime = 0;
                    // 根据此类，处理通知
                    PushDisplayCtrl pushDisplayCtrl = new PushDisplayCtrl();
                    pushDisplayCtrl.callByOrder(data);
                } else {
                    LogUtil.e(TAG, "data null");
                }
                // The map is cleared after handling, so each order's push is handed over at most
                // once.
                mapData.clear();
            }

        }, delayTime * 1000);
    }
}
