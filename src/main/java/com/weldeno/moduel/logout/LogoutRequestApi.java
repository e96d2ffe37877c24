/*
 * Sends two passport requests: getAd fetches a logout-dialog ad at most once a day and stores its
 * image URL and link, and logout reports the current user's logout without waiting for the reply.
 * Both requests carry the token ID.
 */
package com.weldeno.moduel.logout;

import android.content.Context;
import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.NetworkUtils;
import com.weldeno.utils.VerifyFormatUtil;

import java.util.Map;

public class LogoutRequestApi {
    private static final String TAG = "LogoutRequestApi";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
     */
    private static final long UPDATE_INTERVAL = 24 * 60 * 60 * 1000;

    public static void getAd(final Context context) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            return;
        }
        long lastTime = DataStorage.getAdPicLastUpdateTime(context);
        // Example: a time saved 3 hours ago gives 10,800,000 < 86,400,000, so no request is sent.
        if (System.currentTimeMillis() - lastTime < UPDATE_INTERVAL) {
            return;
        }
        Params params = new Params();
        params.setPassportUrl("login/adLogout");
        params.setTokenID();
        params.setKV("si", "1");
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> map) {
                if (map != null) {
                    String url = map.get("img_url");
                    String link = map.get("img_link");
                    // Both values must be non-empty; otherwise the previously stored ad stays in
                    // place.
                    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(link)) {
                        DataStorage.saveAdPicLink(context, link);
                        DataStorage.saveAdPicUrl(context, url);
                    }
                } else {
                    LogUtil.e(TAG, "未知错误,接收参数失败(120)");
                }
                // The time is saved even when the map is null or a field is missing, so a bad
                // reply also waits a full day; failed() saves nothing, so the next call tries
                // again.
                DataStorage.saveAdPicUpdateTime(context);
            }

            @Override
            public void failed(int code, String error) {
                LogUtil.d(TAG, error);
            }
        });
    }

    public static void logout() {
        String userId = GameParams.getInstance().getUserId();
        // With no logged-in user no request is sent.
        if(TextUtils.isEmpty(userId)){
            return;
        }
        Params params = new Params();
        params.setPassportUrl("login/userLogout");
        params.setTokenID();
        String name = GameParams.getInstance().getUserName();
        // ut is 2 when the user name passes isPhoneNum, otherwise 1.
        int type = VerifyFormatUtil.isPhoneNum(name) ? 2 : 1;
        params.setKV("ut", type);
        params.setKV("un", name);
        // A null listener means the reply is not handled.
        HttpClient.postGetJson(params, null);
    }
}
