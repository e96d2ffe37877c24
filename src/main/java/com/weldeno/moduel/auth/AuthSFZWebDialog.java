/*
 * Shows real-name verification as a web page inside the dialog, loading act_identy_url with a
 * landscape flag and session identity parameters. The page drives the outcome through the
 * JsInterface bridge. authSuccess records the result in the shared LoginAuthData and sets a flag,
 * and close then dismisses, notifies the AuthCallback and may offer guest password saving; cancel
 * and exit report a cancel or an exit instead. The progress callback keeps the page address in
 * currentUrl, which gates the bridge calls that return the stored password and auto token. Back
 * and the page's close request both open a confirmation whose OK shuts down the SDK lifecycle.
 */
package com.weldeno.moduel.auth;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.UIHandler;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.floatview.TitleViewAction;
import com.weldeno.moduel.init.UserDBHelper;
import com.weldeno.moduel.login.SavePwdDialog;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.moduel.web.WebActionInterface;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.SpUtil;

/**
 * 实名提示界面
 */
public class AuthSFZWebDialog extends BaseAlertDialog {

    private CHWebView webView;
    private ViewGroup viewContainer;
    AuthCtrl authCtrl;
    AuthCallback authCallback;
    String TAG = "AuthSFZWebDialog";
    int authType;
    /**
     * Written by the WebView progress callback and read by bridge methods, which the WebView calls
     * on a separate thread; volatile makes the latest address visible there.
     */
    private volatile String currentUrl;

    public AuthSFZWebDialog(Activity activity, AuthCtrl authCtrl, int authType) {
        super(activity);
        this.authCtrl = authCtrl;
        this.authType = authType;
    }

    public void setCallback(AuthCallback authCallBack) {
        this.authCallback = authCallBack;
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get(SdkParams.getInstance().isLandscape() ? "ch_dialog_auth_sfz_web_l" : "ch_dialog_auth_sfz_web");
    }

    @Override
    protected void initDialog() {
        // The container must be found before addWebView, which adds the web view to it, and the
        // web view must exist before setUrl hands it to HttpClient.
        viewContainer = (ViewGroup) findViewById(RR.id.ch_float_web_container);
        addWebView();
        setUrl();
    }

    private void setUrl() {
        Params params = new Params();
        String url = (String) GameParams.getInstance().getProperty("act_identy_url");
        // The flag is appended with a leading ?, giving <url>?landscape=1 in landscape and
        // <url>?landscape=0 otherwise.
        url += "?landscape=" + (SdkParams.getInstance().isLandscape() ? 1 : 0);
        params.setUrl(url);

        params.setTokenID();
        String userId = GameParams.getInstance().getUserId();
        // ui, un and t are added only when the session value is empty, and then take the matching
        // _auth property instead.
        if (TextUtils.isEmpty(userId)) {
            userId = (String) GameParams.getInstance().getProperty("userId_auth");
            params.setKV("ui", userId);
        }
        String username = GameParams.getInstance().getUserName();
        if (TextUtils.isEmpty(username)) {
            username = (String) GameParams.getInstance().getProperty("userName_auth");
            params.setKV("un", username);
        }
        String token = (String) GameParams.getInstance().getProperty("token");
        if (TextUtils.isEmpty(token)) {
            token = (String) GameParams.getInstance().getProperty("token_auth");
            params.setKV("t", token);
        }
        params.setDeviceNo();
        params.setKV("scene", authType);
        params.setServerId();
        HttpClient.getWebUrl(webView, params);
    }

