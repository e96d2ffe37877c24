/*
 * Keeps the floating-ball and message-push intervals in milliseconds, with a five-minute default,
 * and refreshes them from a server endpoint. getRemoteConfig posts asynchronously and overwrites
 * the static fields only when the response carries nonzero seconds. The getters replace any value
 * below 1 ms with the default, so calls made before the response arrives return five minutes.
 */
package com.weldeno.internal.data;

import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.utils.LogUtil;

import org.json.JSONObject;

public class SdkConfig {

    private static final String TAG = "SdkConfig";

    /**
     * 300000 ms is five minutes.
     */
    private static final long DEFAULT_FLOW_BALL_DELAY = 300000L;
    private static final long DEFAULT_MSG_PUSH_DELAY = 300000L;

    private static long flowBallDelay;
    private static long msgPushDelay;

    public static long getFlowBallDelay() {
        // Catches the unset value 0 and any negative interval that came from the server.
        if (flowBallDelay < 1) {
            flowBallDelay = DEFAULT_FLOW_BALL_DELAY;
        }

        LogUtil.d(TAG, "getFlowBallDelay", flowBallDelay);
        return flowBallDelay;
    }

    public static long getMsgPushDelay() {
        if (msgPushDelay < 1) {
            msgPushDelay = DEFAULT_MSG_PUSH_DELAY;
        }

        LogUtil.d(TAG, "getMsgPushDelay", msgPushDelay);
        return msgPushDelay;
    }

    public static void getRemoteConfig() {
        Params params = new Params();
        params.setPassportUrl("sdk/pushInit");

        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {

            @Override
            public void success(JSONObject object) {

                if (object == null) {
                    return;
                }

                // optLong yields 0 for a missing or non-numeric key, so an absent key keeps the
                // previous value. A value of 60 seconds becomes 60000 ms.
                long flowBallFrequent = object.optLong("flowball_frequent");//流动球间隔时间
                if (flowBallFrequent != 0) {
                    flowBallDelay = flowBallFrequent * 1000;
                }

                long msgPushFrequent = object.optLong("reach_frequent");//消息推送间隔时间
                if (msgPushFrequent != 0) {
                    msgPushDelay = msgPushFrequent * 1000;
                }

                LogUtil.d(TAG, "flowBallDelay", flowBallDelay,
                        "msgPushDelay", msgPushDelay);
            }

            @Override
            public void failed(int err, String errMsg) {
                LogUtil.e(TAG, err, errMsg);
            }
        });

    }
}
