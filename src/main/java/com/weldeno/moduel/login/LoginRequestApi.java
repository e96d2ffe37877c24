/*
 * Makes the network calls around login: a synchronous fast registration that returns a generated
 * user name, and two invite registrations whose codes come from clipboard text stored earlier in
 * SdkParams. Each invite call checks that the stored text starts with its own prefix, strips the
 * prefix and posts the code with token, platform and device fields. On success it clears the
 * stored text, so the same code is not sent again. clearClip blanks the system clipboard when an
 * item carries the invite prefix.
 */
package com.weldeno.moduel.login;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.http.RequestSyncResult;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkParams;
import com.weldeno.utils.JsonUtil;
import com.weldeno.utils.LogUtil;

import org.json.JSONObject;

public class LoginRequestApi {

    private final static String TAG = "LoginRequestApi";

    /**
     * Waits on postSyncJson and returns the user name read by JsonUtil, or null when the request
     * fails or returns no data.
     */
    public static String createAutoName() {
        Params params = new Params();
        params.setPassportUrl("register/fastReg");
        params.setPlatformId();
        params.setDeviceNo();
        RequestSyncResult<JSONObject> resultJson = HttpClient.postSyncJson(params);
        if (resultJson.isSuccess()) {
            JSONObject data = resultJson.data;
            if (data != null) {
                return JsonUtil.getUserName(data);
            }
        }
        return null;
    }

    public static void inviteRegister() {

        // 获取剪切板内容
        String clip = SdkParams.getInstance().getClicpData();
        if (TextUtils.isEmpty(clip)) {
            LogUtil.e("inviteRegister null");
            return;
        }

        // The prefix check leaves out the colon, while replace removes "ch_invite_code:" wherever
        // it appears, so "ch_invite_code:AB12" posts "AB12".
        if (!clip.startsWith("ch_invite_code")) {
            LogUtil.e("inviteRegister clip invide", clip);
            return;
        }
        clip = clip.replace("ch_invite_code:", "");
        Params params = new Params();
        params.setPassportUrl("sdk/inviteRegister");
        params.setTokenID();
        params.setPlatformId();
        params.setDeviceNo();
        params.setKV("invite_code", clip);
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                // Saving null drops the stored clip, so a later call takes the empty case and
                // returns early.
                SdkParams.getInstance().saveClipData(null);
                LogUtil.d("inviteRegister success");
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                // On failure the stored clip is kept, so a later call sends the same code again.
                LogUtil.e("inviteRegister", errorMsg);
            }
        });

    }

    /**
     * Follows the same flow as inviteRegister, but reads the red-packet clip, uses its own prefix,
     * posts to a full URL and also sends the current user name as "un".
     */
    public static void inviteRegister2() {

        // 获取剪切板内容
        String clip = SdkParams.getInstance().getClipRedPacket();
        if (TextUtils.isEmpty(clip)) {
            LogUtil.e("inviteRegister2 null");
            return;
        }

        if (!clip.startsWith("ch_invite_wz_code")) {
            LogUtil.e("inviteRegister2 clip invide", clip);
            return;
        }


        clip = clip.replace("ch_invite_wz_code:", "");
        Params params = new Params();
        params.setUrl("https://wap.vendor.example/wz/inviteRegister");
        params.setTokenID();
        params.setPlatformId();

        params.setKV("un", GameParams.getInstance().getUserName());
        params.setDeviceNo();
        params.setKV("invite_code", clip);
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                SdkParams.getInstance().saveClipDataRedPacket(null);
                LogUtil.d("inviteRegister2 success");
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                LogUtil.e("inviteRegister2", errorMsg);
            }
        });

    }

    /**
     * Walks every clipboard item and replaces the primary clip with an empty plain-text clip when
     * an item starts with the invite prefix; items with no text are skipped.
     */
    private static void clearClip(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = cm.getPrimaryClip();
        if (data != null && data.getItemCount() != 0) {
            for (int i = 0; i < data.getItemCount(); i++) {
                ClipData.Item item = data.getItemAt(i);
                CharSequence sb = item.getText();
                if (sb == null) {
                    continue;
                }
                String msg = sb.toString();
                if (!TextUtils.isEmpty(msg)) {
                    if (msg.startsWith("ch_invite_code")) {
                        LogUtil.e("清空剪切板");
                        cm.setPrimaryClip(ClipData.newPlainText("Label", ""));
                    }
                }
            }
        }
    }


}