    @Override
    protected void handleBackAction() {
        final CHAlertDialog tipDialog = new CHAlertDialog(activity);
        tipDialog.show();
        tipDialog.setContent("你确定要放弃实名吗？");
        tipDialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        tipDialog.setOkButton("退出游戏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                AuthSFZWebDialog.this.dismiss();
                SdkLifeCycle.getInstance().onDestroy();
                SdkLifeCycle.stopProgress();
            }
        });

    }

    private void addWebView() {
        webView = new CHWebView(activity);

        webView.addJavascriptInterface(new JSInterface(), "JsInterface");

        webView.setTitleViewAction(new TitleViewAction() {
            @Override
            public void setTitle(String strTitle) {
            }

            @Override
            public void setProgress(int progress, String url) {
                // currentUrl follows the page being loaded, so isAuthPage reflects the page now in
                // the view. setCancel(true) is called only once a page reaches 100 percent.
                currentUrl = url;
                if (progress == 100)
                    setCancel(true);
            }

            @Override
            public void canGoBack(boolean can) {
            }
        });
        WebAction action = new WebAction();
        // One WebAction is both the close handler and the action interface. Its urlClose sends a
        // close request from the page to the same confirmation as Back.
        webView.setUrlCloseAction(action);
        webView.setActionInterface(action);

        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);


        // -1 is MATCH_PARENT for both sizes, so the web view fills its container.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(-1, -1);

        viewContainer.addView(webView, param);
    }

    private void onCloseClick() {
        handleBackAction();
    }

    private boolean isAuthPage() {
        String authUrl = (String) GameParams.getInstance().getProperty("act_identy_url");
        String pageUrl = currentUrl;
        if (TextUtils.isEmpty(authUrl) || TextUtils.isEmpty(pageUrl))
            return false;
        Uri auth = Uri.parse(authUrl);
        Uri page = Uri.parse(pageUrl);
        return auth.getHost() != null && auth.getHost().equalsIgnoreCase(page.getHost());
    }

    @Override
    public void dismiss() {
        // The web view's onDestroy runs after every dismissal, including those started by bridge
        // callbacks.
        super.dismiss();
        LogUtil.d(TAG, "dismiss");
        if (webView != null)
            webView.onDestroy();
    }

    /**
     * Offers the guest password dialog only in one case. The current name, or the userName_auth
     * fallback, must equal the stored guest_user, that name must be non-empty, and guest_save_pwd
     * must still be false.
     */
    private void guestSavePwd() {
        String userName = GameParams.getInstance().getUserName();
        if (TextUtils.isEmpty(userName))
            userName = (String) GameParams.getInstance().getProperty("userName_auth");
        String guestUserName = SpUtil.getString(activity, "guest_user", "");
        if (!userName.equals(guestUserName))
            return;
        if (TextUtils.isEmpty(guestUserName))
            return;
        boolean guestShowPwd = SpUtil.getBoolean(activity, "guest_save_pwd", false);
        if (!guestShowPwd) {
            String pwd = SpUtil.getString(activity, "guest_pwd", "");
            SavePwdDialog savePwdDialog = new SavePwdDialog(activity, userName, pwd);
            savePwdDialog.show();
        }
    }

    /**
     * Bridge exposed to the page as JsInterface. The WebView calls these methods off the UI
     * thread, so the ones that touch dialogs, toasts or callbacks post their work through
     * UIHandler. The getters return values directly.
     */
    class JSInterface {
        /**
         * Set by authSuccess and read by close; nothing here sets it back to false.
         */
        boolean authSuccess;

        @Keep
        @JavascriptInterface
        public void close() {
            LogUtil.d(TAG, "close");
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A close that comes before authSuccess does nothing and leaves the dialog
                    // open.
                    if (authSuccess) {
                        dismiss();
                        LogUtil.d(TAG, "close2");
                        if (authCallback != null)
                            authCallback.authSuccess();

                        LogUtil.d(TAG, "close3");
                        guestSavePwd();
                    }
                }
            });

        }

        @Keep
        @JavascriptInterface
        public void cancel() {
            LogUtil.d(TAG, "cancel");
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Reports cancellation as ERROR_AUTH_CANCEL with no message.
                    dismiss();
                    if (authCallback != null)
                        authCallback.authFailed(AuthCtrl.ERROR_AUTH_CANCEL, null);
                }
            });

        }

        @Keep
        @JavascriptInterface
        public void exit() {
            LogUtil.d(TAG, "close");
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Closes, tells the caller, then shuts down the SDK lifecycle, the same
                    // shutdown as confirming Back.
                    dismiss();
                    if (authCallback != null)
                        authCallback.authExit();
                    SdkLifeCycle.getInstance().onDestroy();
                    SdkLifeCycle.stopProgress();
                }
            });

        }

        @Keep
        @JavascriptInterface
        public void authFailed(int code, final String error) {
            // Only shows the message; the dialog stays open and no callback is made.
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    CHToast.show(PluginApplication.getContext(), error);
                }
            });
        }

        @Keep
        @JavascriptInterface
        public void authSuccess(int is_adult) {
            // Records the result without closing; the dialog closes only when the page later calls
            // close. is_adult 1 stores isUnderAge 2, and any other value stores 1.
            LogUtil.d(TAG, "authSuccess", is_adult);
            authSuccess = true;
            LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
            loginAuthData.authState = true;
            loginAuthData.isUnderAge = is_adult == 1 ? 2 : 1;
        }

        @Keep
        @JavascriptInterface
        public void toast(final String msg) {
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    CHToast.show(PluginApplication.getContext(), msg);
                }
            });

        }

        @Keep
        @JavascriptInterface
        public void openByBrowser(final String url) {
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    CHWebView.openPageByDefault(PluginApplication.getContext(), url);
                }
            });
        }

        @Keep
        @JavascriptInterface
        public String getSdkVersion() {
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
            // Returns the stored password only while the current page's host equals the
            // act_identy_url host. Otherwise, or when no stored user matches the session name, it
            // returns null.
            if (!isAuthPage())
                return null;
            String name = GameParams.getInstance().getUserName();
            UserInfo userInfo = UserDBHelper.getUser(PluginApplication.getContext(), name);
            if (userInfo != null) {
                return userInfo.passwd;
            }
            return null;
        }

        @Keep
        @JavascriptInterface
        public String getAutoToken() {
            // Same host check and user lookup as getPwd, returning the stored autoToken instead.
            if (!isAuthPage())
                return null;
            String name = GameParams.getInstance().getUserName();
            UserInfo userInfo = UserDBHelper.getUser(PluginApplication.getContext(), name);
            if (userInfo != null) {
                return userInfo.autoToken;
            }
            return null;
        }

    }

    class WebAction implements WebActionInterface {

        @Override
        public void onDismiss() {
        }

        @Override
        public boolean urlClose() {
            onCloseClick();
            return true;
        }

        @Override
        public Params getPostParams() {
            return null;
        }

        @Override
        public boolean overrideUrlLoading(WebView webView, String url) {
            return false;
        }
    }
}
