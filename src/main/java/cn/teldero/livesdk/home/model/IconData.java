package cn.teldero.livesdk.home.model;

import android.support.annotation.Keep;

@Keep
public class IconData {
    private String urlAudioPlay;
    private String icon;
    private String msg;

    public String getUrlAudioPlay() {
        return this.urlAudioPlay;
    }

    public void setUrlAudioPlay(String urlAudioPlay) {
        this.urlAudioPlay = urlAudioPlay;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
