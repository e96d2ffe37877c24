/*
 * Owns one CHWebView placed in the host's container, and routes loading, navigation and callbacks
 * between the page, the host dialog and the optional title view. The constructor builds the web
 * view right away. It registers the JavaScript bridges, a title and progress relay, and a close
 * action that dismisses the host. openUrl with an entry decides whether to skip the load or wipe
 * the old page, then loads by plain GET or hands the parameters to HttpClient by method. Every
 * accepted load flags the history for clearing. Back and refresh clicks from the title view are
 * answered here. onDestroy detaches and destroys the view, then notifies the action interface.
 */
package com.weldeno.moduel.floatview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.http.WebParams;
import com.weldeno.internal.GameParams;
import com.weldeno.moduel.floatball.control.FloatBallHelper;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.moduel.web.JSInterface;
import com.weldeno.moduel.web.UrlCloseAction;
import com.weldeno.moduel.web.WebActionInterface;
import com.weldeno.moduel.web.js.JsCallNative;
import com.weldeno.ui.widget.RefreshLayout;
import com.weldeno.ui.widget.TitleView;
import com.weldeno.utils.LogUtil;

public class WebViewMgr implements TitleView.EventListener {
    static final String TAG = "WebViewMgr";
    private WebViewInterface webViewInterface;
    private ViewGroup parentContainer;
    private Context context;
    private CHWebView webView;
    private TitleViewAction titleViewAction;
    private RefreshLayout swipeRefreshLayout;

    private FloatConfigure.TypeLinkEntry lastEntry;

    private WebActionInterface actionInterface;

    /**
     * Context and container are read from the host here, so the host must already return a usable
     * container.
     */
    public WebViewMgr(WebViewInterface webViewInterface, TitleViewAction titleViewAction) {
        this.context = webViewInterface.getContext();
        this.webViewInterface = webViewInterface;
        this.titleViewAction = titleViewAction;
        addWebView();
    }

    public CHWebView getCHWebView() {
        return webView;
    }

    public Context getContext() {
        return webViewInterface.getContext();
    }

    /**
     * 是否还未加载过链接
     */
    public boolean emptyUrl() {
        // lastEntry is set only by openUrl(entry, params), after its early returns. Loads made
        // through the other overloads leave this true.
        return lastEntry == null;
    }

    public void reshow() {
        webViewInterface.reshow();
    }

    public void hide() {
        webViewInterface.hideDialog();
    }

    public void dismiss() {
        webViewInterface.dismissDialog();
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    public void openUrl(FloatConfigure.TypeLinkEntry entry, Params params) {
        // Nothing happens for a missing link, before the view exists, or when the view already
        // shows exactly this link. Reopening the same entry therefore keeps the page and its
        // history.
        if (entry == null || TextUtils.isEmpty(entry.linkUrl)) {
            return;
        }

        if (webView == null) {
            return;
        }

        if (entry.linkUrl.equals(webView.getUrl())) {
            return;
        }

        // A shown page is wiped only if its URL does not contain the target: the link URL for GET,
        // the params URL otherwise. For example, with the current URL a/b?x=1 and link a/b, the
        // old content stays until the new page draws.
        if (!TextUtils.isEmpty(webView.getUrl())) { //不为空, 清空html数据
            boolean clear = false;
            if (params == null) { //get方法
                if (!webView.getUrl().contains(entry.linkUrl)) {
                    clear = true;
                }
            } else {
                if (!webView.getUrl().contains(params.getUrl())) {
                    clear = true;
                }
            }
            if (clear) {
                webView.stopLoading();
                webView.removeAllViews();
                webView.clearView();
            }
        }

        // The entry is recorded before the load starts, which enables refreshClick.
        lastEntry = entry;
        if (titleViewAction != null) {
            titleViewAction.setTitle("");
            titleViewAction.setProgress(100, null);
        }
        webView.setClearHistory(true); //每次加载, 都将历史清空

        // Null params means a plain loadUrl of the link. Otherwise the entry's method decides how
        // the parameters are sent.
        if (params == null) {
            //get请求
            openUrl(entry.linkUrl);
        } else {
            openUrl(params, entry.method);
        }
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public void openUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * 强制回到UI线程加载界面
     * @param url
     */
    public void openUrlInMainThread(final String url) {
        // post queues the load on the view's thread, so this can be called from other threads.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    public void openUrl(Params params, String method) {
        // The comparison is case-sensitive. Only lowercase get or post go through HttpClient. Any
        // other value, including null, loads the params URL with loadUrl.
        if ("get".equals(method)) {
            HttpClient.getWebUrl(webView, params);
        } else if ("post".equals(method)) {
            HttpClient.postWebUrl(webView, params);
        } else {
            openUrl(params.getUrl());
        }
    }

    /**
     * 加载url时, 需要携带预先存在的参数
     *
     * @param url
     */
    public void openUrlByGetWithParams(String url) {
        String currentUrl = webView.getUrl();
        LogUtil.d(TAG, "openUrlByGetWithParams", url, currentUrl);
        // The current page is wiped only when its URL lacks the target. History is cleared
        // whenever a page was showing. lastEntry is not updated here.
        if (!TextUtils.isEmpty(currentUrl)) {
            if (!currentUrl.contains(url)) {
                webView.stopLoading();
                webView.removeAllViews();
                webView.clearView();
            }
        }
        if (!TextUtils.isEmpty(currentUrl)) { //不为空, 清空历史
            webView.setClearHistory(true);
        }
        HttpClient.getWebUrl(webView, new WebParams(url));
    }

    public void setActionInterface(WebActionInterface action) {
        actionInterface = action;
        // Relies on the web view created in the constructor.
        webView.setActionInterface(action);
    }

    public void onDestroy() {
        // The view is hidden, detached and destroyed, in that order. onDismiss runs even when
        // there is no web view.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            if (parentContainer != null) {
                parentContainer.removeView(webView);
            }
            webView.onDestroy();
        }
        if (actionInterface != null) {
            actionInterface.onDismiss();
        }
    }

