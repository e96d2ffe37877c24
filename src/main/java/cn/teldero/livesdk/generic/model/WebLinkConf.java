package cn.teldero.livesdk.generic.model;

import android.support.annotation.Keep;

/**
 * Web addresses from the init response: the websocket server and the chest web page.
 */
@Keep
public class WebLinkConf {
    private String websocketUrl;
    private String chestWebUrl;

    public String getWebsocketUrl() {
        return websocketUrl;
    }

    public void setWebsocketUrl(String websocketUrl) {
        this.websocketUrl = websocketUrl;
    }

    public String getChestWebUrl() {
        return chestWebUrl;
    }

    public void setChestWebUrl(String chestWebUrl) {
        this.chestWebUrl = chestWebUrl;
    }
}
