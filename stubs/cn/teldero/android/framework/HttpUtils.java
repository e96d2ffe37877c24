// Stand-in for HttpUtils of the maker's relocated HTTP framework (an xUtils-2-like client, not served
// by any registry): sends each request with okhttp3 and calls the RequestCallBack on the main thread.
// A reply with an HTTP error status goes to onFailure with the status code and reason phrase. The
// okhttp3 client is built from the SDK's shared one (OkHttpManager), so the live host is routed to a
// stand-in server the same way as the SDK's other hosts, at the time of each request.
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

    private static final int DEFAULT_TIMEOUT_MS = 15 * 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient client;

    public HttpUtils() {
        configTimeout(DEFAULT_TIMEOUT_MS);
    }

    /**
     * Connect, read and write timeout in milliseconds.
     */
    public HttpUtils configTimeout(int timeout) {
        client = OkHttpManager.getInstance().getClient().newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        return this;
    }

    public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                    final RequestCallBack<String> callBack) {
        if (callBack != null && callBack.getRequestUrl() == null) {
            callBack.setRequestUrl(url);
        }
        final Request request;
        try {
            request = buildRequest(method, url, params);
        } catch (final Exception e) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.onStart();
                        callBack.onFailure(new HttpException(String.valueOf(e.getMessage()), e),
                                String.valueOf(e.getMessage()));
                    }
                }
            });
            return new HttpHandler<>(null);
        }

        final Call call = client.newCall(request);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onStart();
                }
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(final Call c, final IOException e) {
                        runOnMain(new Runnable() {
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

                    @Override
                    public void onResponse(Call c, Response response) {
                        final int code = response.code();
                        final String reason = response.message();
                        String body = null;
                        IOException readError = null;
                        try {
                            ResponseBody responseBody = response.body();
                            body = responseBody != null ? responseBody.string() : "";
                        } catch (IOException e) {
                            readError = e;
                        } finally {
                            response.close();
                        }
                        final String text = body;
                        final IOException error = readError;
                        runOnMain(new Runnable() {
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
        return new HttpHandler<>(call);
    }

    private Request buildRequest(HttpRequest.HttpMethod method, String url, RequestParams params) {
        HttpUrl parsed = HttpUrl.get(url);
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
            body = buildBody(params.getBodyParams(), params.getFileParams());
        }
        builder.url(urlBuilder.build());
        HttpRequest.HttpMethod m = method == null ? HttpRequest.HttpMethod.GET : method;
        switch (m) {
            case POST:
                builder.post(body != null ? body : new FormBody.Builder().build());
                break;
            case PUT:
                builder.put(body != null ? body : new FormBody.Builder().build());
                break;
            case DELETE:
                if (body != null) {
                    builder.delete(body);
                } else {
                    builder.delete();
                }
                break;
            case GET:
            default:
                builder.get();
                break;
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
            mainHandler.post(action);
        }
    }
}
