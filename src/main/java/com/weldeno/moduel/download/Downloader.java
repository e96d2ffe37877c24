/*
 * Base for OkHttp downloads. The constructor takes the shared client from OkHttpManager, and
 * subclasses send a request in download with themselves as the callback. OkHttp then calls either
 * onFailure, which turns the exception into a message for the listener, or onResponse, which hands
 * the response to the subclass's handleResponse.
 */
package com.weldeno.moduel.download;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import com.weldeno.http.okhttp.OkHttpManager;
import com.weldeno.utils.LogUtil;

import java.io.IOException;

public abstract class Downloader implements Callback {
    DownloadListener downloadListener;

    OkHttpClient okHttpClient;

    public Downloader() {
        okHttpClient = OkHttpManager.getInstance().getClient();
    }

    public void setListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public abstract void download(String url);

    @Override
    public void onFailure(Call call, IOException e) {
        LogUtil.e("Downloader onFailure");
        String msg = OkHttpManager.getExceptionMsg(e, "");
        // The listener is optional here, so it is checked before use.
        if (downloadListener != null) {
            downloadListener.failed(msg);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        handleResponse(response);
    }

    public abstract void handleResponse(Response response);
}
