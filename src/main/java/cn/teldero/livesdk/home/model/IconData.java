package cn.teldero.livesdk.home.model;

import android.support.annotation.Keep;

/**
 * Entrance data from the icon API: the entrance audio URL, the launcher icon and an announcement.
 */
@Keep
public class IconData {
    private String urlAudioPlay;
    private String icon;
    private String msg;

    public String getUrlAudioPlay() {
        return urlAudioPlay;
    }

    public void setUrlAudioPlay(String urlAudioPlay) {
        this.urlAudioPlay = urlAudioPlay;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
