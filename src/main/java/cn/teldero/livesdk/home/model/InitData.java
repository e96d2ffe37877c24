package cn.teldero.livesdk.home.model;

import android.support.annotation.Keep;
import cn.teldero.livesdk.generic.model.IMUserInfo;
import cn.teldero.livesdk.generic.model.Settings;
import cn.teldero.livesdk.generic.model.UserInfo;
import cn.teldero.livesdk.generic.model.WebLinkConf;

@Keep
public class InitData {
    private boolean intermodal;
    private UserInfo userInfo;
    private IMUserInfo imUserInfo;
    private WebLinkConf linkConf;
    private Settings settings;
    private String token;

    public boolean isIntermodal() {
        return this.intermodal;
    }

    public void setIntermodal(boolean intermodal) {
        this.intermodal = intermodal;
    }

    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public IMUserInfo getImUserInfo() {
        return this.imUserInfo;
    }

    public void setImUserInfo(IMUserInfo imUserInfo) {
        this.imUserInfo = imUserInfo;
    }

    public WebLinkConf getLinkConf() {
        return this.linkConf;
    }

    public void setLinkConf(WebLinkConf linkConf) {
        this.linkConf = linkConf;
    }

    public Settings getSettings() {
        return this.settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
