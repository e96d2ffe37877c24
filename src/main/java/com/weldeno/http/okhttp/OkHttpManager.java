/*
 * Sends the SDK's HTTP requests through one shared OkHttpClient held by a lazily created
 * singleton. Each public call builds a GET or POST that carries the params' web data in a single
 * "data" field. It then picks the shared client or a copy with the params' own timeout. The
 * request either runs on the calling thread (postSyncJson) or is enqueued with a callback that
 * unwraps the envelope and converts data to the listener's type. An interceptor on the shared
 * client passes every outgoing url through route(), which reads the system property on each
 * request, so routing can change at run time. On an invalid token, the blocking path refreshes the
 * token and resends once, and the async callbacks resend by calling the same public method again.
 */
package com.weldeno.http.okhttp;

import com.weldeno.http.HttpClient;
import com.weldeno.http.HttpConsts;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.http.RequestSyncResult;
import com.weldeno.moduel.game.TokenRefresh;
import com.weldeno.utils.LogUtil;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.SSLException;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OkHttp-based client of the SDK's servers. Requests post the params as one "data" form field and
 * answers come in a {code, msg, data} envelope. When the system property weldeno.server is set,
 * requests to the SDK's own hosts are sent to that server instead (see route()).
 */
public class OkHttpManager {
    private static final String TAG = "OkHttpManager";
    public static final String SERVER_PROPERTY = "weldeno.server";
    /**
     * Compared case-insensitively with the parsed url's host; a url on any other host is never
     * rerouted, even when the property is set.
     */
    private static final String[] ROUTED_HOSTS = new String[]{"passport-sdk.example", "pay-sdk.example", "passport-sdk.vendor.example", "live-sdk.example", "wap.vendor.example", "wap.sdk-host.example", "wap.gamesite.example"};
    /**
     * Milliseconds for connect, read and write on the shared client; clientFor reuses the shared
     * client when the params ask for exactly this value or for none (zero or less).
     */
    private static final int DEFAULT_TIMEOUT = 8000;
    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built instance.
     */
    private static volatile OkHttpManager instance;
    /**
     * Built once for the singleton, so all calls share one connection pool; the copies made by
     * clientFor through newBuilder keep this interceptor and that pool.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request request = chain.request();
                    String url = request.url().toString();
                    String routed = route(url);
                    // The request is rebuilt only when route() changed the url, so unrouted
                    // requests pass through untouched.
                    if (!url.equals(routed)) {
                        HttpUrl routedUrl = HttpUrl.parse(routed);
                        // If the routed string does not parse, for example a property value
                        // without an http or https scheme, the original request is sent instead of
                        // failing.
                        if (routedUrl != null) {
                            request = request.newBuilder().url(routedUrl).build();
                        }
                    }
                    return chain.proceed(request);
                }
            })
            .build();

    private OkHttpManager() {
    }

    public static OkHttpManager getInstance() {
        // The first check skips the lock once the instance exists; the second check, inside the
        // lock, stops two threads that both saw null from creating two managers.
        if (instance == null) {
            synchronized (OkHttpManager.class) {
                if (instance == null) {
                    instance = new OkHttpManager();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Rewrites a url on one of ROUTED_HOSTS to the server named by the weldeno.server property,
     * keeping path, query and fragment. Any other url, or any url when the property is unset or
     * blank, comes back unchanged.
     */
    public static String route(String url) {
        // Null comes back as null before the property is even read.
        if (url == null) {
            return null;
        }
        String server = System.getProperty(SERVER_PROPERTY);
        // An unset or blank property switches routing off for every url.
        if (server == null || server.trim().length() == 0) {
            return url;
        }
        HttpUrl parsed = HttpUrl.parse(url);
        // Urls that HttpUrl cannot parse, such as ones without an http or https scheme, also come
        // back unchanged.
        if (parsed == null || !isRoutedHost(parsed.host())) {
            return url;
        }
        String base = server.trim();
        // Trailing slashes are dropped because encodedPath() always starts with "/"; e.g. a
        // property "S/" with a routed url whose path is /api/login and whose query is a=1 gives
        // "S/api/login?a=1".
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        // Scheme, host, port and any user info of the original url are all replaced by the base;
        // the parts appended here are already percent-encoded, so nothing is encoded twice.
        StringBuilder routed = new StringBuilder(base).append(parsed.encodedPath());
        String query = parsed.encodedQuery();
        if (query != null) {
            routed.append('?').append(query);
        }
        String fragment = parsed.encodedFragment();
        if (fragment != null) {
            routed.append('#').append(fragment);
        }
        return routed.toString();
    }

