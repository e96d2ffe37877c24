package cn.teldero.livesdk.studio.model;

import cn.teldero.livesdk.generic.model.UserInfo;

public class GiftPresent {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
