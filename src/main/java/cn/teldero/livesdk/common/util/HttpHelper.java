/*
 * Builds HTTP requests for the live SDK, sends them on one shared HttpUtils client, and turns the
 * JSON replies into typed success or failure callbacks. A caller gets an HttpOptions from
 * options(), which starts with a copy of the global parameters. The caller then chains url,
 * params, files and signing choices onto it and passes it to request(). HttpOptions.params() turns
 * the cached key-value map into headers, a signature, and query or body fields, and
 * InternalHttpCallback is then set up from those same built options. The callback can replay a
 * cached reply at start, checks the reply's code field, keeps the cache keyed by method plus URL,
 * and drives the loading view through HttpCallbackAdapter.
 */
package cn.teldero.livesdk.common.util;

import android.support.annotation.NonNull;
import android.support.annotation.StringDef;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import cn.teldero.android.framework.HttpUtils;
import cn.teldero.android.framework.JsonUtils;
import cn.teldero.android.framework.exception.HttpException;
import cn.teldero.android.framework.http.HttpHandler;
import cn.teldero.android.framework.http.RequestParams;
import cn.teldero.android.framework.http.callback.RequestCallBack;
import cn.teldero.android.framework.http.client.HttpRequest;
import cn.teldero.android.framework.json.TypeReference;
import cn.teldero.livesdk.common.model.BaseResp;
import cn.teldero.livesdk.common.util.cache.Cache;
import cn.teldero.livesdk.common.util.http.RequestException;
import cn.teldero.livesdk.common.util.http.YZLiveHttpCallback;
import cn.teldero.livesdk.common.util.http.YZLiveHttpParser;
import cn.teldero.livesdk.common.view.widget.YZLiveLoadingProgress;
import cn.teldero.livesdk.config.Config;
import cn.teldero.livesdk.config.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that holds the global parameters and the lazily created HTTP client;
 * every public entry point is static and reaches the instance through getInstance.
 */
public class HttpHelper {

    private static final String TAG = "HttpHelper";

    /**
     * Client timeout in seconds; buildClient multiplies it by 1000, so the client is configured
     * with 6000 ms.
     */
    private static final int DEFAULT_TIMEOUT_SEC = 6;

    public static final String METHOD_GET = "GET";
    public static final String METHOD_DELETE = "DELETE";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_PUT = "PUT";

    private static HttpHelper sInstance;
    /**
     * Monitor that guards creation of both sInstance and httpUtils.
     */
    private static final Object sLock = HttpHelper.class;

    /**
     * Copied into every new HttpOptions when it is created, so later changes here never reach
     * options that already exist.
     */
    private Map<String, String> globalParams;

    private HttpUtils httpUtils;

    private HttpHelper() {
        globalParams = new HashMap<>();
    }