    private static boolean isRoutedHost(String host) {
        for (String routedHost : ROUTED_HOSTS) {
            if (routedHost.equalsIgnoreCase(host)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the JSON-object call has a GET form; the true flag lets its callback resend as GET
     * after a token refresh.
     */
    public void getGetJson(Params params, IRequestListener<JSONObject> listener) {
        enqueue(params, buildGet(params), new JsonCallBack(params, listener, true));
    }

    public void postGetJson(Params params, IRequestListener<JSONObject> listener) {
        enqueue(params, buildPost(params), new JsonCallBack(params, listener, false));
    }

    public void postGetJsonArray(Params params, IRequestListener<JSONArray> listener) {
        enqueue(params, buildPost(params), new JsonArrayCallBack(params, listener));
    }

    public void postGetMap(Params params, IRequestListener<Map<String, String>> listener) {
        enqueue(params, buildPost(params), new MapCallBack(params, listener));
    }

    /**
     * StringCallBack hands data over through toString(), so object or array data arrives as its
     * JSON text, and missing data arrives as null.
     */
    public void postGetString(Params params, IRequestListener<String> listener) {
        enqueue(params, buildPost(params), new StringCallBack(params, listener));
    }

    /**
     * Blocking post; on an invalid token it refreshes the token and sends once more.
     */
    public RequestSyncResult<JSONObject> postSyncJson(Params params) {
        RequestSyncResult<JSONObject> result = postSync(params);
        // The resend happens at most once, and only when the blocking refresh reports success; its
        // result replaces the first one even if the token is still invalid.
        if (HttpConsts.isTokenInvalid(result.code, result.msg) && TokenRefresh.tokenRefreshSync()) {
            LogUtil.d(TAG, "postSyncJson token refreshed, send again", params.getUrl());
            params.setTokenID();
            params.clearSn();
            result = postSync(params);
        }
        return result;
    }

    /**
     * Same codes and messages as the async callbacks: -1 bad url or network error, -2 no body,
     * -3 empty body, -4 not an envelope.
     */
    private RequestSyncResult<JSONObject> postSync(Params params) {
        RequestSyncResult<JSONObject> result = new RequestSyncResult<JSONObject>();
        Request request = buildPost(params);
        // A missing or unparsable url is reported with the network-error code without any call
        // being made.
        if (request == null) {
            result.code = HttpConsts.CODE_NETWORK_ERROR;
            result.msg = "请求地址错误";
            return result;
        }
        Response response = null;
        try {
            // execute() blocks the calling thread for up to the chosen timeout per phase, so on
            // Android this must not be called from the main thread.
            response = clientFor(params).newCall(request).execute();
            ResponseBody body = response.body();
            // string() reads the whole body into memory and may itself throw IOException, which
            // lands in the catch below.
            String text = body == null ? null : body.string();
            // The envelope is parsed only for non-empty text, so the branches below can be tested
            // in order: missing body, empty text, text that is not an envelope, then the server's
            // own code and message.
            Envelope envelope = text == null || text.length() == 0 ? null : Envelope.parse(text);
            if (body == null) {
                result.code = HttpConsts.CODE_RESPONSE_NULL;
                result.msg = "未知错误(110)";
            } else if (text == null || text.length() == 0) {
                result.code = HttpConsts.CODE_RESULT_EMPTY;
                result.msg = "未知错误(111)";
            } else if (envelope == null) {
                result.code = HttpConsts.CODE_PARSE_ERROR;
                result.msg = "未知错误(112)";
            } else {
                // The server's code is returned unchanged, which is what lets postSyncJson spot an
                // invalid token; data is null when it is missing or is not an object, even with a
                // success code.
                result.code = envelope.code;
                result.msg = envelope.msg;
                result.data = toJSONObject(envelope.data);
            }
        } catch (IOException e) {
            result.code = HttpConsts.CODE_NETWORK_ERROR;
            result.msg = getExceptionMsg(e, null);
        } finally {
            // Closing releases the connection even when reading the body failed.
            if (response != null) {
                response.close();
            }
        }
        LogUtil.d(TAG, "postSyncJson", params.getUrl(), result);
        return result;
    }

    /**
     * A user-facing message for a network exception; def (or a generic message) when the
     * exception is of no known kind.
     */
    public static String getExceptionMsg(IOException e, String def) {
        // SocketTimeoutException extends InterruptedIOException, so it has to be tested before the
        // message check on InterruptedIOException below.
        if (e instanceof SocketTimeoutException) {
            return "网络连接超时,请稍后重试";
        }
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return "网络连接失败,请检查网络";
        }
        if (e instanceof SSLException) {
            return "网络安全连接失败,请稍后重试";
        }
        // An InterruptedIOException whose message is exactly "timeout" is shown as a timeout too;
        // any other interruption falls through to the default.
        if (e instanceof InterruptedIOException && "timeout".equals(e.getMessage())) {
            return "网络连接超时,请稍后重试";
        }
        return def != null ? def : "网络异常,请稍后重试";
    }

    /**
     * With no valid url, the callback fails at once on the calling thread instead of on OkHttp's
     * dispatcher.
     */
    private void enqueue(Params params, Request request, BaseCallBack<?> callBack) {
        if (request == null) {
            LogUtil.e(TAG, "bad url", params.getUrl());
            callBack.onFailure(HttpConsts.CODE_NETWORK_ERROR, "请求地址错误");
            return;
        }
        // OkHttp runs the call on its dispatcher threads and invokes the callback there, not on
        // the main thread.
        clientFor(params).newCall(request).enqueue(callBack);
    }

    /**
     * The shared client, or a copy of it when the params ask for a timeout of their own.
     */
    private OkHttpClient clientFor(Params params) {
        // e.g. 8000 or 0 reuse the shared client, while 15000 builds a copy with 15000 ms for all
        // three phases.
        int timeOut = params.getTimeOut();
        if (timeOut <= 0 || timeOut == DEFAULT_TIMEOUT) {
            return client;
        }
        return client.newBuilder()
                .connectTimeout(timeOut, TimeUnit.MILLISECONDS)
                .readTimeout(timeOut, TimeUnit.MILLISECONDS)
                .writeTimeout(timeOut, TimeUnit.MILLISECONDS)
                .build();
    }

    private static Request buildPost(Params params) {
        // Gives null for a missing url or one HttpUrl cannot parse; enqueue and postSync turn that
        // null into the bad-url failure.
        HttpUrl url = params.getUrl() == null ? null : HttpUrl.parse(params.getUrl());
        if (url == null) {
            return null;
        }
        FormBody body = new FormBody.Builder().add("data", HttpClient.getWebData(params)).build();
        return new Request.Builder().url(url).post(body).build();
    }

    private static Request buildGet(Params params) {
        HttpUrl url = params.getUrl() == null ? null : HttpUrl.parse(params.getUrl());
        if (url == null) {
            return null;
        }
        // The same data value goes into the query instead of a form body; addQueryParameter
        // percent-encodes it.
        HttpUrl withData = url.newBuilder().addQueryParameter("data", HttpClient.getWebData(params)).build();
        return new Request.Builder().url(withData).get().build();
    }

    /**
     * The envelope's data as a JSONObject, also when the server sent it as a JSON string.
     */
    static JSONObject toJSONObject(Object data) {
        // Accepts data that is already an object, or a string whose trimmed text starts with "{";
        // e.g. "{\"a\":1}" gives an object, while "[1]", a number, null or malformed JSON gives
        // null.
        if (data instanceof JSONObject) {
            return (JSONObject) data;
        }
        if (data instanceof String) {
            String text = ((String) data).trim();
            if (text.startsWith("{")) {
                try {
                    return new JSONObject(text);
                } catch (JSONException e) {
                    LogUtil.e(TAG, "data not an object", e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Same rules as toJSONObject but for arrays: an array, or a string starting with "[" after
     * trimming; anything else gives null.
     */
    static JSONArray toJSONArray(Object data) {
        if (data instanceof JSONArray) {
            return (JSONArray) data;
        }
        if (data instanceof String) {
            String text = ((String) data).trim();
            if (text.startsWith("[")) {
                try {
                    return new JSONArray(text);
                } catch (JSONException e) {
                    LogUtil.e(TAG, "data not an array", e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * The data object's members as strings; null members are left out.
     */
    static Map<String, String> toMap(Object data) {
        // Missing or non-object data gives null rather than an empty map; e.g.
        // {"a":1,"b":null,"c":{"d":2}} gives a="1" and c="{"d":2}".
        JSONObject object = toJSONObject(data);
        if (object == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.opt(key);
            if (value != null && value != JSONObject.NULL) {
                map.put(key, value.toString());
            }
        }
        return map;
    }

    static final class JsonCallBack extends EnvelopeCallBack<JSONObject> {
        /**
         * Records which method sent the request, so the retry after a token refresh uses the same
         * one.
         */
        private final boolean get;

        JsonCallBack(Params params, IRequestListener<JSONObject> listener, boolean get) {
            super(params, listener);
            this.get = get;
        }

        @Override
        JSONObject convert(Object data) {
            return toJSONObject(data);
        }

        /** Sends the request again the same way (GET or POST) after the token was refreshed. */
        @Override
        protected void doTokenRefreshAction() {
            if (get) {
                getInstance().getGetJson(params, listener);
            } else {
                getInstance().postGetJson(params, listener);
            }
        }
    }

    static final class JsonArrayCallBack extends EnvelopeCallBack<JSONArray> {
        JsonArrayCallBack(Params params, IRequestListener<JSONArray> listener) {
            super(params, listener);
        }

        @Override
        JSONArray convert(Object data) {
            return toJSONArray(data);
        }

        @Override
        protected void doTokenRefreshAction() {
            // Resends through the public method, which builds a fresh request and callback from
            // the same params and listener.
            getInstance().postGetJsonArray(params, listener);
        }
    }

    static final class MapCallBack extends EnvelopeCallBack<Map<String, String>> {
        MapCallBack(Params params, IRequestListener<Map<String, String>> listener) {
            super(params, listener);
        }

        @Override
        Map<String, String> convert(Object data) {
            return toMap(data);
        }

        @Override
        protected void doTokenRefreshAction() {
            getInstance().postGetMap(params, listener);
        }
    }

    static final class StringCallBack extends EnvelopeCallBack<String> {
        StringCallBack(Params params, IRequestListener<String> listener) {
            super(params, listener);
        }

        @Override
        String convert(Object data) {
            return data == null ? null : data.toString();
        }

        @Override
        protected void doTokenRefreshAction() {
            getInstance().postGetString(params, listener);
        }
    }

    /**
     * The server's answer: {"code": ..., "msg": ..., "data": ...}.
     */
    static final class Envelope {
        /**
         * Holds the server's code, its message (never null after parse) and the raw data value,
         * which may be an object, array, string, number or null.
         */
        int code;
        String msg;
        Object data;

        /**
         * Null when the text is not a JSON object with a "code" member.
         */
        static Envelope parse(String text) {
            // Text that is not a JSON object throws and yields null; an object without "code" also
            // yields null, while a code that cannot be read as a number becomes CODE_PARSE_ERROR.
            try {
                JSONObject root = new JSONObject(text);
                if (!root.has("code")) {
                    return null;
                }
                Envelope envelope = new Envelope();
                envelope.code = root.optInt("code", HttpConsts.CODE_PARSE_ERROR);
                Object msg = root.opt("msg");
                // A missing or JSON-null msg becomes "", which failMsg later turns into a message
                // carrying the code.
                envelope.msg = msg == null || msg == JSONObject.NULL ? "" : msg.toString();
                Object data = root.opt("data");
                // JSON null data becomes Java null, so the converters only need to handle one kind
                // of absence.
                envelope.data = data == JSONObject.NULL ? null : data;
                return envelope;
            } catch (JSONException e) {
                LogUtil.e(TAG, "not an envelope", e.getMessage());
                return null;
            }
        }

        String failMsg() {
            // e.g. code 403 with an empty msg gives "未知错误(403)".
            return msg == null || msg.length() == 0 ? "未知错误(" + code + ")" : msg;
        }
    }

    /**
     * Unwraps the envelope: code 200 passes the converted data to the listener, any other code
     * goes through onFailure (so an invalid token is refreshed first).
     */
    abstract static class EnvelopeCallBack<T> extends BaseCallBack<T> {
        EnvelopeCallBack(Params params, IRequestListener<T> listener) {
            super(params, listener);
        }

        @Override
        protected void handleResult(String result) {
            // Unparsable text fails with CODE_PARSE_ERROR, a non-success code fails with the
            // server's code and message, and only success reaches convert; a null from convert is
            // still delivered as success.
            Envelope envelope = Envelope.parse(result);
            if (envelope == null) {
                onFailure(HttpConsts.CODE_PARSE_ERROR, "未知错误(112)");
                return;
            }
            if (envelope.code != HttpConsts.CODE_SUCCESS) {
                onFailure(envelope.code, envelope.failMsg());
                return;
            }
            onSuccessCallBack(convert(envelope.data));
        }

        /**
         * Turns the envelope's data into the listener's type; a null return means data was missing
         * or of the wrong shape.
         */
        abstract T convert(Object data);
    }
}
