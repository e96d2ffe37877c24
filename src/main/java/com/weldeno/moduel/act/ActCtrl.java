/*
 * Decides after login whether to show the activity dialog or fall back to the VIP message. When
 * activities are off for the game, the VIP message shows at once. Otherwise the server switch is
 * queried, but only if the float ball is enabled. A switch of 2 blocks the dialog, 1 forces it,
 * and any other value allows it once per calendar day per user name. That daily limit uses the
 * time stored by saveActShowTime. Every server response that does not lead to the dialog ends in
 * the VIP message.
 */
package com.weldeno.moduel.act;

import android.content.Context;
import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.moduel.vip.VipHelper;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.LogUtil;

import java.util.Map;

public class ActCtrl {

    private static final String TAG = "ActCtrl";

    public static void getAct() {

        if (!GameParams.getInstance().showActAfterLogin()) {
            VipHelper.getInstance().showVipMsg();
            return;
        }

        // With the float ball disabled, neither the dialog nor the VIP message is shown.
        if (SdkLifeCycle.getInstance().showFloatBall()) {
            getActState();
        } else {
            LogUtil.e(TAG, "showFloatBall false, not getActState");
        }

    }

    /**
     * 保存上次显示时间
     */
    public static void saveActShowTime(Context context) {
        final String user = GameParams.getInstance().getUserName();
        // Stored under the current user name, which is the same key canShow reads back.
        DataStorage.saveActShowTime(PluginApplication.getContext(), user);
    }

    /**
     * 当天已经显示了则不再显示
     */
    private static boolean canShow() {

        final String user = GameParams.getInstance().getUserName();
        long lastShowTime = DataStorage.getActShowTime(PluginApplication.getContext(), user);
        long nowTime = System.currentTimeMillis();

        // A stored time at or after now counts as showable. For example, a last show at 09:00 and
        // a check at 18:00 on the same day returns false.
        if (nowTime <= lastShowTime) {
            return true;
        } else {
            return !DeviceUtil.isSameDay(lastShowTime, nowTime);
        }
    }

    /**
     * 获取活动状态
     */
    private static void getActState() {

        Params params = new Params();
        params.setPassportUrl("sdk/flowballSwitch");
        params.setTokenID();
        params.setDeviceNo();
        params.setGameInfo();

        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {

            @Override
            public void success(Map<String, String> o) {
                if (o != null) {
                    String isOpen = o.get("is_open");
                    if (showActDialog(isOpen)) {
                        return;
                    }
                }

                // A null map or a dialog that was not shown is routed to the failure path, so the
                // VIP message appears instead.
                failed(0, null);
            }

            @Override
            public void failed(int err, String errMsg) {
                VipHelper.getInstance().showVipMsg();
            }
        });
    }

    private static boolean showActDialog(String isOpen) {

        if ("2".equals(isOpen)) {
            //不推送
            LogUtil.e(TAG, "showActDialog: 2 not push");
            return false;
            //接口返回1，可以推送。其他，当天没推送过可以推送
        }

        // Without a user id even the value 1 cannot show the dialog.
        if (TextUtils.isEmpty(GameParams.getInstance().getUserId())) {
            LogUtil.e(TAG, "showActDialog: userId null");
            return false;
        }

        // canShow reads storage before the switch is checked, so the read happens even when the
        // value is 1.
        boolean canShow = canShow();
        // A null or unknown switch value relies on the daily check alone.
        if ("1".equals(isOpen) || canShow) {
            SdkLifeCycle.getInstance().showActDialogInternal();
            return true;
        }

        return false;
    }

}
