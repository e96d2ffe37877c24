package cn.teldero.livesdk.common.util.http;

/**
 * A failed live API request, carrying the response code alongside the message.
 */
public class RequestException extends Exception {
    private final int respCode;

    public RequestException(int respCode, String msg) {
        super(msg);
        this.respCode = respCode;
    }

    public int getRespCode() {
        return respCode;
    }
}
