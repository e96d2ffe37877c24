// Stand-in for the maker's JSON and HTTP framework (not served by any registry): hands on to fastjson and okhttp3.
package cn.teldero.android.framework.http.callback;

import cn.teldero.android.framework.exception.HttpException;

public abstract class RequestCallBack<T> {
    private String requestUrl;

    public final String getRequestUrl() {
        return this.requestUrl;
    }

    public final void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void onStart() {
    }

    public void onCancelled() {
    }

    public abstract void onSuccess(T var1);

    public abstract void onFailure(HttpException var1, String var2);
}
