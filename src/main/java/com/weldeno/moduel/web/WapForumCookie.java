/*
 * Writes and clears the cookies that the forum pages expect in the shared WebView cookie store.
 * setCookie stores a wap_data cookie and a wap_token cookie under the forum host, then forces them
 * to storage. The wap_data value is built by HttpClient.getWebData from the URL, token, server id,
 * device number and an fr=sdk pair, and the wap_token value is derived from the user id. Below API
 * 21 a CookieSyncManager must exist before CookieManager is used, and syncing goes through it.
 */
package com.weldeno.moduel.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.utils.CryptionUtil;

public class WapForumCookie {
    private Context context;

    public WapForumCookie(Context context) {
        this.context = context;
    }

    public void setCookie(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context);
        }
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(WebConsts.URL_WAP_FORUM, getWapData(url));
        cookieManager.setCookie(WebConsts.URL_WAP_FORUM, getUserId());
        SyncCookie();
    }

    private String getUserId() {
        String userId = "CH#" + GameParams.getInstance().getUserId() + "%" + "WAP";
        // For user id 42 the hashed text is CH#42%WAP; the MD5 result from CryptionUtil is
        // upper-cased and then prefixed with wap_token=.
        return "wap_token=" + CryptionUtil.encodeMd5(userId).toUpperCase();
    }

    private String getWapData(String url) {
        Params params = new Params();
        params.setUrl(url);
        params.setTokenID();
        params.setServerId();
        params.setDeviceNo();
        params.setKV("fr", "sdk");
        return "wap_data=" + HttpClient.getWebData(params);
    }

    @SuppressLint("NewApi")
    private void SyncCookie() {
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    public void clearCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context);
        }
        String cookie = cookieManager.getCookie(WebConsts.URL_WAP_FORUM);
        // Nothing is removed when the forum host has no cookie; otherwise every cookie in the
        // store is removed, not only the forum ones.
        if (TextUtils.isEmpty(cookie)) {
            return;
        }
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        SyncCookie();
    }

}
