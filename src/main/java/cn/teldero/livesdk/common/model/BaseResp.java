package cn.teldero.livesdk.common.model;

import android.support.annotation.Keep;

/**
 * Envelope of every live API response: a result code, a message and the typed payload.
 */
@Keep
public class BaseResp<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
