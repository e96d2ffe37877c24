package cn.teldero.livesdk.generic.model;

import android.support.annotation.Keep;

@Keep
public class WebLinkConf {
    private String websocketUrl;
    private String chestWebUrl;

    public String getWebsocketUrl() {
        return this.websocketUrl;
    }

    public void setWebsocketUrl(String websocketUrl) {
        this.websocketUrl = websocketUrl;
    }

    public String getChestWebUrl() {
        return this.chestWebUrl;
    }

    public void setChestWebUrl(String chestWebUrl) {
        this.chestWebUrl = chestWebUrl;
    }
}
