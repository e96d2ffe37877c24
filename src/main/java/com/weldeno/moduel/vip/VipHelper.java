/*
 * Shows a one-time VIP notice for the logged-in user. saveVip stores a JSON string under the user
 * id, and showVipMsg reads it back, takes the text and link fields and opens a MsgPushUI on the
 * game activity. clearVip blanks the stored value. The singleton registers itself for logout
 * disposal when it is created. dispose dismisses any open notice and drops both the popup and the
 * instance, so the next getInstance builds a fresh helper that registers again.
 */
package com.weldeno.moduel.vip;

import android.app.Activity;
import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.moduel.push.control.MsgPushUI;
import com.weldeno.moduel.push.data.PushData;
import com.weldeno.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VipHelper implements IDispose {
    private static final String TAG = "VipHelper";
    private static volatile VipHelper sInstance;
    private MsgPushUI msgPushUI;

    /**
     * Registration happens once per instance, so each helper created after a dispose is also
     * registered for the next logout.
     */
    private VipHelper() {
        SdkLifeCycle.getInstance().addLogoutDispose(this);
    }

    public static VipHelper getInstance() {
        if (sInstance == null) {
            synchronized (VipHelper.class) {
                if (null == sInstance) {
                    sInstance = new VipHelper();
                }
            }
        }
        return sInstance;
    }

    public boolean showVipMsg() {
        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        if (activity == null) {
            LogUtil.e(TAG, "activity null!!!");
            return false;
        }
        // msgPushUI is reset only by dispose, so once a notice has been shown, further calls
        // return false until logout.
        if (msgPushUI != null) {
            LogUtil.e(TAG, "msgPushUI not null");
            return false;
        }
        String vipMsg = DataStorage.getVipMsg(PluginApplication.getContext(), GameParams.getInstance().getUserId());
        if (!TextUtils.isEmpty(vipMsg)) {
            String tips = null;
            String linkUrl = null;
            try {
                // optString gives an empty string for a missing key, and a parse failure leaves
                // both values null. Either case falls through to clearVip below, so malformed
                // stored data is discarded rather than tried again.
                JSONObject jsonObject = new JSONObject(vipMsg);
                tips = jsonObject.optString("text");
                linkUrl = jsonObject.optString("link");
            } catch (JSONException e) {
                LogUtil.e(e, TAG);
            }
            if (TextUtils.isEmpty(tips) || TextUtils.isEmpty(linkUrl)) {
                clearVip();
            } else {
                PushData pushData = new PushData();
                pushData.linkUrl = linkUrl;
                pushData.content = tips;
                pushData.type = 1;
                pushData.reachType = "vip";
                pushData.logId = "0";
                msgPushUI = new MsgPushUI();
                msgPushUI.setData(pushData);
                msgPushUI.show(activity);
                return true;
            }
        }
        return false;
    }

    public static void clearVip() {
        LogUtil.d(TAG, "clearVip");
        DataStorage.saveVipMsg(PluginApplication.getContext(), GameParams.getInstance().getUserId(), "");
    }

    public static void saveVip(String info) {
        // An empty value or an empty JSON array is not stored, so whatever notice was saved
        // earlier stays in place.
        if (!TextUtils.isEmpty(info) && !"[]".equals(info)) {
            LogUtil.d(TAG, "saveVip", info);
            DataStorage.saveVipMsg(PluginApplication.getContext(), GameParams.getInstance().getUserId(), info);
        } else {
            LogUtil.e(TAG, "saveVip", info);
        }
    }

    @Override
    public void dispose() {
        try {
            if (msgPushUI != null) {
                msgPushUI.dismiss();
            }
        } catch (Exception e) {
            LogUtil.e(e, TAG);
        }
        msgPushUI = null;
        sInstance = null;
    }
}
