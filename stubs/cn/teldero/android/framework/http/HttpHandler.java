/*
 * Decompiled with CFR 0.152.
 */
package cn.teldero.android.framework.http;

import okhttp3.Call;

public class HttpHandler<T> {
    private final Call call;

    public HttpHandler(Call call) {
        this.call = call;
    }
}
