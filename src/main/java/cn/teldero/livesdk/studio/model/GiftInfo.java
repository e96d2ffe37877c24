package cn.teldero.livesdk.studio.model;

import cn.teldero.livesdk.generic.model.UserInfo;
import cn.teldero.livesdk.studio.model.Goods;

public class GiftInfo {
    private String name;
    private int count;
    private String userName;
    private String userAvatar;

    public GiftInfo() {
    }

    public GiftInfo(Goods goods) {
        if (goods != null) {
            this.name = goods.getName();
            this.count = goods.getAmount();
        }
    }

    public void setUserAttrs(UserInfo user) {
        if (user != null) {
            this.userName = user.getNickname();
            this.userAvatar = user.getAvatar();
        }
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return this.userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }
}