    /**
     * Creates the singleton on the first call while holding sLock, so concurrent first callers all
     * get the same instance.
     */
    private static HttpHelper getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                synchronized (sLock) {
                    sInstance = new HttpHelper();
                }
            }
        }
        return sInstance;
    }

    public static HttpOptions options() {
        return getInstance().makeHttpOptions(METHOD_GET);
    }

    /**
     * An unrecognised method leaves the default GET, because makeHttpOptions only accepts the four
     * constants.
     */
    public static HttpOptions options(@RequestMethod String method) {
        return getInstance().makeHttpOptions(method);
    }

    /**
     * An empty key or value is ignored without error, so a global parameter can't be set to an
     * empty string; clearGlobalParam is the way to drop one.
     */
    public static void putGlobalParameter(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        HttpHelper helper = getInstance();
        helper.globalParams.put(key, value);
    }

    /**
     * Removes the key for future options only; options created earlier keep their copied value.
     */
    public static void clearGlobalParam(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        HttpHelper helper = getInstance();
        if (helper.globalParams.get(key) != null) {
            helper.globalParams.remove(key);
        }
    }

    /**
     * Concatenates Constant.HOST_MODE and uri with no separator, e.g. uri "api/x" becomes
     * HOST_MODE + "api/x", so any needed slash must come from one of the two parts.
     */
    public static String pieceUrl(String uri) {
        return obtainEnableHost() + uri;
    }

    /**
     * The logging loop calls options.params(), so the parameters are built and cached before
     * sendRequest runs; a null options throws inside the try, is swallowed, and sendRequest then
     * returns null.
     */
    public static HttpHandler request(HttpOptions options, YZLiveHttpCallback callback) {
        try {
            List<RequestParams.HeaderItem> headers = options.params().getHeaders();
            for (RequestParams.HeaderItem item : headers) {
                Log.e(TAG, ">><<request: local_url[" + options.url + "] header name[" + item.header.getName() + "]");
            }
        } catch (Exception e) {}
        return getInstance().sendRequest(options, callback);
    }

    private static String obtainEnableHost() {
        int alphaMode = Config.get().valueInt("cn.teldero.sdk.live.CONF_ALPHA");
        if (alphaMode == 1) {
            // Alpha mode uses the same host.
        }
        // Returns Constant.HOST_MODE whatever the alpha flag holds.
        return Constant.HOST_MODE;
    }

    /**
     * Returns null for null options. setup(options) reads the RequestParams field directly, which
     * works only because options.params() appears earlier in the argument list and Java evaluates
     * arguments left to right.
     */
    private <T> HttpHandler<String> sendRequest(HttpOptions options, YZLiveHttpCallback<T> callback) {
        if (options == null) {
            return null;
        }
        return buildClient().send(
                options.method(),
                options.url,
                options.params(),
                new InternalHttpCallback(callback).setup(options));
    }

    /**
     * Copying globalParams into the per-request map lets a later params() call override a global
     * key without touching the shared map.
     */
    private HttpOptions makeHttpOptions(String method) {
        HttpOptions options = new HttpOptions();
        if (METHOD_GET.equals(method) || METHOD_DELETE.equals(method)
                || METHOD_POST.equals(method) || METHOD_PUT.equals(method)) {
            options.method = method;
        }
        options.paramsCache.putAll(globalParams);
        return options;
    }

    /**
     * Creates the single client lazily under sLock and sets its timeout once, at creation.
     */
    private HttpUtils buildClient() {
        synchronized (sLock) {
            if (httpUtils == null) {
                synchronized (sLock) {
                    httpUtils = new HttpUtils();
                    httpUtils.configTimeout(DEFAULT_TIMEOUT_SEC * 1000);
                }
            }
        }
        return httpUtils;
    }


    /**
     * Mutable, chainable request description. Its RequestParams is built on the first params()
     * call and then cached, so params, noSigned, putExtra or legacy calls made after that no
     * longer change what is sent.
     */
    public static class HttpOptions {

        /**
         * When true, replies are read from and written to Cache under the key method + url.
         */
        private boolean localCache;
        private String url;

        /**
         * Raw key-value pairs before signing; params() adds the "sign" entry here.
         */
        private Map<String, String> paramsCache;
        private RequestParams params;

        @RequestMethod
        private String method;

        /**
         * Legacy mode signs every pair with the app secret. It sends all pairs, including app_key,
         * token, guid and sign, as ordinary query or body fields instead of headers.
         */
        private boolean legacy;
        /**
         * Keys left out of the non-legacy signature and header mapping; unless they are app_key,
         * token, guid or sign, they are still sent as fields.
         */
        private List<String> whitelistNoSign;

        /**
         * Multipart files keyed by form field name.
         */
        private Map<String, FileParam> fileExtras;

        // Only for internal use.
        HttpOptions() {
            localCache = false;
            paramsCache = new HashMap<>();
            method = METHOD_GET;
            legacy = false;
        }

        public HttpOptions cache(boolean dataCache) {
            this.localCache = dataCache;
            return this;
        }

        public HttpOptions url(String url) {
            if (!TextUtils.isEmpty(url)) {
                this.url = url;
            }
            return this;
        }

        /**
         * Takes alternating keys and values; an odd count throws, and a pair with an empty key or
         * value is skipped, e.g. params("a","1","b","") stores only a=1. Later pairs overwrite
         * earlier ones and global values with the same key.
         */
        public HttpOptions params(String... kv) {
            if ((kv.length & 1) != 0) {
                throw new IllegalArgumentException("Params must be key-values with even size.");
            }
            for (int i = 0; i < kv.length; i += 2) {
                if (TextUtils.isEmpty(kv[i]) || TextUtils.isEmpty(kv[i + 1])) {
                    continue;
                }
                paramsCache.put(kv[i], kv[i + 1]);
            }
            return this;
        }

        /**
         * Adds keys to the unsigned whitelist, ignoring empty and duplicate keys; only the
         * non-legacy branch of params() reads this list.
         */
        public HttpOptions noSigned(String... keys) {
            if (keys.length > 0) {
                if (whitelistNoSign == null) {
                    whitelistNoSign = new ArrayList<>();
                }
                for (String k : keys) {
                    if (TextUtils.isEmpty(k) || whitelistNoSign.contains(k)) {
                        continue;
                    }
                    whitelistNoSign.add(k);
                }
            }
            return this;
        }

        /**
         * Registers a file under fieldName and gives the file the field name when it has no name
         * of its own. It switches a GET request to POST because files travel in the body. file
         * must not be null, since file.name is read, and a later method(GET) call overrides the
         * switch.
         */
        public HttpOptions putExtra(FileParam file, String fieldName) {
            if (fileExtras == null) {
                fileExtras = new HashMap<>();
            }
            fileExtras.put(fieldName, file);
            if (TextUtils.isEmpty(file.name) && !TextUtils.isEmpty(fieldName)) {
                file.name = fieldName;
            }
            if (METHOD_GET.equals(method)) {
                method = METHOD_POST;
            }
            return this;
        }

        /**
         * Accepts any non-empty string. A value other than the four constants maps to GET in
         * method(), but params() treats it as non-GET and puts the fields in the body.
         */
        public HttpOptions method(@RequestMethod String method) {
            if (!TextUtils.isEmpty(method)) {
                this.method = method;
            }
            return this;
        }

        public HttpOptions legacy() {
            legacy = true;
            return this;
        }

        // Internal uses.

        HttpRequest.HttpMethod method() {
            // Maps the string to the client enum; anything other than POST, DELETE or PUT falls
            // through to GET.
            switch (method) {
                case METHOD_POST:
                    return HttpRequest.HttpMethod.POST;
                case METHOD_DELETE:
                    return HttpRequest.HttpMethod.DELETE;
                case METHOD_PUT:
                    return HttpRequest.HttpMethod.PUT;
                case METHOD_GET:
                default:
                    return HttpRequest.HttpMethod.GET;
            }
        }

        /**
         * Builds the request in a fixed order: Sdk-Version header, signature, headers, query or
         * body fields, then file parts. The signature must be stored in paramsCache before the
         * field loop so that legacy requests send it as the "sign" field.
         */
        RequestParams params() {
            // Returns the cached result, so the call in request() and the later one in sendRequest
            // produce the same headers and signature.
            if (params != null) {
                return params;
            }
            params = new RequestParams();

            List<Pair<String, String>> headers = new ArrayList<>();
            // The demo flag appends "-demo", e.g. version 2.1 with PRODUCT_DEMO 1 sends
            // "Sdk-Version: 2.1-demo"; an empty version sends no header.
            String sdkVersion = Config.get().value("cn.teldero.sdk.live.PRODUCT_VERSION");
            if(!TextUtils.isEmpty(sdkVersion)){
                int demo = Config.get().valueInt("cn.teldero.sdk.live.PRODUCT_DEMO");
                if(demo == 1){
                    sdkVersion += "-demo";
                }
                headers.add(new Pair<>("Sdk-Version", sdkVersion));
            }

            // A caller-supplied "sign" skips signing. In non-legacy mode it also means no Sign,
            // AppKey, GUID or User-Token headers, because those are added only inside this block,
            // and the field loop below still skips those keys.
            if (!paramsCache.containsKey("sign")) {
                String signature;
                if (legacy) {
                    signature = HttpSignUtil.genSignature(
                            Config.get().value("cn.teldero.sdk.live.CONF_APP_SEC"), paramsCache);
                } else {
                    // Non-legacy mode moves app_key, guid and token into the headers AppKey, GUID
                    // and User-Token and signs them under those header names. For example,
                    // {app_key:k, page:1} is signed as {AppKey:k, page:1} and sends the header
                    // "AppKey: k".
                    Map<String, String> paramsForSign = new HashMap<>();
                    for (Map.Entry<String, String> entry : paramsCache.entrySet()) {
                        String k = entry.getKey();
                        String v = entry.getValue();
                        String headerKey;
                        switch (k) {
                            case "app_key":
                                headerKey = "AppKey";
                                break;
                            case "guid":
                                headerKey = "GUID";
                                break;
                            case "token":
                                headerKey = "User-Token";
                                break;
                            default:
                                headerKey = null;
                                break;
                        }
                        if (whitelistNoSign != null && whitelistNoSign.contains(k)) {
                            // Filter the whitelist and continue.
                        } else if (TextUtils.isEmpty(headerKey)) {
                            paramsForSign.put(k, v);
                        } else {
                            headers.add(new Pair<>(headerKey, v));
                            paramsForSign.put(headerKey, v);
                        }
                    }
                    signature = HttpSignUtil.genSignature(
                            Config.get().value("cn.teldero.sdk.live.CONF_APP_SEC"), paramsForSign);
                    // The signature is sent as the Sign header and is also stored under "sign",
                    // which the field loop then leaves out for non-legacy requests.
                    headers.add(new Pair<>("Sign", signature));
                }
                paramsCache.put("sign", signature);
            }

            if (!headers.isEmpty()) {
                for (Pair<String, String> p : headers) {
                    params.addHeader(p.first, p.second);
                }
            }

            if (paramsCache == null || paramsCache.isEmpty()) {
                return params;
            }
            // An empty method counts as GET; any other value, including unrecognised ones, sends
            // the fields in the body.
            boolean httpGet = TextUtils.equals(METHOD_GET, method) || TextUtils.isEmpty(method);
            for (String k : paramsCache.keySet()) {
                // In non-legacy mode these four keys are already headers, or were dropped by the
                // whitelist, so they are not repeated as fields.
                boolean isHeader = !legacy && (TextUtils.equals("app_key", k)
                        || TextUtils.equals("token", k)
                        || TextUtils.equals("guid", k)
                        || TextUtils.equals("sign", k));
                if (isHeader) {
                    continue;
                }
                if (httpGet) {
                    params.addQueryStringParameter(k, paramsCache.get(k));
                } else {
                    params.addBodyParameter(k, paramsCache.get(k));
                }
            }
            // Files are always body parts, even if the method was set back to GET; a blank mime
            // type uses the addBodyParameter overload that takes no mime type.
            if (fileExtras != null && !fileExtras.isEmpty()) {
                for (String key : fileExtras.keySet()) {
                    FileParam file = fileExtras.get(key);
                    String mimeType = StringUtils.value(file.mimeType);
                    if (!TextUtils.isEmpty(mimeType)) {
                        params.addBodyParameter(key, file.file, mimeType);
                    } else {
                        params.addBodyParameter(key, file.file);
                    }
                }
            }

            return params;
        }
    }

    /**
     * Bridges the HttpUtils callback and YZLiveHttpCallback. It logs the request and reply, serves
     * and refreshes the reply cache, and maps the server's code field to onSucceed or onFailure,
     * followed by onFinished once the network call ends.
     */
    public static class InternalHttpCallback<T> extends RequestCallBack<String> {

        private long startTime;
        /**
         * True when the callback supplied a view for the loading indicator; onCancelled reads it
         * to dismiss that view.
         */
        private boolean withLoading;

        private String method;
        /**
         * Printable list of headers and parameters, used only in the log lines.
         */
        private String paramsChain;
        private boolean isCache = false;

        private YZLiveHttpCallback requestCallback;

        InternalHttpCallback(YZLiveHttpCallback callback) {
            requestCallback = callback;
        }

        /**
         * Must run after options.params() has built the RequestParams, because in non-legacy mode
         * it reads options.params directly. Entries are joined with newlines and the trailing
         * newline is dropped, e.g. a=1 and b=2 give "a=1\nb=2".
         */
        InternalHttpCallback<T> setup(HttpOptions options) {
            setRequestUrl(options.url);
            method = options.method;
            isCache = options.localCache;
            boolean reqLegacy = options.legacy;
            StringBuilder chainBuilder = new StringBuilder();
            Map<String, String> params = options.paramsCache;
            if (!reqLegacy) {
                List<RequestParams.HeaderItem> headers = options.params.getHeaders();
                if (headers != null && !headers.isEmpty()) {
                    for (RequestParams.HeaderItem header : headers) {
                        chainBuilder.append("Header::");
                        chainBuilder.append(header.header);
                        chainBuilder.append('\n');
                    }
                }
            }
            // app_key, token and sign are left out in non-legacy mode, since their values already
            // appear in the Header:: lines.
            for (String k : params.keySet()) {
                boolean isHeader = !reqLegacy && (TextUtils.equals("app_key", k)
                        || TextUtils.equals("token", k)
                        || TextUtils.equals("sign", k));
                if (isHeader) {
                    continue;
                }
                chainBuilder.append(k);
                chainBuilder.append('=');
                chainBuilder.append(params.get(k));
                chainBuilder.append('\n');
            }
            this.paramsChain = chainBuilder.length() > 0 ?
                    chainBuilder.substring(0, chainBuilder.length() - 1) : "";
            return this;
        }

        /**
         * Runs before the network call. It shows the loading view when progressAttachTo returns
         * one and tells an HttpCallbackAdapter to dismiss it in onFinished. Any exception is
         * swallowed, so it never propagates to the client.
         */
        @Override
        public void onStart() {
            try {
                startTime = System.currentTimeMillis();
                String url = getRequestUrl();
                Logger.d(TAG, String.format("====> [%s][ %s ]\n%s", method, url, paramsChain));
                View progressAttachTo = requestCallback.progressAttachTo();
                withLoading = progressAttachTo != null;
                if (withLoading) {
                    YZLiveLoadingProgress.show(progressAttachTo);
                }
                if (requestCallback instanceof HttpCallbackAdapter) {
                    ((HttpCallbackAdapter)requestCallback).enableDismissLoading(withLoading);
                }
                String resultCache = isCache ? Cache.getInstanche().getString(method + url) : "";
                // These endpoints are never served from the cache, even with cache(true), though
                // onSuccess still writes their replies.
                if (url.contains("api/fire/rank") || url.contains("api/live/playurl")
                        || url.contains("api/game/livelist")|| url.contains("api/goods/giftslist")
                        || url.contains("api/game/livelist")) {
                    resultCache = "";
                }
                // A usable cached payload goes to onSucceed before the network reply arrives, so a
                // cached request can receive onSucceed twice: once from the cache and once from
                // the network.
                if (!TextUtils.isEmpty(resultCache)) {
                    BaseResp<T> baseResp = requestCallback.parseData(resultCache);
                    if (baseResp == null || baseResp.getData() == null) {
                        return;
                    }
                    Logger.d(TAG, "onStart: form cache:\n" + resultCache);
                    requestCallback.onSucceed(baseResp.getData());
                }
            } catch (Exception ignored) {}
        }

        @Override
        public void onCancelled() {
            if (withLoading) {
                YZLiveLoadingProgress.dismiss();
            }
        }

        /**
         * Success requires a JSON reply whose code is 1. Any other code, including 0 when the
         * field is missing, evicts the cache entry and reports RequestException(code, msg); a
         * reply that is not JSON evicts it too and reports only its parse error.
         */
        @Override
        public void onSuccess(String response) {
            String url = getRequestUrl();
            Logger.d(TAG, String.format("<==== [%s][ %s ]\n%s\n%s",
                    method, url, paramsChain, response));
            int code = 0;
            String msg = "";
            try {
                JSONObject json = new JSONObject(response);
                code = json.optInt("code");
                msg = json.optString("msg", "");
            } catch (JSONException e) {
                e.printStackTrace();
                if (isCache) {
                    Cache.getInstanche().remove(method + url);
                }
                requestCallback.onFailure(e.getMessage(), e);
                requestCallback.onFinished();
                return;
            }
            if (code == 1) { // Succeed
                try {
                    BaseResp<T> baseResp = requestCallback.parseData(response);
                    // A parser returning null is reported as code -2; missing data is reported as
                    // -1 and also evicts the cache entry so the empty reply is not replayed later.
                    if (baseResp == null) {
                        requestCallback.onFailure("Null data parsed.",
                                new RequestException(-2, "Null data parsed."));
                    } else if (baseResp.getData() == null) {
                        if (isCache) {
                            Cache.getInstanche().remove(method + url);
                        }
                        requestCallback.onFailure("Empty data response.",
                                new RequestException(-1, "Empty data response."));
                    } else {
                        requestCallback.onSucceed(baseResp.getData());

                        // Only a reply with non-null data is cached, and only after the callback
                        // has handled it.
                        if (isCache) {
                            Cache.getInstanche().put(method + url, response);
                        }
                    }
                } catch (Exception ex) {
                    // Covers exceptions thrown by parseData and by the caller's own onSucceed.
                    requestCallback.onFailure(ex.getMessage(), ex);
                }
            } else {
                if (isCache) {
                    Cache.getInstanche().remove(method + getRequestUrl());
                }
                requestCallback.onFailure(msg, new RequestException(code, msg));
            }
            // Reached on every path but the unreadable reply's, which calls it above; this is
            // where HttpCallbackAdapter dismisses the loading view.
            requestCallback.onFinished();
        }

        /**
         * Handles transport errors. The text is derived from msg and the exception's message, and
         * server-error or timeout texts are replaced with short user-facing network-error messages
         * before onFailure and onFinished.
         */
        @Override
        public void onFailure(HttpException error, String msg) {
            getRequestUrl();
            String innerMsg = StringUtils.value(msg, error.getMessage());
            if (innerMsg.contains("Internal Server Error")) {
                innerMsg = "网络异常";
            } else if(innerMsg.contains("timed out")) {
                innerMsg = "网络异常，请稍后再试";
            }
            requestCallback.onFailure(innerMsg, error);
            requestCallback.onFinished();
        }
    }


    /**
     * Base callback that supplies failure logging, parsing through a subclass-provided parser, and
     * dismissal of the loading view; subclasses implement onSucceed and provideContentParser.
     */
    public static abstract class HttpCallbackAdapter<T> implements YZLiveHttpCallback<T> {

        /**
         * Set by InternalHttpCallback.onStart only when it showed the loading view, so onFinished
         * dismisses only a view that was shown.
         */
        private boolean dismissLoading = false;

        /**
         * Raw text of the last payload parsed, whether it came from the cache or the network.
         */
        protected String response;

        protected HttpCallbackAdapter() {}

        protected abstract YZLiveHttpParser<T> provideContentParser();

        @Override
        public void onFailure(String msg, Exception ex) {
            Logger.e(TAG, "onFailure: " + msg, ex);
        }

        /**
         * Stores the raw text and then delegates to the parser; a null parser yields null, which
         * onSuccess reports as failure -2.
         */
        @Override
        public BaseResp<T> parseData(String data) {
            response = data;
            YZLiveHttpParser<T> contentParser = provideContentParser();
            if (contentParser != null) {
                return contentParser.parse(data);
            }
            return null;
        }

        void enableDismissLoading(boolean enable) {
            dismissLoading = enable;
        }

        @Override
        public void onFinished() {
            if (dismissLoading) {
                YZLiveLoadingProgress.dismiss();
            }
        }

        @Override
        public View progressAttachTo() {
            return null;
        }
    }

    /**
     * Callback for calls whose result is ignored. It parses straight into BaseResp<Object>,
     * bypassing the parser hook, so success still requires non-null data.
     */
    public static class SimpleHttpCallback extends HttpCallbackAdapter<Object> {

        @Override
        public void onSucceed(Object result) {}

        @Override
        protected YZLiveHttpParser<Object> provideContentParser() {
            return null;
        }

        @Override
        public BaseResp<Object> parseData(String data) {
            return JsonUtils.parseObject(data, new TypeReference<BaseResp<Object>>(){}.getType());
        }

        @Override
        public void onFailure(String msg, Exception ex) {
            super.onFailure(msg, ex);
        }
    }

    /**
     * One file to upload; putExtra fills in name from the field name when it is empty, and
     * mimeType may be blank.
     */
    public static final class FileParam {
        File file;
        String name;
        String mimeType;

        public FileParam(@NonNull File file, String name, String mimeType) {
            this.file = file;
            this.name = name;
            this.mimeType = mimeType;
        }
    }

    /**
     * Limits annotated strings to the four method constants for static checks.
     */
    @StringDef({METHOD_GET, METHOD_DELETE, METHOD_POST, METHOD_PUT})
    @interface RequestMethod {}

}
