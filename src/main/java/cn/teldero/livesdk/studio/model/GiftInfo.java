/*
 * Banner data filled from two sources: the constructor takes the gift's name and amount from
 * Goods, and setUserAttrs takes the giver's name and avatar from UserInfo. Null inputs leave
 * fields at their defaults or current values.
 */
package cn.teldero.livesdk.studio.model;

import cn.teldero.livesdk.generic.model.UserInfo;

/**
 * What a gift banner shows: the gift's name and count and the giver's name and avatar.
 */
public class GiftInfo {
    private String name;
    private int count;
    private String userName;
    private String userAvatar;

    public GiftInfo() {
    }

    /**
     * The gift's amount becomes count; with null goods, name stays null and count stays 0.
     */
    public GiftInfo(Goods goods) {
        if (goods != null) {
            name = goods.getName();
            count = goods.getAmount();
        }
    }

    /**
     * With a null user, userName and userAvatar keep whatever values they already held.
     */
    public void setUserAttrs(UserInfo user) {
        if (user != null) {
            userName = user.getNickname();
            userAvatar = user.getAvatar();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }
}
