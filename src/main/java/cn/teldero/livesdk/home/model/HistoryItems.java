/*
 * Plain data holder for one chat history entry. Getters and setters expose the type and text
 * strings and a nested Sender. @Keep on the outer and nested class keeps their names and members
 * from being removed or renamed by code shrinking.
 */
package cn.teldero.livesdk.home.model;

import android.support.annotation.Keep;

/**
 * One chat history message: its type, its text and who sent it.
 */
@Keep
public class HistoryItems {
    private String type;
    private String text;
    /**
     * Typed as the nested Sender, which holds only a name and an avatar, not as the full UserInfo
     * profile.
     */
    private Sender userInfo;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Sender getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(Sender userInfo) {
        this.userInfo = userInfo;
    }

    /** Name and avatar of the message sender. */
    @Keep
    public static class Sender {
        private String name;
        private String avatar;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
