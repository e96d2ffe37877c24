/*
 * Throttles token refreshes. Both the blocking and the listener entry points first pass check,
 * which needs a network connection and a gap of at least ten seconds since the last accepted
 * attempt, before delegating to GameRequestApi. onHeartReceive starts a listener-less refresh when
 * the stored token_refresh_time is more than 29 minutes old or lies in the future.
 */
package com.weldeno.moduel.game;

import com.weldeno.external.PluginApplication;
import com.weldeno.http.IRequestListener;
import com.weldeno.internal.GameParams;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.NetworkUtils;

/**
 * token刷新
 */
public class TokenRefresh {

    private static final String TAG = "TokenRefresh";


    /**
     * Written only inside check, which is synchronized on the class like refresh.
     */
    private static long lastRefreshTime = 0;

    // 同步调用token刷新
    public static boolean tokenRefreshSync() {
        if (check()) {
            return GameRequestApi.tokenRefreshSync();
        } else {
            return false;
        }
    }

    // 调用token刷新，默认参数
    public static synchronized void refresh(IRequestListener<String> listener, String defaultErrorMsg) {
        if (check()) {
            GameRequestApi.tokenRefresh(listener);
        } else if (null != listener) {
            // A rejected refresh reports error code 0 with the caller's message to a non-null
            // listener.
            listener.failed(0, defaultErrorMsg);
        }
    }

    private static synchronized boolean check() {
        if (!NetworkUtils.isNetworkConnected(PluginApplication.getContext())) {
            LogUtil.e(TAG, "check no network");
            return false;
        }
        LogUtil.e(TAG, "check");
        // Trace with last=100000. now=95000 (clock moved back) or now=112000 resets last and
        // allows the refresh, while now=105000 rejects it. A gap of exactly 10000 ms matches no
        // branch, so it returns true without updating last.
        if (System.currentTimeMillis() - lastRefreshTime < 0) { //设备时间被修改
            lastRefreshTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - lastRefreshTime > 10 * 1000) {//大于10秒
            lastRefreshTime = System.currentTimeMillis();

        } else if (System.currentTimeMillis() - lastRefreshTime < 10 * 1000) {//小于10秒
            LogUtil.e(TAG, "refresh token 10s interval");
            return false;
        }

        return true;
    }

    public static void onHeartReceive() {
        long tokenInteral = 29 * 60 * 1000;// 29分钟
        long refreshTime = GameParams.getInstance().getLongProperty("token_refresh_time"); // 刷新token的时间
        boolean token = false;
        long currentTime = System.currentTimeMillis();
        // A refresh time in the future counts as due, so a clock set backwards cannot postpone
        // refreshing.
        if (currentTime < refreshTime) {
            token = true;
        } else if (currentTime - refreshTime > tokenInteral) {
            token = true;
        }
        if (token) {
            LogUtil.d(TAG, "tokenRefresh");
            // With a null listener and message, a throttled or offline call reports nothing.
            TokenRefresh.refresh(null, null);
        }
    }
}
