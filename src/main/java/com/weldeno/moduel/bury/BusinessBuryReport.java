/*
 * Builds small JSON event objects for business actions and posts them to the "stat/buryReport"
 * endpoint. Each helper fills a JSONObject with an "event" code plus one or two fields and passes
 * its string to buryReport(String). That method adds device and token parameters and, where the
 * primary user id, name or token is empty, falls back to the stored "_auth" properties. The
 * request is fire-and-forget: a null callback is passed and nothing is returned.
 */
package com.weldeno.moduel.bury;

import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.utils.LogUtil;

import org.json.JSONObject;

public class BusinessBuryReport {

    /**
     * Event code sent as the "event" field of a float tip click, with the click state under
     * "click_type".
     */
    private static final String EVENT_FLOAT_TIP_CLICK = "10001";

    /**
     * 悬浮提示框点击上报
     */
    public static void floatTipDialogClick(String state) {
        buryReport(EVENT_FLOAT_TIP_CLICK, "click_type", state);
    }

    // 实名认证点击
    public static void authClick(int type, String buttonText) {
        JSONObject json = new JSONObject();
        // A failing put is only logged, and whatever the object holds at that point is still
        // reported.
        try {
            json.put("event", "30001");
            json.put("type", type);
            json.put("button_text", buttonText);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        buryReport(json.toString());
    }

    /**
     * Generic one-field report: with event "10001", key "click_type" and value "open", the content
     * is {"event":"10001","click_type":"open"}.
     */
    public static void buryReport(String event, String key, String value) {
        JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            json.put(key, value);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        buryReport(json.toString());
    }

    /**
     * 分享点击事件埋点
     */
    public static void buryShare() {
        JSONObject json = new JSONObject();
        try {
            json.put("event", "40004");
            json.put("type", "1");
        } catch (Exception e) {
            LogUtil.e(e);
        }
        buryReport(json.toString());
    }

    /**
     * 上报自定义事件内容
     */
    public static void buryReport(String content) {
        // Null or empty content is dropped before any request is built.
        if (TextUtils.isEmpty(content)) return;

        Params params = new Params();
        params.setPassportUrl("stat/buryReport");
        params.setTokenID();
        params.setDeviceNo();

        String userId = GameParams.getInstance().getUserId();
        // "ui" is added only when getUserId() is empty and "userId_auth" is non-empty; a non-empty
        // primary id is not added here.
        if (TextUtils.isEmpty(userId)) {
            userId = (String) GameParams.getInstance().getProperty("userId_auth");
            if (!TextUtils.isEmpty(userId)) {
                params.setKV("ui", userId);
            }
        }
        String userName = GameParams.getInstance().getUserName();
        // The same fallback rule applies to the user name, sent as "un".
        if (TextUtils.isEmpty(userName)) {
            userName = (String) GameParams.getInstance().getProperty("userName_auth");
            if (!TextUtils.isEmpty(userName)) {
                params.setKV("un", userName);
            }
        }
        String token = (String) GameParams.getInstance().getProperty("token");
        // The token falls back the same way; only a non-empty "token_auth" is sent as "t".
        if (TextUtils.isEmpty(token)) {
            token = (String) GameParams.getInstance().getProperty("token_auth");
            if (!TextUtils.isEmpty(token)) {
                params.setKV("t", token);
            }
        }

        params.setKV("content", content);
        // A null callback means the server response is ignored.
        HttpClient.postGetJson(params, null);
    }

}
