package cn.teldero.livesdk.studio.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class StudioPlaybacks {
    private Map<String, String> playbacks = new LinkedHashMap<String, String>();

    public Map<String, String> getPlaybacks() {
        return this.playbacks;
    }

    public void setPlaybacks(Map<String, String> playbacks) {
        this.playbacks = playbacks;
    }
}
