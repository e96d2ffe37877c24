package com.weldeno.http;

/**
 * Result codes shared by the HTTP layer: the server's codes and the local failure codes.
 */
public class HttpConsts {
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_TOKEN_INVALID = 401;
    public static final int CODE_NETWORK_ERROR = -1;
    public static final int CODE_RESPONSE_NULL = -2;
    public static final int CODE_RESULT_EMPTY = -3;
    public static final int CODE_PARSE_ERROR = -4;

    private HttpConsts() {
    }

    /**
     * Only the code decides; msg is not looked at.
     */
    public static boolean isTokenInvalid(int code, String msg) {
        return code == CODE_TOKEN_INVALID;
    }
}
