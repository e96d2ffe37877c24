package cn.teldero.livesdk.home.model;

import android.support.annotation.Keep;
import cn.teldero.livesdk.generic.model.UserInfo;

/**
 * Payload of the user info API, wrapping the user's profile.
 */
@Keep
public class User {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
