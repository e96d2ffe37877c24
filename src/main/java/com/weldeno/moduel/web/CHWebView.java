/*
 * Hosts web pages inside the SDK and routes what they do to the callbacks set on it. Each
 * navigation goes through handleUrl, which may close the window, let the action interface take the
 * url, or open a non-web scheme outside. Load errors swap in the local error page, and progress,
 * title and back state go to the TitleViewAction. A page call to window._dsbridge.call arrives on
 * the WebView's background bridge thread and goes through dispatch, which finds the object by
 * namespace, picks a method with findMethod and fills its arguments with buildParams. Later
 * answers come back as script posted to the main thread, and onDestroy tears everything down once.
 */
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

/**
 * The SDK's WebView: handles the close-window url and non-web schemes, shows the local error page
 * on load errors, reports title/progress/back state, and carries a DSBridge-style JS bridge
 * (window._dsbridge.call) to the objects added with addJavascriptObject().
 */
public class CHWebView extends WebView {
    private static final String TAG = "CHWebView";
    /**
     * Name the bridge is registered and later removed under, so the page reaches it as
     * window._dsbridge.
     */
    private static final String BRIDGE_NAME = "_dsbridge";
    private static final String KEY_DATA = "data";
    /**
     * Key in argStr that holds the name of the page's callback function.
     */
    private static final String KEY_CALLBACK = "_dscbstub";
    /** Callback names come from the page and go into script, so only plain JS identifiers pass. */
    private static final Pattern CALLBACK_NAME = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*");
    /**
     * Scripts answering the page are posted here, because bridge calls come in on a background
     * thread while WebView methods must run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by namespace, with "" for objects added without one; concurrent because dispatch reads
     * it on the bridge thread while the UI thread adds to it or clears it. Adding a second object
     * under the same namespace replaces the first.
     */
    private final Map<String, Object> javascriptObjects = new ConcurrentHashMap<String, Object>();
    private TitleViewAction titleViewAction;
    private UrlCloseAction urlCloseAction;
    private WebActionInterface actionInterface;
    private OnScrollChangedCallback onScrollChangedCallback;
    /**
     * One-shot flag: onPageFinished reads it and resets it to false.
     */
    private boolean clearHistory;
    /**
     * Set only in onReceivedError and never cleared, so it still holds the old url after later
     * pages load fine.
     */
    private String lastErrorUrl;
    /**
     * Set once by onDestroy; it makes a second onDestroy do nothing and stops scripts already
     * posted from running on the destroyed view.
     */
    private volatile boolean destroyed;

    public CHWebView(Context context) {
        super(context);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        // Fixes text zoom at 100% so the system font size does not rescale page text.
        settings.setTextZoom(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page still load some insecure http subresources instead of having them
            // blocked.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Both clients are inner classes, so they read this view's callbacks and flags directly.
        setWebViewClient(new CHWebViewClient());
        setWebChromeClient(new CHWebChromeClient());
    }

    public void setTitleViewAction(TitleViewAction action) {
        titleViewAction = action;
    }

    public void setUrlCloseAction(UrlCloseAction action) {
        urlCloseAction = action;
    }

    public void setActionInterface(WebActionInterface action) {
        actionInterface = action;
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        onScrollChangedCallback = callback;
    }

    /**
     * When set, the history is cleared once the next page has finished loading.
     */
    public void setClearHistory(boolean clear) {
        clearHistory = clear;
    }

    public boolean handleGoBack() {
        // Returns true only when it stepped back in history; false tells the caller that nothing
        // was done.
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    public boolean isCurrentErrorPage() {
        // Compares with the local error page url, the one onReceivedError loads in place of a
        // failed page.
        return WebConsts.URL_ERROR.equals(getUrl());
    }

    public String getLastErrorUrl() {
        return lastErrorUrl;
    }

    /**
     * Makes the object's @JavascriptInterface methods callable from the page as "namespace.method"
     * (or just "method" for a null namespace). The bridge itself is added with the first object.
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptObject(Object object, String namespace) {
        if (object == null) {
            return;
        }
        // The bridge is registered only when the first object arrives; later objects share it.
        if (javascriptObjects.isEmpty()) {
            addJavascriptInterface(new JsBridge(), BRIDGE_NAME);
        }
        // A null namespace is stored under "", which is where dispatch looks for method names
        // without a dot.
        javascriptObjects.put(namespace == null ? "" : namespace, object);
    }

    public void onDestroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        LogUtil.d(TAG, "onDestroy");
        // Drops answers still queued for the page; the destroyed flag covers any that the bridge
        // thread posts afterwards.
        mainHandler.removeCallbacksAndMessages(null);
        try {
            stopLoading();
            // The view is taken out of its parent before destroy() is called.
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this);
            }
            removeJavascriptInterface(BRIDGE_NAME);
            javascriptObjects.clear();
            // Clearing the callbacks stops the view from keeping the objects behind them
            // reachable.
            titleViewAction = null;
            urlCloseAction = null;
            actionInterface = null;
            onScrollChangedCallback = null;
            destroy();
        } catch (Exception e) {
            LogUtil.e(e, TAG, "onDestroy");
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedCallback != null) {
            onScrollChangedCallback.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Opens the url outside the SDK (browser or another app); "intent:" urls are parsed as intents.
     */
    public static void openPageByDefault(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // An "intent:" url is parsed with Intent.parseUri; any other url becomes a VIEW intent
            // on the parsed Uri, so "tel:123" opens whatever handles phone numbers.
            Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME) : new Intent("android.intent.action.VIEW", Uri.parse(url));
            if (url.startsWith("intent:")) {
                // The browsable category and the cleared component and selector limit a parsed
                // intent to activities that accept links, not a component named inside the url.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }
            }
            // NEW_TASK is needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures such as no matching activity or a malformed intent url are logged and
            // dropped.
            LogUtil.e(e, TAG, "openPageByDefault", url);
        }
    }

