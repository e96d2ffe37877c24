/*
 * Decompiled with CFR 0.152.
 */
package cn.teldero.android.framework.http.client;

public class HttpRequest {
    private HttpRequest() {
    }

    public static enum HttpMethod {
        GET,
        POST,
        PUT,
        DELETE;

    }
}
