// Stand-in for the maker's JSON and HTTP framework (not served by any registry): hands on to fastjson and okhttp3.
package cn.teldero.android.framework;

import android.os.Handler;
import android.os.Looper;
import cn.teldero.android.framework.exception.HttpException;
import cn.teldero.android.framework.http.HttpHandler;
import cn.teldero.android.framework.http.RequestParams;
import cn.teldero.android.framework.http.callback.RequestCallBack;
import cn.teldero.android.framework.http.client.HttpRequest;
import com.weldeno.http.okhttp.OkHttpManager;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpUtils {
    private static final int DEFAULT_TIMEOUT_MS = 15000;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient client;

    public HttpUtils() {
        this.configTimeout(15000);
    }

    public HttpUtils configTimeout(int timeout) {
        this.client = OkHttpManager.getInstance().getClient().newBuilder().connectTimeout(timeout, TimeUnit.MILLISECONDS).readTimeout(timeout, TimeUnit.MILLISECONDS).writeTimeout(timeout, TimeUnit.MILLISECONDS).build();
        return this;
    }

    public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<String> callBack) {
        Request request;
        if (callBack != null && callBack.getRequestUrl() == null) {
            callBack.setRequestUrl(url);
        }
        try {
            request = this.buildRequest(method, url, params);
        }
        catch (Exception e) {
            this.runOnMain(new Runnable(){

                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.onStart();
                        callBack.onFailure(new HttpException(String.valueOf(e.getMessage()), e), String.valueOf(e.getMessage()));
                    }
                }
            });
            return new HttpHandler<String>(null);
        }
        final Call call = this.client.newCall(request);
        this.runOnMain(new Runnable(){

            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onStart();
                }
                call.enqueue(new Callback(){

                    @Override
                    public void onFailure(final Call c, final IOException e) {
                        HttpUtils.this.runOnMain(new Runnable(){

                            @Override
                            public void run() {
                                if (callBack == null) {
                                    return;
                                }
                                if (c.isCanceled()) {
                                    callBack.onCancelled();
                                } else {
                                    String msg = String.valueOf(e.getMessage());
                                    callBack.onFailure(new HttpException(msg, e), msg);
                                }
                            }
                        });
                    }

                    /*
                     * WARNING - Removed try catching itself - possible behaviour change.
                     */
                    @Override
                    public void onResponse(Call c, Response response) {
                        final int code = response.code();
                        final String reason = response.message();
                        String body = null;
                        IOException readError = null;
                        try {
                            ResponseBody responseBody = response.body();
                            body = responseBody != null ? responseBody.string() : "";
                        }
                        catch (IOException e) {
                            readError = e;
                        }
                        finally {
                            response.close();
                        }
                        final String text = body;
                        final IOException error = readError;
                        HttpUtils.this.runOnMain(new Runnable(){

                            @Override
                            public void run() {
                                if (callBack == null) {
                                    return;
                                }
                                if (error != null) {
                                    String msg = String.valueOf(error.getMessage());
                                    callBack.onFailure(new HttpException(msg, error), msg);
                                } else if (code < 200 || code >= 300) {
                                    callBack.onFailure(new HttpException(code, reason), reason);
                                } else {
                                    callBack.onSuccess(text);
                                }
                            }
                        });
                    }
                });
            }
        });
        return new HttpHandler<String>(call);
    }

    private Request buildRequest(HttpRequest.HttpMethod method, String url, RequestParams params) {
        HttpUrl parsed = HttpUrl.get(OkHttpManager.route(url));
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        Request.Builder builder = new Request.Builder();
        RequestBody body = null;
        if (params != null) {
            for (RequestParams.HeaderItem item : params.getHeaders()) {
                builder.addHeader(item.header.getName(), item.header.getValue());
            }
            for (String[] kv : params.getQueryParams()) {
                urlBuilder.addQueryParameter(kv[0], kv[1]);
            }
            body = HttpUtils.buildBody(params.getBodyParams(), params.getFileParams());
        }
        builder.url(urlBuilder.build());
        HttpRequest.HttpMethod m = method == null ? HttpRequest.HttpMethod.GET : method;
        switch (m) {
            case POST: {
                builder.post(body != null ? body : new FormBody.Builder().build());
                break;
            }
            case PUT: {
                builder.put(body != null ? body : new FormBody.Builder().build());
                break;
            }
            case DELETE: {
                if (body != null) {
                    builder.delete(body);
                    break;
                }
                builder.delete();
                break;
            }
            default: {
                builder.get();
            }
        }
        return builder.build();
    }

    private static RequestBody buildBody(List<String[]> fields, List<RequestParams.FilePart> files) {
        if (files.isEmpty()) {
            if (fields.isEmpty()) {
                return null;
            }
            FormBody.Builder form = new FormBody.Builder();
            for (String[] kv : fields) {
                form.add(kv[0], kv[1]);
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String[] kv : fields) {
            multipart.addFormDataPart(kv[0], kv[1]);
        }
        for (RequestParams.FilePart part : files) {
            File file = part.file;
            String mime = part.mimeType != null ? part.mimeType : "application/octet-stream";
            multipart.addFormDataPart(part.name, file.getName(), RequestBody.create(MediaType.parse(mime), file));
        }
        return multipart.build();
    }

    private void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            this.mainHandler.post(action);
        }
    }
}
