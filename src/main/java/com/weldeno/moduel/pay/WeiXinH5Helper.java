/*
 * Schedules one delayed re-query of a WeChat H5 order's status, using a shared static amount
 * recorded beforehand by setLastPayMoney. The re-query only logs the returned status code.
 */
package com.weldeno.moduel.pay;

import com.weldeno.internal.IGetData;
import com.weldeno.internal.UIHandler;
import com.weldeno.utils.LogUtil;

public class WeiXinH5Helper {
    private final static String TAG = "WeiXinH5Helper";
    /**
     * 60 * 1000 = 60000 ms, so each retry runs one minute after it is posted.
     */
    private final static long duration = 60 * 1000;
    /**
     * Shared static state: retry() copies whatever value was last set, so setLastPayMoney must run
     * before retry().
     */
    private static int lastPayMoney;

    public static void setLastPayMoney(int amt) {
        lastPayMoney = amt;
    }

    public static void retry(String sdkOrder) {
        //延迟后再次查询订单状态
        RetryAction retryAction = new RetryAction(sdkOrder, lastPayMoney);
        retryAction.retry();
    }

    static class RetryAction implements Runnable {
        String sdkOrder;
        int money;

        public RetryAction(String sdkOrderNo, int payMoney) {
            sdkOrder = sdkOrderNo;
            money = payMoney;
        }

        public void retry() {
            // Posts this runnable once on the UI handler; run() does not reschedule, so each
            // retry() call gives a single query.
            UIHandler.postDelay(this, duration);
        }

        @Override
        public void run() {
            PayRequestApi.getWeixinH5PayState(sdkOrder, new IGetData<Integer>() {
                @Override
                public void getData(Integer code) {
                    LogUtil.d(TAG, sdkOrder, "getWeixinH5PayState retry", code);
                }
            });
        }
    }
}
