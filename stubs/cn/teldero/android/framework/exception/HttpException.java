/*
 * Decompiled with CFR 0.152.
 */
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
