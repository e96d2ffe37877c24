/*
 * Callback that receives either a parsed result or a failure code and message.
 */
package com.weldeno.http;

public interface IRequestListener<Result> {

    void success(Result result);

    void failed(int code, String msg);
}
