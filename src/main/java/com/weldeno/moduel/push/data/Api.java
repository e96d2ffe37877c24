/*
 * Sends POST requests that report push clicks and red-dot taps. Each request is built as a Params
 * with the token and device fields plus call-specific keys. pushClickPost reads log_id and
 * reach_type from a PushData and only logs the result. pushClick and redClick pass a null
 * listener, so their responses are not handled here. redClick sets a full URL, while the other two
 * set a path through setPassportUrl.
 */
package com.weldeno.moduel.push.data;

import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.utils.LogUtil;

import org.json.JSONObject;

public class Api {

    /**
     * data must be non-null, because both of its fields are read before the request is sent.
     */
    public static void pushClickPost(PushData data) {
        Params params = new Params();
        params.setPassportUrl("sdk/reachClick");
        params.setTokenID();
        params.setDeviceNo();

        // When data comes from PushData.create, a missing key here is an empty string rather than
        // null, because create fills these fields with optString.
        params.setKV("log_id", data.logId);
        params.setKV("reach_type", data.reachType);
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                LogUtil.d("pushClickPost success");
            }

            @Override
            public void failed(int code, String msg) {
                LogUtil.e("pushClickPost failed",code, msg);
            }
        });
    }

    /**
     * 推送点击埋点
     * @param id
     */
    public static void pushClick(String id, int pushMode, String logId) {
        Params params = new Params();
        params.setPassportUrl("sdk/promote_click");
        params.setTokenID();
        params.setDeviceNo();

        params.setKV("pi", id);
        params.setKV("pm", pushMode);
        params.setKV("log_id", logId);
        HttpClient.postGetJson(params, null);
    }

    public static void redClick(String infoType) {
        Params params = new Params();
        params.setUrl("https://wap.sdk-host.example/sdk/reddot");
        params.setTokenID();
        params.setDeviceNo();

        params.setKV("type", infoType);
        HttpClient.postGetJson(params, null);
    }
}
