/*
 * Outcome of a synchronous request: code, message and data; success means the code equals
 * HttpConsts.CODE_SUCCESS.
 */
package com.weldeno.http;

public class RequestSyncResult<Result> {
    public int code;
    public String msg;
    public Result data;

    @Override
    public String toString() {
        return " RequestSyncResult: code_" + code + ", msg_" + msg + ", obj_" + data;
    }

    public boolean isSuccess() {
        return this.code == HttpConsts.CODE_SUCCESS;
    }
}
