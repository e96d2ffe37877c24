package com.weldeno.http.okhttp;

import com.weldeno.http.HttpClient;
import com.weldeno.http.HttpConsts;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.http.RequestSyncResult;
import com.weldeno.http.okhttp.BaseCallBack;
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

public class OkHttpManager {
    private static final String TAG = "OkHttpManager";
    public static final String SERVER_PROPERTY = "weldeno.server";
    private static final String[] ROUTED_HOSTS = new String[]{"passport-sdk.example", "pay-sdk.example", "passport-sdk.vendor.example", "live-sdk.example", "wap.vendor.example", "wap.sdk-host.example", "wap.gamesite.example"};
    private static final int DEFAULT_TIMEOUT = 8000;
    private static volatile OkHttpManager instance;
    private final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(8000L, TimeUnit.MILLISECONDS).readTimeout(8000L, TimeUnit.MILLISECONDS).writeTimeout(8000L, TimeUnit.MILLISECONDS).addInterceptor(new Interceptor(){

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            HttpUrl routedUrl;
            String routed;
            Request request = chain.request();
            String url = request.url().toString();
            if (!url.equals(routed = OkHttpManager.route(url)) && (routedUrl = HttpUrl.parse(routed)) != null) {
                request = request.newBuilder().url(routedUrl).build();
            }
            return chain.proceed(request);
        }
    }).build();

    private OkHttpManager() {
    }

    /*
     * WARNING - Removed try catching itself - possible behaviour change.
     * Enabled force condition propagation
     * Lifted jumps to return sites
     */
    public static OkHttpManager getInstance() {
        if (instance != null) return instance;
        Class<OkHttpManager> clazz = OkHttpManager.class;
        synchronized (OkHttpManager.class) {
            if (instance != null) return instance;
            instance = new OkHttpManager();
            // ** MonitorExit[var0] (shouldn't be in output)
            return instance;
        }
    }

    public OkHttpClient getClient() {
        return this.client;
    }

    public static String route(String url) {
        String fragment;
        if (url == null) {
            return null;
        }
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().length() == 0) {
            return url;
        }
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null || !OkHttpManager.isRoutedHost(parsed.host())) {
            return url;
        }
        String base = server.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        StringBuilder routed = new StringBuilder(base).append(parsed.encodedPath());
        String query = parsed.encodedQuery();
        if (query != null) {
            routed.append('?').append(query);
        }
        if ((fragment = parsed.encodedFragment()) != null) {
            routed.append('#').append(fragment);
        }
        return routed.toString();
    }

    private static boolean isRoutedHost(String host) {
        for (String routedHost : ROUTED_HOSTS) {
            if (!routedHost.equalsIgnoreCase(host)) continue;
            return true;
        }
        return false;
    }

    public void getGetJson(Params params, IRequestListener<JSONObject> listener) {
        this.enqueue(params, OkHttpManager.buildGet(params), new JsonCallBack(params, listener, true));
    }

    public void postGetJson(Params params, IRequestListener<JSONObject> listener) {
        this.enqueue(params, OkHttpManager.buildPost(params), new JsonCallBack(params, listener, false));
    }

    public void postGetJsonArray(Params params, IRequestListener<JSONArray> listener) {
        this.enqueue(params, OkHttpManager.buildPost(params), new JsonArrayCallBack(params, listener));
    }

    public void postGetMap(Params params, IRequestListener<Map<String, String>> listener) {
        this.enqueue(params, OkHttpManager.buildPost(params), new MapCallBack(params, listener));
    }

    public void postGetString(Params params, IRequestListener<String> listener) {
        this.enqueue(params, OkHttpManager.buildPost(params), new StringCallBack(params, listener));
    }

    public RequestSyncResult<JSONObject> postSyncJson(Params params) {
        RequestSyncResult<JSONObject> result = this.postSync(params);
        if (HttpConsts.isTokenInvalid(result.code, result.msg) && TokenRefresh.tokenRefreshSync()) {
            LogUtil.d(TAG, "postSyncJson token refreshed, send again", params.getUrl());
            params.setTokenID();
            params.clearSn();
            result = this.postSync(params);
        }
        return result;
    }

    /*
     * WARNING - Removed try catching itself - possible behaviour change.
     */
    private RequestSyncResult<JSONObject> postSync(Params params) {
        RequestSyncResult<JSONObject> result = new RequestSyncResult<JSONObject>();
        Request request = OkHttpManager.buildPost(params);
        if (request == null) {
            result.code = -1;
            result.msg = "请求地址错误";
            return result;
        }
        Response response = null;
        try {
            response = this.clientFor(params).newCall(request).execute();
            ResponseBody body = response.body();
            String text = body == null ? null : body.string();
            Envelope envelope = text == null || text.length() == 0 ? null : Envelope.parse(text);
            if (body == null) {
                result.code = -2;
                result.msg = "未知错误(110)";
            } else if (text == null || text.length() == 0) {
                result.code = -3;
                result.msg = "未知错误(111)";
            } else if (envelope == null) {
                result.code = -4;
                result.msg = "未知错误(112)";
            } else {
                result.code = envelope.code;
                result.msg = envelope.msg;
                result.data = OkHttpManager.toJSONObject(envelope.data);
            }
        } catch (IOException e) {
            result.code = -1;
            result.msg = OkHttpManager.getExceptionMsg(e, null);
        } finally {
            if (response != null) {
                response.close();
            }
        }
        LogUtil.d(TAG, "postSyncJson", params.getUrl(), result);
        return result;
    }

    public static String getExceptionMsg(IOException e, String def) {
        if (e instanceof SocketTimeoutException) {
            return "网络连接超时,请稍后重试";
        }
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return "网络连接失败,请检查网络";
        }
        if (e instanceof SSLException) {
            return "网络安全连接失败,请稍后重试";
        }
        if (e instanceof InterruptedIOException && "timeout".equals(e.getMessage())) {
            return "网络连接超时,请稍后重试";
        }
        return def != null ? def : "网络异常,请稍后重试";
    }

    private void enqueue(Params params, Request request, BaseCallBack<?> callBack) {
        if (request == null) {
            LogUtil.e(TAG, "bad url", params.getUrl());
            callBack.onFailure(-1, "请求地址错误");
            return;
        }
        this.clientFor(params).newCall(request).enqueue(callBack);
    }

    private OkHttpClient clientFor(Params params) {
        int timeOut = params.getTimeOut();
        if (timeOut <= 0 || timeOut == 8000) {
            return this.client;
        }
        return this.client.newBuilder().connectTimeout(timeOut, TimeUnit.MILLISECONDS).readTimeout(timeOut, TimeUnit.MILLISECONDS).writeTimeout(timeOut, TimeUnit.MILLISECONDS).build();
    }

    private static Request buildPost(Params params) {
        HttpUrl url;
        HttpUrl httpUrl = url = params.getUrl() == null ? null : HttpUrl.parse(params.getUrl());
        if (url == null) {
            return null;
        }
        FormBody body = new FormBody.Builder().add("data", HttpClient.getWebData(params)).build();
        return new Request.Builder().url(url).post(body).build();
    }

    private static Request buildGet(Params params) {
        HttpUrl url;
        HttpUrl httpUrl = url = params.getUrl() == null ? null : HttpUrl.parse(params.getUrl());
        if (url == null) {
            return null;
        }
        HttpUrl withData = url.newBuilder().addQueryParameter("data", HttpClient.getWebData(params)).build();
        return new Request.Builder().url(withData).get().build();
    }

    static JSONObject toJSONObject(Object data) {
        String text;
        if (data instanceof JSONObject) {
            return (JSONObject)data;
        }
        if (data instanceof String && (text = ((String)data).trim()).startsWith("{")) {
            try {
                return new JSONObject(text);
            }
            catch (JSONException e) {
                LogUtil.e(TAG, "data not an object", e.getMessage());
            }
        }
        return null;
    }

    static JSONArray toJSONArray(Object data) {
        String text;
        if (data instanceof JSONArray) {
            return (JSONArray)data;
        }
        if (data instanceof String && (text = ((String)data).trim()).startsWith("[")) {
            try {
                return new JSONArray(text);
            }
            catch (JSONException e) {
                LogUtil.e(TAG, "data not an array", e.getMessage());
            }
        }
        return null;
    }

    static Map<String, String> toMap(Object data) {
        JSONObject object = OkHttpManager.toJSONObject(data);
        if (object == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.opt(key);
            if (value == null || value == JSONObject.NULL) continue;
            map.put(key, value.toString());
        }
        return map;
    }

    static final class JsonCallBack
    extends EnvelopeCallBack<JSONObject> {
        private final boolean get;

        JsonCallBack(Params params, IRequestListener<JSONObject> listener, boolean get) {
            super(params, listener);
            this.get = get;
        }

        @Override
        JSONObject convert(Object data) {
            return OkHttpManager.toJSONObject(data);
        }

        @Override
        protected void doTokenRefreshAction() {
            if (this.get) {
                OkHttpManager.getInstance().getGetJson(this.params, this.listener);
            } else {
                OkHttpManager.getInstance().postGetJson(this.params, this.listener);
            }
        }
    }

    static final class JsonArrayCallBack
    extends EnvelopeCallBack<JSONArray> {
        JsonArrayCallBack(Params params, IRequestListener<JSONArray> listener) {
            super(params, listener);
        }

        @Override
        JSONArray convert(Object data) {
            return OkHttpManager.toJSONArray(data);
        }

        @Override
        protected void doTokenRefreshAction() {
            OkHttpManager.getInstance().postGetJsonArray(this.params, this.listener);
        }
    }

    static final class MapCallBack
    extends EnvelopeCallBack<Map<String, String>> {
        MapCallBack(Params params, IRequestListener<Map<String, String>> listener) {
            super(params, listener);
        }

        @Override
        Map<String, String> convert(Object data) {
            return OkHttpManager.toMap(data);
        }

        @Override
        protected void doTokenRefreshAction() {
            OkHttpManager.getInstance().postGetMap(this.params, this.listener);
        }
    }

    static final class StringCallBack
    extends EnvelopeCallBack<String> {
        StringCallBack(Params params, IRequestListener<String> listener) {
            super(params, listener);
        }

        @Override
        String convert(Object data) {
            return data == null ? null : data.toString();
        }

        @Override
        protected void doTokenRefreshAction() {
            OkHttpManager.getInstance().postGetString(this.params, this.listener);
        }
    }

    static final class Envelope {
        int code;
        String msg;
        Object data;

        Envelope() {
        }

        static Envelope parse(String text) {
            try {
                JSONObject root = new JSONObject(text);
                if (!root.has("code")) {
                    return null;
                }
                Envelope envelope = new Envelope();
                envelope.code = root.optInt("code", -4);
                Object msg = root.opt("msg");
                envelope.msg = msg == null || msg == JSONObject.NULL ? "" : msg.toString();
                Object data = root.opt("data");
                envelope.data = data == JSONObject.NULL ? null : data;
                return envelope;
            }
            catch (JSONException e) {
                LogUtil.e(OkHttpManager.TAG, "not an envelope", e.getMessage());
                return null;
            }
        }

        String failMsg() {
            return this.msg == null || this.msg.length() == 0 ? "未知错误(" + this.code + ")" : this.msg;
        }
    }

    static abstract class EnvelopeCallBack<T>
    extends BaseCallBack<T> {
        EnvelopeCallBack(Params params, IRequestListener<T> listener) {
            super(params, listener);
        }

        @Override
        protected void handleResult(String result) {
            Envelope envelope = Envelope.parse(result);
            if (envelope == null) {
                this.onFailure(-4, "未知错误(112)");
                return;
            }
            if (envelope.code != 200) {
                this.onFailure(envelope.code, envelope.failMsg());
                return;
            }
            this.onSuccessCallBack(this.convert(envelope.data));
        }

        abstract T convert(Object var1);
    }
}
