package cn.teldero.livesdk.common.util.http;

public class RequestException
extends Exception {
    private final int respCode;

    public RequestException(int respCode, String msg) {
        super(msg);
        this.respCode = respCode;
    }

    public int getRespCode() {
        return this.respCode;
    }
}
