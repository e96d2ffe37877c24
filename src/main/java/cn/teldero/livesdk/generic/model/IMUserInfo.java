package cn.teldero.livesdk.generic.model;

import android.support.annotation.Keep;

@Keep
public class IMUserInfo {
    private String token;
    private int port;

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getPort() {
        return this.port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