    /**
     * Returns true when the url was taken care of here: the close-window url, a url the action
     * interface takes, or a non-web scheme handed to openPageByDefault().
     */
    private boolean handleUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        LogUtil.d(TAG, "handleUrl", url);
        // Prefix match, so the close url still counts with a query string after it.
        if (url.startsWith("https://passport-sdk.vendor.example/sdk/closeWindow")) {
            // The action interface decides first; whatever it returns, true is returned, so the
            // WebView never loads the close url.
            if (actionInterface != null && actionInterface.urlClose()) {
                return true;
            }
            if (urlCloseAction != null) {
                urlCloseAction.urlClose();
            }
            return true;
        }
        // The action interface may take any other url before the scheme is checked.
        if (actionInterface != null && actionInterface.overrideUrlLoading(this, url)) {
            return true;
        }
        String scheme = Uri.parse(url).getScheme();
        // A url without a scheme is left for the WebView to load.
        if (scheme == null) {
            return false;
        }
        scheme = scheme.toLowerCase();
        // The WebView loads these schemes itself; any other one, such as "mailto:" or "intent:",
        // is opened outside and the WebView does not navigate.
        if ("http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme) || "about".equals(scheme) || "data".equals(scheme) || "javascript".equals(scheme)) {
            return false;
        }
        openPageByDefault(getContext(), url);
        return true;
    }

    private void reportCanGoBack() {
        if (titleViewAction != null) {
            titleViewAction.canGoBack(canGoBack());
        }
    }

    /**
     * Runs a call from the page. argStr is {"data": arg, "_dscbstub": callbackName}; the answer is
     * {"code": 0, "data": return value}, or code -1 when the call could not be made.
     */
    private String dispatch(String methodName, String argStr) {
        JSONObject result = new JSONObject();
        try {
            // Preset to -1 so every early return and caught exception reports failure; only a
            // finished invoke sets 0.
            result.put("code", -1);
            if (TextUtils.isEmpty(methodName)) {
                result.put(KEY_DATA, "empty method");
                return result.toString();
            }
            String namespace = "";
            String name = methodName;
            // Everything before the last dot is the namespace: "user.info.get" gives namespace
            // "user.info" and method "get", and "get" gives namespace "".
            int dot = methodName.lastIndexOf('.');
            if (dot >= 0) {
                namespace = methodName.substring(0, dot);
                name = methodName.substring(dot + 1);
            }
            Object target = javascriptObjects.get(namespace);
            if (target == null) {
                LogUtil.e(TAG, "js call, no object for namespace", methodName);
                result.put(KEY_DATA, "no object for " + methodName);
                return result.toString();
            }
            // hasData tells a missing "data" key apart from an explicit null; both leave data
            // null, but only a present key favours a method taking one value.
            boolean hasData = false;
            Object data = null;
            String callbackName = null;
            if (!TextUtils.isEmpty(argStr)) {
                JSONObject args = new JSONObject(argStr);
                if (args.has(KEY_DATA)) {
                    hasData = true;
                    data = args.get(KEY_DATA);
                    // JSON null becomes Java null, so a String parameter receives null rather than
                    // "null".
                    if (data == JSONObject.NULL) {
                        data = null;
                    }
                }
                String cb = args.optString(KEY_CALLBACK, "");
                // The callback name is spliced into script later, so it is kept only if it is a
                // plain identifier: "cb_1" passes, while "a();b" is dropped and the method is
                // chosen as if no callback came.
                if (!TextUtils.isEmpty(cb) && CALLBACK_NAME.matcher(cb).matches()) {
                    callbackName = cb;
                }
            }
            Method method = findMethod(target.getClass(), name, hasData, callbackName != null);
            if (method == null) {
                LogUtil.e(TAG, "js call, method not found", methodName);
                result.put(KEY_DATA, "method not found: " + methodName);
                return result.toString();
            }
            // Runs on the bridge thread; the return value is the immediate answer, while a
            // CompletionHandler argument lets the method answer later.
            Object ret = method.invoke(target, buildParams(method, data, callbackName));
            result.put("code", 0);
            if (ret != null) {
                // wrap turns collections, maps and arrays into JSON; a null return leaves "data"
                // out of the answer.
                result.put(KEY_DATA, JSONObject.wrap(ret));
            }
        } catch (InvocationTargetException e) {
            // An exception thrown inside the called method is logged as its cause; the answer
            // keeps code -1.
            LogUtil.e(e.getCause() != null ? e.getCause() : e, TAG, "js call", methodName);
        } catch (Exception e) {
            LogUtil.e(e, TAG, "js call", methodName);
        }
        return result.toString();
    }

    /**
     * Picks the @JavascriptInterface method with this name that takes at most one value and at
     * most one CompletionHandler, preferring one whose handler matches the call's callback
     * (2 points) and then one whose value matches the call's data (1 point). The first of equal
     * scores wins.
     */
    private static Method findMethod(Class<?> clazz, String name, boolean hasData, boolean hasCallback) {
        Method best = null;
        int bestScore = -1;
        // getMethods lists public methods, inherited ones included; only those annotated with
        // @JavascriptInterface count.
        for (Method method : clazz.getMethods()) {
            if (!method.getName().equals(name) || !method.isAnnotationPresent(JavascriptInterface.class)) {
                continue;
            }
            int valueCount = 0;
            int handlerCount = 0;
            for (Class<?> type : method.getParameterTypes()) {
                if (CompletionHandler.class.isAssignableFrom(type)) {
                    ++handlerCount;
                } else {
                    ++valueCount;
                }
            }
            // A method with two value parameters or two handlers is never chosen.
            if (valueCount > 1 || handlerCount > 1) {
                continue;
            }
            int score = 0;
            // For a call with data and a callback, m(String, CompletionHandler) scores 3,
            // m(String) 1 and m() 0; with data only, m(String) scores 3 and m(String,
            // CompletionHandler) 1.
            if ((handlerCount == 1) == hasCallback) {
                score += 2;
            }
            if ((valueCount == 1) == hasData) {
                ++score;
            }
            // Any candidate is taken, even one scoring 0. getMethods returns methods in no set
            // order, so which of two tied overloads wins is not fixed.
            if (score > bestScore) {
                bestScore = score;
                best = method;
            }
        }
        return best;
    }

    private Object[] buildParams(Method method, Object data, String callbackName) {
        Class<?>[] types = method.getParameterTypes();
        Object[] params = new Object[types.length];
        for (int i = 0; i < types.length; ++i) {
            // Each handler parameter gets its own JsCompletionHandler, which does nothing when
            // callbackName is null; every other parameter gets the same data, converted to its
            // type.
            params[i] = CompletionHandler.class.isAssignableFrom(types[i]) ? new JsCompletionHandler(callbackName) : convert(data, types[i]);
        }
        return params;
    }

    /**
     * Converts the call's data to the parameter type; numbers that do not parse become 0.
     */
    private static Object convert(Object data, Class<?> type) {
        if (type == String.class) {
            // Any value becomes text, so 5 gives "5" and a JSONObject gives its JSON text.
            return data == null ? null : String.valueOf(data);
        }
        if (type == Integer.TYPE || type == Integer.class) {
            // A string that parses is converted, so "12" gives 12, while "abc" or null give 0;
            // intValue truncates, so 3.9 gives 3.
            return data instanceof Number ? ((Number) data).intValue() : parseNumber(data).intValue();
        }
        if (type == Long.TYPE || type == Long.class) {
            return data instanceof Number ? ((Number) data).longValue() : parseNumber(data).longValue();
        }
        if (type == Double.TYPE || type == Double.class) {
            return data instanceof Number ? ((Number) data).doubleValue() : parseNumber(data).doubleValue();
        }
        if (type == Boolean.TYPE || type == Boolean.class) {
            // Text becomes true only for "true" in any letter case; anything else, null included,
            // becomes false.
            return data instanceof Boolean ? data : Boolean.valueOf(String.valueOf(data));
        }
        // Other types get the data as it is, such as a JSONObject; if it does not fit the
        // parameter, invoke throws and dispatch reports code -1.
        return data;
    }

    private static Double parseNumber(Object data) {
        try {
            return Double.valueOf(String.valueOf(data));
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * The value written as a JS literal: numbers, booleans and JSON as they are, anything else as
     * a quoted string.
     */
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
        // quote adds the quotes and escapes quotes and backslashes, so He said "hi" is written as
        // "He said \"hi\"".
        return JSONObject.quote(String.valueOf(value));
    }

    private void evaluateOnMainThread(final String script) {
        // Called from the bridge thread; destroyed is checked when the script runs, not when it is
        // posted.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                evaluateJavascript(script, null);
            }
        });
    }

    private class CHWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from loading the url itself.
            return handleUrl(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtil.d(TAG, "onPageStarted", url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtil.d(TAG, "onPageFinished", url);
            // Clearing after the load finishes leaves the new page as the only history entry.
            if (clearHistory) {
                clearHistory = false;
                view.clearHistory();
            }
            // Back state is reported both here and on each history update, which also covers
            // navigation inside a page.
            reportCanGoBack();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            reportCanGoBack();
        }

        /**
         * Remembers the failing url and shows the local error page, if that file exists.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtil.e(TAG, "onReceivedError", errorCode, description, failingUrl);
            // Errors on the error page itself are skipped so a failing error page does not reload
            // itself in a loop.
            if (TextUtils.isEmpty(failingUrl) || failingUrl.equals(WebConsts.URL_ERROR)) {
                return;
            }
            lastErrorUrl = failingUrl;
            String errorFile = WebConsts.URL_ERROR.substring("file://".length());
            // When the file is missing, the WebView's own error display stays.
            if (new File(errorFile).exists()) {
                view.loadUrl(WebConsts.URL_ERROR);
            }
        }
    }

    private class CHWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (titleViewAction != null) {
                // The current url is sent along with each progress step.
                titleViewAction.setProgress(newProgress, view.getUrl());
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (titleViewAction != null) {
                titleViewAction.setTitle(title);
            }
        }
    }

    public interface OnScrollChangedCallback {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * The object the page sees as window._dsbridge.
     */
    private class JsBridge {
        @JavascriptInterface
        @Keep
        public String call(String methodName, String argStr) {
            return dispatch(methodName, argStr);
        }
    }

    /**
     * Answers a call through the page's window[callbackName]: complete(value) calls it and then
     * deletes it, complete() only deletes it, setProgressData(value) calls it and keeps it.
     */
    private class JsCompletionHandler implements CompletionHandler<Object> {
        /**
         * Null when the call brought no usable callback name, and then nothing is sent.
         */
        private final String callbackName;

        JsCompletionHandler(String callbackName) {
            this.callbackName = callbackName;
        }

        @Override
        public void complete() {
            send(null, false, true);
        }

        @Override
        public void complete(Object param) {
            send(param, true, true);
        }

        @Override
        public void setProgressData(Object param) {
            send(param, true, false);
        }

        private void send(Object value, boolean withValue, boolean finish) {
            if (callbackName == null) {
                return;
            }
            StringBuilder script = new StringBuilder();
            if (withValue) {
                // The call is wrapped in try, so a callback that throws does not stop the delete
                // that follows; complete("ok") for "cb1" gives
                // try{window.cb1("ok");}catch(e){console.error(e);}delete window.cb1;
                script.append("try{window.").append(callbackName).append("(").append(toJsValue(value)).append(");}catch(e){console.error(e);}");
            }
            if (finish) {
                script.append("delete window.").append(callbackName).append(";");
            }
            evaluateOnMainThread(script.toString());
        }
    }
}
