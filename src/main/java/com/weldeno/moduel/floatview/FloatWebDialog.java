/*
 * A web dialog that opens the default menu link on first start and intercepts a few page URLs. An
 * invite page hands its clip parameter to a share dialog, and a local account list URL reopens the
 * default link. An identity auth success page updates the stored login auth state, and forum pages
 * get a cookie before loading normally. Back or an outside tap hides the dialog instead of closing
 * it when UrlKeepAlive matches the current URL.
 */
package com.weldeno.moduel.floatview;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.weldeno.http.Params;
import com.weldeno.http.WebParams;
import com.weldeno.internal.GameParams;
import com.weldeno.moduel.auth.LoginAuthData;
import com.weldeno.moduel.web.WapForumCookie;
import com.weldeno.moduel.web.WebActionInterface;

import java.util.Locale;

public class FloatWebDialog extends BaseWebDialog {

    /**
     * Bumped on every show, so hashCode differs after each show, and any hash-keyed lookup on this
     * dialog sees a new key each time.
     */
    private int hashCodeFactor;

    public FloatWebDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected boolean shouldHide() {
        return UrlKeepAlive.hit(webViewMgr.getUrl());
    }

    @Override
    public void show() {
        super.show();
        hashCodeFactor++;
        // Showing again cancels a dismissal scheduled by an earlier hide.
        WebDialogMgr.getInstance().cancelDismissDialogDelay();
    }

    @Override
    public int hashCode() {
        return super.hashCode() + hashCodeFactor;
    }


    @Override
    public void dismiss() {
        WebDialogMgr.getInstance().cancelDismissDialogDelay();
        super.dismiss();
    }

    @Override
    public void initView() {
        super.initView();
        webViewMgr.setActionInterface(new WebActionInterface() {
            @Override
            public boolean overrideUrlLoading(WebView webView, String url) {
                if (matchesPage(url, "passport.sdkvendor.example", "/sdk/invite")) {
                    handleInviteState(url);
                    return true;
                }
                if (url.contains("http://file/findAccountList.html")) {
                    FloatConfigure.TypeLinkEntry defaultItem = FloatDataEntry.getClickDefault();
                    if (defaultItem != null) {
                        webViewMgr.openUrl(defaultItem, new WebParams(defaultItem.linkUrl));
                    }
                    return true;
                }
                if (matchesPage(url, "passport.sdkvendor.example", "/sdk/auth_identity_success")) {
                    handleAuthState(url);
                    return true;
                }
                //设置论坛cookie
                if (matchesPage(url, "wap.sdkvendor.example", "/forum")) {
                    WapForumCookie cookie = new WapForumCookie(getContext());
                    cookie.setCookie(url);
                }
                return false;
            }

            @Override
            public Params getPostParams() {
                return null;
            }

            @Override
            public boolean urlClose() {
                return false;
            }

            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Requires an http or https scheme, a host equal to host or ending in a dot plus host, and a
     * path starting with path. For host h.example, h.example and m.h.example match but xh.example
     * doesn't. Unparseable URLs give false.
     */
    private static boolean matchesPage(String url, String host, String path) {
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String urlHost = uri.getHost();
            String urlPath = uri.getPath();
            if (scheme == null || urlHost == null || urlPath == null) {
                return false;
            }
            scheme = scheme.toLowerCase(Locale.US);
            if (!"http".equals(scheme) && !"https".equals(scheme)) {
                return false;
            }
            urlHost = urlHost.toLowerCase(Locale.US);
            return (urlHost.equals(host) || urlHost.endsWith("." + host)) && urlPath.startsWith(path);
        } catch (Exception e) {
            return false;
        }
    }

    private void handleInviteState(String url) {
        String clip = "";
        try {
            clip = Uri.parse(url).getQueryParameter("clip");
        } catch (Exception e) {
        }
        // An empty or missing clip leaves the dialog open, yet the caller still consumes the URL.
        if (!TextUtils.isEmpty(clip)) {
            dismiss();
            ShareDialog dialog = new ShareDialog(getActivity(), clip);
            dialog.show();
        }
    }

    private void handleAuthState(String url) {
        String isPhoneBound = "";
        String strUnderAge = null;
        try {
            Uri uri = Uri.parse(url);
            strUnderAge = uri.getQueryParameter("isUnderAge");
            isPhoneBound = uri.getQueryParameter("type");
        } catch (Exception e) {
        }
        boolean isAuthPhoneBound = "mobile".equals(isPhoneBound);
        int isUnderAge = 0;
        if ("1".equals(strUnderAge)) {
            isUnderAge = 1;
        } else if ("2".equals(strUnderAge)) {
            isUnderAge = 2;
        }
        LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
        // authState is set to true whatever the parameters are. isUnderAge changes only for "1" or
        // "2", so any other value keeps the stored one.
        loginAuthData.authState = true;
        //未认证0，已成年1，未成年2
        if (isUnderAge != 0) {
            loginAuthData.isUnderAge = isUnderAge;
        }
        // Only type=mobile records a bound phone.
        if (isAuthPhoneBound) {
            GameParams.getInstance().saveProperty("is_bound_phone", true);
        }
    }

    @Override
    protected void initLoadUrl() {
        FloatConfigure.TypeLinkEntry defaultItem = FloatDataEntry.getClickDefault();
        if (defaultItem != null) {
            webViewMgr.openUrl(defaultItem, new WebParams(defaultItem.linkUrl));
        }
    }
}
