package cn.teldero.livesdk.studio.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The playback video URLs of a studio, in the server's order.
 */
public class StudioPlaybacks {
    private Map<String, String> playbacks = new LinkedHashMap<String, String>();

    public Map<String, String> getPlaybacks() {
        return playbacks;
    }

    public void setPlaybacks(Map<String, String> playbacks) {
        this.playbacks = playbacks;
    }
}
