/*
 * Bridges page JavaScript to SDK state: each @Keep @JavascriptInterface method can be called from
 * the page loaded in the CHWebView, and @Keep stops the shrinker from stripping the names the
 * script looks up. Getters return app and device parameters from SdkParams and session values from
 * GameParams. They also return the stored password and auto-login token, looked up by user name in
 * the local user database. Setters only ever raise login flags and never clear them. Calls that
 * touch views or dialogs are posted to the web view because bridge methods run off the UI thread.
 */
package com.weldeno.moduel.web;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.act.PayEntry;
import com.weldeno.moduel.auth.LoginAuthData;
import com.weldeno.moduel.floatview.H5ShareDialog;
import com.weldeno.moduel.floatview.ShareMakeMoneyDialog;
import com.weldeno.moduel.floatview.WebViewMgr;
import com.weldeno.moduel.init.UserDBHelper;
import com.weldeno.moduel.pay.ActPayManager;
import com.weldeno.moduel.push.control.PushHelper;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.NetworkUtils;

import org.json.JSONObject;

public class JSInterface {
    private Context context;
    private CHWebView webView;
    private WebViewMgr webViewMgr;

    public JSInterface(CHWebView webView) {
        this(webView, null);
    }

    public JSInterface(CHWebView webView, WebViewMgr webViewMgr) {
        this.webViewMgr = webViewMgr;
        this.webView = webView;
        // Context comes from the manager when one is given, otherwise from the web view; the
        // dialog, payment and launch calls cast it to Activity.
        this.context = webViewMgr != null ? webViewMgr.getContext() : webView.getContext();
    }

    @Keep
    @JavascriptInterface
    public void setUnderAge(int isUnderAge) {
        LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
        // Zero is ignored, so the page can set a non-zero under-age value but cannot reset it to
        // zero.
        if (isUnderAge != 0) {
            loginAuthData.isUnderAge = isUnderAge;
        }
    }

    @Keep
    @JavascriptInterface
    public void setAuthState(boolean isAuth) {
        if (isAuth) {
            GameParams.getInstance().getLoginAuthData().authState = true;
        }
    }

    @Keep
    @JavascriptInterface
    public void setPhoneBoundState(boolean phoneBoundState) {
        if (phoneBoundState) {
            GameParams.getInstance().saveProperty("is_bound_phone", true);
        }
    }

    @Keep
    @JavascriptInterface
    public void getPush(boolean state){
        if (state){
            PushHelper.getInstance().onH5Act();
        }
    }

