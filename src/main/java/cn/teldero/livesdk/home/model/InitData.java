/*
 * Holds no logic, only a getter and setter for each of six fields. The nested model types let each
 * part of the response be passed on alone. For example, isIntermodal() supplies the flag that
 * SdkState.runIntermodal keeps, and getUserInfo() yields the profile type that is stored under
 * CONF_USER_PROFILE.
 */
package cn.teldero.livesdk.home.model;

import android.support.annotation.Keep;
import cn.teldero.livesdk.generic.model.IMUserInfo;
import cn.teldero.livesdk.generic.model.Settings;
import cn.teldero.livesdk.generic.model.UserInfo;
import cn.teldero.livesdk.generic.model.WebLinkConf;

/**
 * Payload of the SDK init API: user profile, IM login, web links, settings and the session token.
 */
@Keep
public class InitData {
    /**
     * The boolean getter is named isIntermodal, following the bean convention for booleans.
     */
    private boolean intermodal;
    private UserInfo userInfo;
    private IMUserInfo imUserInfo;
    private WebLinkConf linkConf;
    private Settings settings;
    /**
     * This is a separate value from IMUserInfo's token, which belongs to the instant-messaging
     * login.
     */
    private String token;

    public boolean isIntermodal() {
        return intermodal;
    }

    public void setIntermodal(boolean intermodal) {
        this.intermodal = intermodal;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public IMUserInfo getImUserInfo() {
        return imUserInfo;
    }

    public void setImUserInfo(IMUserInfo imUserInfo) {
        this.imUserInfo = imUserInfo;
    }

    public WebLinkConf getLinkConf() {
        return linkConf;
    }

    public void setLinkConf(WebLinkConf linkConf) {
        this.linkConf = linkConf;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