    private void addWebView() {
        parentContainer = webViewInterface.getWebViewContainer();
        // Index 0 places the full-size web view beneath the container's other children.
        parentContainer.addView(getWebView(), 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean backClick() {
        // The title view gets handleGoBack's result, which reports whether the web view handled
        // the back step.
        return webView.handleGoBack();
    }

    @Override
    public boolean refreshClick() {
        // Returns false when nothing is loaded or no entry was opened through openUrl(entry,
        // params). An error page reloads its failing URL instead of reloading the error content.
        if (TextUtils.isEmpty(webView.getUrl())) {
            return false;
        }
        if (emptyUrl()) {
            return false;
        }
        if (webView.isCurrentErrorPage()) {
            webView.loadUrl(webView.getLastErrorUrl());
        } else {
            webView.reload(); //刷新不清空历史
        }
        return true;
    }

    public void setFloatBallRedState(int state) {
        // The badge state is stored in GameParams and pushed to the float ball view.
        GameParams.getInstance().setFloatBallRedState(state);
        FloatBallHelper.getInstance().setFloatViewRed(state);
    }

    public void setSystemMsgRedState(int state) {
        if (webViewInterface != null) {
            webViewInterface.setSystemMsgRedState(state);
        }
    }

    /**
     * @return new webView
     */
    private View getWebView() {
        // Replaces the field with a new view on each call. Only addWebView calls it, once, from
        // the constructor.
        webView = new CHWebView(context);
        JSInterface jsInterface = new JSInterface(webView, this);
        // Pages can reach this bridge by the name JSInterface. JsCallNative is added with a null
        // name.
        webView.addJavascriptInterface(jsInterface, "JSInterface");
        webView.addJavascriptObject(new JsCallNative(webView, this), null);
        webView.setTitleViewAction(new TitleViewAction() {
            @Override
            public void setTitle(String strTitle) {
                // Empty titles and URL-like titles are dropped, so the header keeps its previous
                // text when a page's title is just an address.
                if (TextUtils.isEmpty(strTitle)) {
                    return;
                }
                if (!isUrl(strTitle) && titleViewAction != null) {
                    titleViewAction.setTitle(strTitle);
                }
            }

            private boolean isUrl(String title) {
                if (title.contains(".com") || title.contains(".cn") || title.contains("www.")
                        || title.contains("wap.") || title.contains("vendor.")
                        || title.contains("http") || title.contains("https")) {
                    return true;
                }
                return false;
            }

            @Override
            public void setProgress(int percent, String url) {
                // Progress goes to the title view and also to the host, and each receiver is
                // skipped when it is null.
                if (titleViewAction != null) {
                    titleViewAction.setProgress(percent, url);
                }
                if (webViewInterface != null) {
                    webViewInterface.setProgress(percent, url);
                }
            }

            @Override
            public void canGoBack(boolean can) {
                if (titleViewAction != null) {
                    titleViewAction.canGoBack(can);
                }
            }
        });
        webView.setUrlCloseAction(new UrlCloseAction() {
            @Override
            public boolean urlClose() {
                // A close triggered by the page dismisses the host dialog and returns true to
                // report it as handled.
                webViewInterface.dismissDialog();
                return true;
            }
        });
        return webView;
    }
}
