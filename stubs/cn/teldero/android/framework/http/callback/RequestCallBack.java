// Stand-in for the maker's JSON and HTTP framework (not served by any registry): hands on to fastjson and okhttp3.
package cn.teldero.android.framework.http.callback;

import cn.teldero.android.framework.exception.HttpException;

/** Callback of an HttpUtils request: onStart, then onSuccess or onFailure (or onCancelled). */
public abstract class RequestCallBack<T> {
    private String requestUrl;

    public final String getRequestUrl() {
        return requestUrl;
    }

    public final void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void onStart() {
    }

    public void onCancelled() {
    }

    public abstract void onSuccess(T response);

    public abstract void onFailure(HttpException error, String msg);
}
