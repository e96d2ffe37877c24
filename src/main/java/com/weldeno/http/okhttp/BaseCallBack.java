/*
 * Wraps an OkHttp request so that results reach an IRequestListener on the UI thread through
 * UIHandler. Transport errors, a missing body and an empty body become coded failures; a non-empty
 * body goes to handleResult and then to onSuccessCallBack. Every failure first passes through
 * onFailure(int, String), which hands token-invalid cases to TokenRefresh. When the refresh
 * succeeds, the token id in params is updated, its sn is cleared, and the same params and listener
 * are posted again.
 */
package com.weldeno.http.okhttp;

import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.weldeno.http.HttpClient;
import com.weldeno.http.HttpConsts;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.game.TokenRefresh;
import com.weldeno.utils.LogUtil;

import java.io.IOException;

public class BaseCallBack<T> implements Callback {

    private static final String TAG = "BaseCallBack";
    protected Params params;
    protected IRequestListener<T> listener;

    public BaseCallBack(Params params, IRequestListener<T> listener) {
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        LogUtil.e(TAG, "onFailure:" + params.getUrl());
        String errorMsg = OkHttpManager.getExceptionMsg(e, null);
        onFailure(HttpConsts.CODE_NETWORK_ERROR, errorMsg);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        LogUtil.d(TAG, "onResponse:" + response);
        // A null response or body is reported as CODE_RESPONSE_NULL without reading anything.
        if (response == null || response.body() == null) {
            LogUtil.d(TAG, "onSuccess: responseInfo null");
            onFailure(HttpConsts.CODE_RESPONSE_NULL, "未知错误(110)");
            return;
        }
        // string() consumes the body stream, so the body can be read only once here and is passed
        // on as this string.
        String result = response.body().string();
        if (TextUtils.isEmpty(result)) {
            LogUtil.e(TAG, "onSuccess: result null");
            onFailure(HttpConsts.CODE_RESULT_EMPTY, "未知错误(111)");
            return;
        }
        LogUtil.d(TAG, "onSuccess:" + result.replace("\n", ""));

        handleResult(result);
    }

    protected void handleResult(String result){
        // Unchecked cast that hands the raw body string on as T; a subclass that overrides this
        // method can convert the string before calling onSuccessCallBack.
        T t = (T) result;
        onSuccessCallBack(t);
    }

    protected void onSuccessCallBack(final T result) {
        if (listener != null) {
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.success(result);
                }
            });
        }
    }

    protected void onFailure(final int code, final String errorMsg) {
        // The token check comes before the normal failure path, so the listener only hears of the
        // failure if the refresh itself fails.
        if(HttpConsts.isTokenInvalid(code,errorMsg)){
            handleTokenError(errorMsg);
            return;
        }
        failCallBack(code, errorMsg);
    }

    protected void handleTokenError(final String errorMsg) {
        LogUtil.d(TAG, "handleTokenError");
        TokenRefresh.refresh(new IRequestListener<String>() {
            @Override
            public void success(String data) {
                LogUtil.d(TAG, "handleTokenError refresh success");
                // The token id and sn are reset before the resend, so the retried request goes out
                // with the refreshed token.
                params.setTokenID();
                params.clearSn();
                doTokenRefreshAction();
            }

            @Override
            public void failed(int code, String error) {
                LogUtil.e(TAG, "handleTokenError failed:" + error + ", code:" + code);
                failCallBack(code, error);
            }
        }, errorMsg);
    }

    protected void failCallBack(final int code, final String error) {
        if (listener != null) {
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.failed(code, error);
                }
            });
        }
    }

    protected void doTokenRefreshAction() {
        // The retry always uses postGetString and casts the listener to a String listener,
        // whatever T is.
        HttpClient.postGetString(params, (IRequestListener<String>) listener);
    }
}
