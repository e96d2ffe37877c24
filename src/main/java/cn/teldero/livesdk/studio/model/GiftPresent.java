package cn.teldero.livesdk.studio.model;

import cn.teldero.livesdk.generic.model.UserInfo;

/**
 * The server's reply to a gift sent: the user's profile after paying.
 */
public class GiftPresent {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
