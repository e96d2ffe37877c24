/*
 * Dialog that shows a push link in an in-SDK web view. initDialog reports the show, sets the close
 * button from closeType, builds the web view with a JavaScript bridge and a URL-close handler, and
 * then loads the link with session and device parameters. The bridge lets the page close the
 * dialog, end the SDK session, show toasts and open the system browser. It also lets the page read
 * SDK, device and account values, including the stored password and auto token. Bridge calls that
 * touch the UI are posted to the UI handler, because JavaScript calls do not arrive on the main
 * thread. dismiss also destroys the web view.
 */
package com.weldeno.moduel.push.control;

import android.app.Activity;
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
import com.weldeno.moduel.floatball.view.FloatPushData;
import com.weldeno.moduel.floatball.view.WebCloseImgView;
import com.weldeno.moduel.floatview.Stat;
import com.weldeno.moduel.floatview.TitleViewAction;
import com.weldeno.moduel.init.UserDBHelper;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.moduel.web.WebActionInterface;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;

/**
 * 推送 内部直接弹出 sdk内部网页
 */

public class WebPushDialog extends BaseAlertDialog {
    String TAG = "WebPushDialog";
    private CHWebView webView;
    private ViewGroup viewContainer;
    FloatPushData data;
    private View viewClose;

    public WebPushDialog(Activity activity, FloatPushData pushData) {
        super(activity);
        this.data = pushData;
    }

    @Override
    public int getLayoutId() {
        // Picks the landscape layout when the SDK runs in landscape.
        return RR.layout.get(SdkParams.getInstance().isLandscape() ? "ch_dialog_push_web_l" : "ch_dialog_push_web");
    }

