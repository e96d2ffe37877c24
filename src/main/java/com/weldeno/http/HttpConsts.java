package com.weldeno.http;

public class HttpConsts {
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_TOKEN_INVALID = 401;
    public static final int CODE_NETWORK_ERROR = -1;
    public static final int CODE_RESPONSE_NULL = -2;
    public static final int CODE_RESULT_EMPTY = -3;
    public static final int CODE_PARSE_ERROR = -4;

    private HttpConsts() {
    }

    public static boolean isTokenInvalid(int code, String msg) {
        return code == 401;
    }
}
