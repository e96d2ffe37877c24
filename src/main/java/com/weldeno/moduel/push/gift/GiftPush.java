/*
 * Fetches a gift notification from the server and shows it as an overlay on the game activity,
 * limited to a daily number of displays per user. getData posts a request, builds a GiftPushData
 * from the gift_notify object and passes it to the singleton's setData. setData checks per-user
 * counters in SharedPreferences before calling show, and show replaces any current GiftPushUI with
 * a new one. dispose dismisses the overlay and clears the singleton, so the next getInstance
 * builds a fresh one.
 */
package com.weldeno.moduel.push.gift;

import android.app.Activity;
import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.phone.PhoneBoundMgr;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.SpUtil;

import org.json.JSONObject;

public class GiftPush implements IDispose {

    private static final String TAG = "GiftPush";

    /**
     * The user name is appended to both keys, so each user has a separate counter and window start
     * time.
     */
    private static final String SP_KEY_COUNT = "gift_push_count";

    private static final String SP_KEY_TIME = "gift_push_time";

    static GiftPush instance;

    GiftPushUI giftPushUI;

    private GiftPush() {
        // Registers with the lifecycle's logout disposers, so dispose can close the overlay and
        // reset the singleton.
        SdkLifeCycle.getInstance().addLogoutDispose(this);
    }

    public static GiftPush getInstance() {
        if (instance == null) {
            instance = new GiftPush();
        }
        return instance;
    }

    private void show(Activity activity, GiftPushData data) {
        // The previous overlay is dismissed first, so only one gift window is attached at a time.
        if (giftPushUI != null) {
            giftPushUI.dismiss();
        }
        giftPushUI = new GiftPushUI();
        giftPushUI.setData(data);
        giftPushUI.show(activity);
    }

    public void setData(GiftPushData data) {
        LogUtil.d(TAG, "setData", data);
        // An empty id, or a daily limit below 1, means there is nothing to show. A missing
        // gift_notify_count key gives a limit of 0, which is also rejected.
        if (data == null || TextUtils.isEmpty(data.id) || data.count < 1) {
            return;
        }
        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        if (activity == null) {
            LogUtil.e(TAG, "activity null");
            return;
        }
        String userName = GameParams.getInstance().getUserName();
        long lastTimeLong = SpUtil.getLong(PluginApplication.getContext(), SP_KEY_TIME + userName, 0);
        // A stored time of 0 is the default when nothing is saved for this user, and it is treated
        // as never shown.
        if (lastTimeLong == 0) {
            //第一次为0
            LogUtil.e(TAG, "第一次弹出");
            //缓存的时间为空
            SpUtil.putLong(PluginApplication.getContext(), SP_KEY_TIME + userName, System.currentTimeMillis());
            SpUtil.putLong(PluginApplication.getContext(), SP_KEY_COUNT + userName, 1);
            show(activity, data);
        } else {
            // A result of 0 is handled as the same period as the stored time. Any other value
            // starts a new count.
            int day = PhoneBoundMgr.caculateDay2(lastTimeLong, System.currentTimeMillis());
            if (day == 0) {
                //当天
                long dCount = SpUtil.getLong(PluginApplication.getContext(), SP_KEY_COUNT + userName, 0);
                // Example: with a limit of 3 and 2 already stored, the card shows once more and 3
                // is stored. The next call in the same period finds 3 < 3 false and only logs.
                if (dCount < data.count) {
                    SpUtil.putLong(PluginApplication.getContext(), SP_KEY_COUNT + userName, dCount + 1);
                    show(activity, data);
                } else {
                    LogUtil.e(TAG, "今日已达上线");
                }
            } else {
                //第n天
                LogUtil.e(TAG, "第n天后弹出", day);
                // Resets the window start to now and counts this display as the first.
                SpUtil.putLong(PluginApplication.getContext(), SP_KEY_TIME + userName, System.currentTimeMillis());
                SpUtil.putLong(PluginApplication.getContext(), SP_KEY_COUNT + userName, 1);
                show(activity, data);
            }
        }
    }

    @Override
    public void dispose() {
        if (giftPushUI != null) {
            giftPushUI.dismiss();
        }
        // Clearing instance makes the next getInstance construct and register a new object.
        instance = null;
    }

    //从接口获取数据
    public static void getData() {
        Params params = new Params();
        params.setPassportUrl("game/infoNotify");
        params.setDeviceNo();
        params.setTokenID();
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                // Failed requests are ignored in failed below, and a null body is ignored here, so
                // no overlay appears in either case.
                if (data == null) {
                    return;
                }
                // Only the gift_notify sub-object is read. When it is absent, nothing is shown.
                JSONObject jsonObject = data.optJSONObject("gift_notify");
                if (jsonObject != null) {
                    GiftPushData giftPushData = new GiftPushData();
                    giftPushData.id = jsonObject.optString("gift_id");
                    giftPushData.iconUrl = jsonObject.optString("gift_img");
                    giftPushData.title = jsonObject.optString("gift_name");
                    giftPushData.des = jsonObject.optString("gift_desc");
                    giftPushData.menuTabId = jsonObject.optString("menu_id");
                    giftPushData.count = jsonObject.optInt("gift_notify_count");
                    getInstance().setData(giftPushData);
                }
            }

            @Override
            public void failed(int code, String msg) {

            }
        });
    }
}
