// Stand-in for the maker's JSON and HTTP framework (not served by any registry): hands on to fastjson and okhttp3.
package cn.teldero.android.framework.exception;

public class HttpException
extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return this.exceptionCode;
    }
}