    @Override
    protected void initDialog() {
        // The show is reported before any view is set up.
        Stat.pushShowEvent(data.logId);
        viewClose = findViewById(RR.id.get("img_close"));
        // closeType 3 hides the button, so the page can only close through the bridge's close or
        // exit, or through a URL close. All other values show it.
        if (data.closeType == 3) {
            viewClose.setVisibility(View.GONE);
        } else {
            viewClose.setVisibility(View.VISIBLE);
        }

        viewClose.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                dismiss();

                // closeType 2 loads the close-button image after dismissing and reports stat
                // "1.1"; all other close types report a reach-close instead.
                if (data.closeType == 2) {//关闭后再加载关闭按钮对应的图片
                    WebCloseImgView.loadImage(data);
                    Stat.pushStatEvent(data.logId, "1.1");
                } else {
                    //把关闭事件上报
                    Stat.reachClose(data.logId);
                }
            }
        });
        //webview容器
        viewContainer = (ViewGroup) findViewById(RR.id.ch_float_web_container);
        // The web view must exist before setUrl, because getWebUrl loads into it.
        addWebView();
        setUrl();
    }

    private void setUrl() {
        Params params = new Params();
        String url = data.link;
        params.setUrl(url);
        params.setTokenID();
        //没有登录信息时使用认证信息
        String userId = GameParams.getInstance().getUserId();
        // For user id, user name and token, the auth value is added as an explicit key only when
        // the logged-in value is empty; otherwise no key is set here.
        if (TextUtils.isEmpty(userId)) {
            userId = (String) GameParams.getInstance().getProperty("userId_auth");
            params.setKV("ui", userId);
        }
        String userName = GameParams.getInstance().getUserName();
        if (TextUtils.isEmpty(userName)) {
            userName = (String) GameParams.getInstance().getProperty("userName_auth");
            params.setKV("un", userName);
        }
        String token = (String) GameParams.getInstance().getProperty("token");
        if (TextUtils.isEmpty(token)) {
            token = (String) GameParams.getInstance().getProperty("token_auth");
            params.setKV("t", token);
        }
        params.setDeviceNo();
        params.setKV("scene", 1);
        params.setServerId();
        HttpClient.getWebUrl(webView, params);
    }

    /**
     * Empty override, so the back action does nothing in this dialog.
     */
    @Override
    protected void handleBackAction() {

    }

    private void addWebView() {
        webView = new CHWebView(activity);

        //注入js对象
        webView.addJavascriptInterface(new JSInterface(), "JsInterface");

        // Title, progress and back-navigation callbacks are ignored.
        webView.setTitleViewAction(new TitleViewAction() {
            @Override
            public void setTitle(String strTitle) {

            }

            @Override
            public void setProgress(int progress, String url) {

            }

            @Override
            public void canGoBack(boolean bcango) {

            }
        });

        // One WebAction serves as both the URL-close action and the action interface.
        WebAction webAction = new WebAction();
        webView.setUrlCloseAction(webAction);

        webView.setActionInterface(webAction);

        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        RelativeLayout.LayoutParams webViewParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
        viewContainer.addView(webView, webViewParams);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        LogUtil.d(TAG, "dismiss");
        // The web view is destroyed only after the dialog itself is dismissed.
        if (webView != null) {
            webView.onDestroy();
        }
    }

    class JSInterface {

        @JavascriptInterface
        @Keep
        public void close() {
            LogUtil.d(TAG, "close");
            // Bridge calls arrive off the main thread, so dismiss is posted to the UI handler.
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });

        }

        @JavascriptInterface
        @Keep
        public void exit() {
            LogUtil.d(TAG, "close");
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    // After closing, exit also ends the SDK lifecycle and stops any progress
                    // display.
                    SdkLifeCycle.getInstance().onDestroy();
                    SdkLifeCycle.stopProgress();
                }
            });

        }

        @JavascriptInterface
        @Keep
        public void toast(final String msg) {
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    CHToast.show(PluginApplication.getContext(), msg);
                }
            });
        }

        @JavascriptInterface
        @Keep
        public void openByBrowser(final String url) {
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    CHWebView.openPageByDefault(PluginApplication.getContext(), url);
                }
            });
        }


        @JavascriptInterface
        @Keep
        public String getSdkVersion() {
            // Plugin version returned as a string.
            return String.valueOf(SdkParams.getInstance().getPluginVersion());
        }

        @JavascriptInterface
        @Keep
        public String getAppKey() {
            return SdkParams.getInstance().getAppKey();
        }

        @JavascriptInterface
        @Keep
        public int getOrientation() {
            return SdkParams.getInstance().getOrientation();
        }

        @JavascriptInterface
        @Keep
        public int getAppId() {
            return SdkParams.getInstance().getAppId();
        }

        @JavascriptInterface
        @Keep
        public String getDeviceNo() {
            return SdkParams.getInstance().getDeviceNo();
        }

        @JavascriptInterface
        @Keep
        public String getToken() {
            return (String) GameParams.getInstance().getProperty("token");
        }

        @JavascriptInterface
        @Keep
        public String getUserId() {
            return GameParams.getInstance().getUserId();
        }

        @JavascriptInterface
        @Keep
        public String getUserName() {
            return GameParams.getInstance().getUserName();
        }

        @JavascriptInterface
        @Keep
        public String getPwd() {
            // Looks up the stored record for the current user name and returns its password, or
            // null when there is no record.
            String userName = GameParams.getInstance().getUserName();
            UserInfo userInfo = UserDBHelper.getUser(PluginApplication.getContext(), userName);
            if (userInfo != null) {
                return userInfo.passwd;
            } else {
                return null;
            }
        }

        @JavascriptInterface
        @Keep
        public String getAutoToken() {
            String userName = GameParams.getInstance().getUserName();
            // Same lookup as getPwd, returning the stored auto token.
            UserInfo userInfo = UserDBHelper.getUser(PluginApplication.getContext(), userName);
            if (userInfo != null) {
                return userInfo.autoToken;
            } else {
                return null;
            }
        }
    }

    class WebAction implements WebActionInterface {
        @Override
        public boolean urlClose() {
            // Posts the dismiss to the UI handler and returns true to report the close as handled.
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
            return true;
        }

        @Override
        public boolean overrideUrlLoading(WebView webView, String str) {
            // Returns false for every URL.
            return false;
        }

        @Override
        public void onDismiss() {

        }

        @Override
        public Params getPostParams() {
            // No POST parameters are supplied.
            return null;
        }
    }
}
