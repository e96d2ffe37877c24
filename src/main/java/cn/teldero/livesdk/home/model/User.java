package cn.teldero.livesdk.home.model;

import android.support.annotation.Keep;
import cn.teldero.livesdk.generic.model.UserInfo;

@Keep
public class User {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
