package com.weldeno.moduel.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.weldeno.moduel.floatview.TitleViewAction;
import com.weldeno.moduel.web.UrlCloseAction;
import com.weldeno.moduel.web.WebActionInterface;
import com.weldeno.moduel.web.WebConsts;
import com.weldeno.moduel.web.js.CompletionHandler;
import com.weldeno.utils.LogUtil;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

public class CHWebView
extends WebView {
    private static final String TAG = "CHWebView";
    private static final String BRIDGE_NAME = "_dsbridge";
    private static final String KEY_DATA = "data";
    private static final String KEY_CALLBACK = "_dscbstub";
    private static final Pattern CALLBACK_NAME = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*");
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> javascriptObjects = new ConcurrentHashMap<String, Object>();
    private TitleViewAction titleViewAction;
    private UrlCloseAction urlCloseAction;
    private WebActionInterface actionInterface;
    private OnScrollChangedCallback onScrollChangedCallback;
    private boolean clearHistory;
    private String lastErrorUrl;
    private volatile boolean destroyed;

    public CHWebView(Context context) {
        super(context);
        this.init();
    }

    @SuppressLint(value={"SetJavaScriptEnabled"})
    private void init() {
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setTextZoom(100);
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(2);
        }
        this.setWebViewClient(new CHWebViewClient());
        this.setWebChromeClient(new CHWebChromeClient());
    }

    public void setTitleViewAction(TitleViewAction action) {
        this.titleViewAction = action;
    }

    public void setUrlCloseAction(UrlCloseAction action) {
        this.urlCloseAction = action;
    }

    public void setActionInterface(WebActionInterface action) {
        this.actionInterface = action;
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        this.onScrollChangedCallback = callback;
    }

    public void setClearHistory(boolean clear) {
        this.clearHistory = clear;
    }

    public boolean handleGoBack() {
        if (this.canGoBack()) {
            this.goBack();
            return true;
        }
        return false;
    }

    public boolean isCurrentErrorPage() {
        return WebConsts.URL_ERROR.equals(this.getUrl());
    }

    public String getLastErrorUrl() {
        return this.lastErrorUrl;
    }

    @SuppressLint(value={"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptObject(Object object, String namespace) {
        if (object == null) {
            return;
        }
        if (this.javascriptObjects.isEmpty()) {
            this.addJavascriptInterface(new JsBridge(), BRIDGE_NAME);
        }
        this.javascriptObjects.put(namespace == null ? "" : namespace, object);
    }

    public void onDestroy() {
        if (this.destroyed) {
            return;
        }
        this.destroyed = true;
        LogUtil.d(TAG, "onDestroy");
        this.mainHandler.removeCallbacksAndMessages(null);
        try {
            this.stopLoading();
            ViewParent parent = this.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(this);
            }
            this.removeJavascriptInterface(BRIDGE_NAME);
            this.javascriptObjects.clear();
            this.titleViewAction = null;
            this.urlCloseAction = null;
            this.actionInterface = null;
            this.onScrollChangedCallback = null;
            this.destroy();
        }
        catch (Exception e) {
            LogUtil.e(e, TAG, "onDestroy");
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.onScrollChangedCallback != null) {
            this.onScrollChangedCallback.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public static void openPageByDefault(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, 1) : new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.addFlags(0x10000000);
            context.startActivity(intent);
        }
        catch (Exception e) {
            LogUtil.e(e, TAG, "openPageByDefault", url);
        }
    }

    private boolean handleUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        LogUtil.d(TAG, "handleUrl", url);
        if (url.startsWith("https://passport-sdk.vendor.example/sdk/closeWindow")) {
            if (this.actionInterface != null && this.actionInterface.urlClose()) {
                return true;
            }
            if (this.urlCloseAction != null) {
                this.urlCloseAction.urlClose();
            }
            return true;
        }
        if (this.actionInterface != null && this.actionInterface.overrideUrlLoading(this, url)) {
            return true;
        }
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null) {
            return false;
        }
        if ("http".equals(scheme = scheme.toLowerCase()) || "https".equals(scheme) || "file".equals(scheme) || "about".equals(scheme) || KEY_DATA.equals(scheme) || "javascript".equals(scheme)) {
            return false;
        }
        CHWebView.openPageByDefault(this.getContext(), url);
        return true;
    }

    private void reportCanGoBack() {
        if (this.titleViewAction != null) {
            this.titleViewAction.canGoBack(this.canGoBack());
        }
    }

    private String dispatch(String methodName, String argStr) {
        JSONObject result = new JSONObject();
        try {
            Method method;
            Object target;
            result.put("code", -1);
            if (TextUtils.isEmpty(methodName)) {
                result.put(KEY_DATA, "empty method");
                return result.toString();
            }
            String namespace = "";
            String name = methodName;
            int dot = methodName.lastIndexOf(46);
            if (dot >= 0) {
                namespace = methodName.substring(0, dot);
                name = methodName.substring(dot + 1);
            }
            if ((target = this.javascriptObjects.get(namespace)) == null) {
                LogUtil.e(TAG, "js call, no object for namespace", methodName);
                result.put(KEY_DATA, "no object for " + methodName);
                return result.toString();
            }
            boolean hasData = false;
            Object data = null;
            String callbackName = null;
            if (!TextUtils.isEmpty(argStr)) {
                String cb;
                JSONObject args = new JSONObject(argStr);
                if (args.has(KEY_DATA)) {
                    hasData = true;
                    data = args.get(KEY_DATA);
                    if (data == JSONObject.NULL) {
                        data = null;
                    }
                }
                if (!TextUtils.isEmpty(cb = args.optString(KEY_CALLBACK, "")) && CALLBACK_NAME.matcher(cb).matches()) {
                    callbackName = cb;
                }
            }
            if ((method = CHWebView.findMethod(target.getClass(), name, hasData, callbackName != null)) == null) {
                LogUtil.e(TAG, "js call, method not found", methodName);
                result.put(KEY_DATA, "method not found: " + methodName);
                return result.toString();
            }
            Object ret = method.invoke(target, this.buildParams(method, data, callbackName));
            result.put("code", 0);
            if (ret != null) {
                result.put(KEY_DATA, JSONObject.wrap(ret));
            }
        }
        catch (InvocationTargetException e) {
            LogUtil.e(e.getCause() != null ? e.getCause() : e, TAG, "js call", methodName);
        }
        catch (Exception e) {
            LogUtil.e(e, TAG, "js call", methodName);
        }
        return result.toString();
    }

    private static Method findMethod(Class<?> clazz, String name, boolean hasData, boolean hasCallback) {
        Method best = null;
        int bestScore = -1;
        for (Method method : clazz.getMethods()) {
            if (!method.getName().equals(name) || !method.isAnnotationPresent(JavascriptInterface.class)) continue;
            int valueCount = 0;
            int handlerCount = 0;
            for (Class<?> type : method.getParameterTypes()) {
                if (CompletionHandler.class.isAssignableFrom(type)) {
                    ++handlerCount;
                    continue;
                }
                ++valueCount;
            }
            if (valueCount > 1 || handlerCount > 1) continue;
            int score = 0;
            if (handlerCount == 1 == hasCallback) {
                score += 2;
            }
            if (valueCount == 1 == hasData) {
                ++score;
            }
            if (score <= bestScore) continue;
            bestScore = score;
            best = method;
        }
        return best;
    }

    private Object[] buildParams(Method method, Object data, String callbackName) {
        Class<?>[] types = method.getParameterTypes();
        Object[] params = new Object[types.length];
        for (int i = 0; i < types.length; ++i) {
            params[i] = CompletionHandler.class.isAssignableFrom(types[i]) ? new JsCompletionHandler(callbackName) : CHWebView.convert(data, types[i]);
        }
        return params;
    }

    private static Object convert(Object data, Class<?> type) {
        if (type == String.class) {
            return data == null ? null : String.valueOf(data);
        }
        if (type == Integer.TYPE || type == Integer.class) {
            return data instanceof Number ? ((Number)data).intValue() : CHWebView.parseNumber(data).intValue();
        }
        if (type == Long.TYPE || type == Long.class) {
            return data instanceof Number ? ((Number)data).longValue() : CHWebView.parseNumber(data).longValue();
        }
        if (type == Double.TYPE || type == Double.class) {
            return data instanceof Number ? ((Number)data).doubleValue() : CHWebView.parseNumber(data).doubleValue();
        }
        if (type == Boolean.TYPE || type == Boolean.class) {
            return data instanceof Boolean ? data : Boolean.valueOf(String.valueOf(data));
        }
        return data;
    }

    private static Double parseNumber(Object data) {
        try {
            return Double.valueOf(String.valueOf(data));
        }
        catch (Exception e) {
            return 0.0;
        }
    }

    private static String toJsValue(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        if (value instanceof JSONObject || value instanceof JSONArray) {
            return value.toString();
        }
        return JSONObject.quote(String.valueOf(value));
    }

    private void evaluateOnMainThread(final String script) {
        this.mainHandler.post(new Runnable(){

            @Override
            public void run() {
                if (CHWebView.this.destroyed) {
                    return;
                }
                CHWebView.this.evaluateJavascript(script, null);
            }
        });
    }

    private class CHWebViewClient
    extends WebViewClient {
        private CHWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return CHWebView.this.handleUrl(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtil.d(CHWebView.TAG, "onPageStarted", url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtil.d(CHWebView.TAG, "onPageFinished", url);
            if (CHWebView.this.clearHistory) {
                CHWebView.this.clearHistory = false;
                view.clearHistory();
            }
            CHWebView.this.reportCanGoBack();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            CHWebView.this.reportCanGoBack();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtil.e(CHWebView.TAG, "onReceivedError", errorCode, description, failingUrl);
            if (TextUtils.isEmpty(failingUrl) || failingUrl.equals(WebConsts.URL_ERROR)) {
                return;
            }
            CHWebView.this.lastErrorUrl = failingUrl;
            String errorFile = WebConsts.URL_ERROR.substring("file://".length());
            if (new File(errorFile).exists()) {
                view.loadUrl(WebConsts.URL_ERROR);
            }
        }
    }

    private class CHWebChromeClient
    extends WebChromeClient {
        private CHWebChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (CHWebView.this.titleViewAction != null) {
                CHWebView.this.titleViewAction.setProgress(newProgress, view.getUrl());
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (CHWebView.this.titleViewAction != null) {
                CHWebView.this.titleViewAction.setTitle(title);
            }
        }
    }

    public static interface OnScrollChangedCallback {
        public void onScrollChanged(int var1, int var2, int var3, int var4);
    }

    private class JsBridge {
        private JsBridge() {
        }

        @JavascriptInterface
        @Keep
        public String call(String methodName, String argStr) {
            return CHWebView.this.dispatch(methodName, argStr);
        }
    }

    private class JsCompletionHandler
    implements CompletionHandler<Object> {
        private final String callbackName;

        JsCompletionHandler(String callbackName) {
            this.callbackName = callbackName;
        }

        @Override
        public void complete() {
            this.send(null, false, true);
        }

        @Override
        public void complete(Object param) {
            this.send(param, true, true);
        }

        @Override
        public void setProgressData(Object param) {
            this.send(param, true, false);
        }

        private void send(Object value, boolean withValue, boolean finish) {
            if (this.callbackName == null) {
                return;
            }
            StringBuilder script = new StringBuilder();
            if (withValue) {
                script.append("try{window.").append(this.callbackName).append("(").append(CHWebView.toJsValue(value)).append(");}catch(e){console.error(e);}");
            }
            if (finish) {
                script.append("delete window.").append(this.callbackName).append(";");
            }
            CHWebView.this.evaluateOnMainThread(script.toString());
        }
    }
}
