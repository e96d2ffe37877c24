/*
 * Sends statistics requests. Each method builds a Params with an endpoint path, the token ID and
 * the device number, adds its own key-value pairs, and passes it to HttpClient.postGetJson with
 * null as the second argument. The three promote methods send nothing when the log id is null or
 * empty. The menu and float-ball methods send a request on every call.
 */
package com.weldeno.moduel.floatview;

import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;

public class Stat {
    /**
     * 悬浮球
     */
    public static void setFloatBallState(int state) {
        Params params = new Params();
        params.setPassportUrl("stat/hideBall");
        params.setTokenID();
        params.setDeviceNo();
        // The caller's int state is sent unchanged under the type key.
        params.setKV("type", state);
        HttpClient.postGetJson(params, null);
    }

    public static void reachClose(String logId) {
        if (TextUtils.isEmpty(logId))
            return;
        Params params = new Params();
        params.setPassportUrl("sdk/promote_close");
        params.setTokenID();
        params.setDeviceNo();
        params.setKV("log_id", logId);
        HttpClient.postGetJson(params, null);
    }

    public static void pushShowEvent(String logId) {
        if (TextUtils.isEmpty(logId))
            return;
        Params params = new Params();
        params.setPassportUrl("sdk/promote_show");
        params.setTokenID();
        params.setDeviceNo();
        params.setKV("log_id", logId);
        HttpClient.postGetJson(params, null);
    }

    public static void pushStatEvent(String logId, String type) {
        if (TextUtils.isEmpty(logId))
            return;
        Params params = new Params();
        params.setPassportUrl("sdk/promote_stat");
        params.setTokenID();
        params.setDeviceNo();
        params.setKV("log_id", logId);
        params.setKV("type", type);
        HttpClient.postGetJson(params, null);
    }

    public static void menuClick(String menuName, String link) {
        Params params = new Params();
        params.setPassportUrl("stat/menuClick");
        params.setTokenID();
        params.setDeviceNo();
        params.setKV("menu_name", menuName);
        // The link argument is sent under the menu_id key, next to the menu name.
        params.setKV("menu_id", link);
        HttpClient.postGetJson(params, null);
    }
}
