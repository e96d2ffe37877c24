// Stand-in for the maker's JSON and HTTP framework (not served by any registry): hands on to fastjson and okhttp3.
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
