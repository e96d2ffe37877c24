package cn.teldero.livesdk.generic.model;

import android.support.annotation.Keep;

/**
 * Instant-messaging login of the user (token and port), from the init response.
 */
@Keep
public class IMUserInfo {
    private String token;
    private int port;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