    @Keep
    @JavascriptInterface
    public void closePage(String type) {
        // Dismissal goes through webViewMgr; the type argument is not read.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webViewMgr.dismiss();
            }
        });
    }

    @Keep
    @JavascriptInterface
    public void openInNewPage(String url){
        // Launches WebActivity from the manager's context, which the cast requires to be an
        // Activity.
        webView.post(new Runnable() {
            @Override
            public void run() {
                WebActivity.lauch((Activity) webViewMgr.getContext(), url);
            }
        });
    }

    @Keep
    @JavascriptInterface
    public void reload(boolean error) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // With error set, the URL that last failed is loaded again, but only when the
                // network is connected and such a URL was recorded. Without error, the current
                // page is reloaded.
                if (error) {
                    if (!NetworkUtils.isNetworkConnected(context)) {
                        return;
                    }
                    String url = webView.getLastErrorUrl();
                    if (!TextUtils.isEmpty(url)) {
                        webView.loadUrl(url);
                    }
                } else {
                    webView.reload();
                }
            }
        });
    }

    @Keep
    @JavascriptInterface
    public void call(String phoneNum) {
    }

    @Keep
    @JavascriptInterface
    public void toast(final String msg) {
        // Posted so that CHToast is shown from the UI thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                CHToast.show(context, msg);
            }
        });
    }

    @Keep
    @JavascriptInterface
    public void openByBrowser(String url) {
        CHWebView.openPageByDefault(context, url);
    }

    @Keep
    @JavascriptInterface
    public String getSdkVersion() {
        // String.valueOf turns whatever getPluginVersion returns into text for the page.
        return String.valueOf(SdkParams.getInstance().getPluginVersion());
    }

    @Keep
    @JavascriptInterface
    public String getAppKey() {
        return SdkParams.getInstance().getAppKey();
    }

    @Keep
    @JavascriptInterface
    public int getOrientation() {
        return SdkParams.getInstance().getOrientation();
    }

    @Keep
    @JavascriptInterface
    public int getAppId() {
        return SdkParams.getInstance().getAppId();
    }

    @Keep
    @JavascriptInterface
    public String getDeviceNo() {
        return SdkParams.getInstance().getDeviceNo();
    }

    @Keep
    @JavascriptInterface
    public String getToken() {
        // The cast expects the token property to have been stored as a String; a missing property
        // reaches the page as null.
        return (String) GameParams.getInstance().getProperty("token");
    }

    @Keep
    @JavascriptInterface
    public String getUserId() {
        return GameParams.getInstance().getUserId();
    }

    @Keep
    @JavascriptInterface
    public String getUserName() {
        return GameParams.getInstance().getUserName();
    }

    @Keep
    @JavascriptInterface
    public String getPwd() {
        String userName = GameParams.getInstance().getUserName();
        // Looks up the saved account for the current user name; the page gets null when no record
        // exists.
        UserInfo info = UserDBHelper.getUser(PluginApplication.getContext(), userName);
        if (info != null) return info.passwd;
        else return null;
    }

    @Keep
    @JavascriptInterface
    public String getAutoToken() {
        String userName = GameParams.getInstance().getUserName();
        UserInfo info = UserDBHelper.getUser(PluginApplication.getContext(), userName);
        if(info!=null) return info.autoToken;
        else return null;
    }

    @Keep
    @JavascriptInterface
    public void actPay(String jsonParams){
        try{
            JSONObject jsonObject = new JSONObject(jsonParams);
            PayEntry entry = new PayEntry();
            entry.type = jsonObject.optInt("type");
            // Money arrives as a string field. A missing or non-numeric value makes parseFloat
            // throw, and the catch below drops the request before any payment starts.
            entry.money = Float.parseFloat(jsonObject.optString("money"));
            entry.moneyDes = jsonObject.optString("money_desc");
            entry.msgId = jsonObject.optString("msg_id");
            entry.rewardId = jsonObject.optString("rwi");
            ActPayManager pay = new ActPayManager((Activity)context,entry,webViewMgr);
            pay.start();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    @Keep
    @JavascriptInterface
    public void share(String jsonParams){
        LogUtil.d("","share",jsonParams);
        try{
            JSONObject jsonObject = new JSONObject(jsonParams);
            String title = jsonObject.optString("title");
            String des = jsonObject.optString("des");
            String copyContent = jsonObject.optString("copy_content");
            // Fields are read on the bridge thread and captured by the posted runnable, which
            // builds the dialog on the UI thread. Failures in either step are only logged.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        final H5ShareDialog dialog = new H5ShareDialog((Activity) context,title,des,copyContent);
                        dialog.show();
                    }catch(Exception e){
                        LogUtil.e(e,"share");
                    }
                }
            });
        }catch(Exception e){
            LogUtil.e(e,"share");
        }
    }

    @Keep
    @JavascriptInterface
    public void shareByWZ(String jsonParams){
        // Same flow as share, but the JSON carries an invite count and an online time for
        // ShareMakeMoneyDialog.
        LogUtil.d("","shareByWZ",jsonParams);
        try{
            JSONObject jsonObject = new JSONObject(jsonParams);
            String inviteCount = jsonObject.optString("invite_count");
            String onlineTime = jsonObject.optString("online_time");
            String copyContent = jsonObject.optString("copy_content");
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        final ShareMakeMoneyDialog dialog = new ShareMakeMoneyDialog((Activity) context, inviteCount, onlineTime, copyContent);
                        dialog.show();
                    }catch(Exception e){
                        LogUtil.e(e,"share");
                    }
                }
            });
        }catch(Exception e){
            LogUtil.e(e,"share");
        }
    }
}
