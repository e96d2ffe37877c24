package cn.teldero.livesdk.home.model;

import android.support.annotation.Keep;

@Keep
public class HistoryItems {
    private String type;
    private String text;
    private Sender userInfo;

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Sender getUserInfo() {
        return this.userInfo;
    }

    public void setUserInfo(Sender userInfo) {
        this.userInfo = userInfo;
    }

    @Keep
    public static class Sender {
        private String name;
        private String avatar;

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return this.avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
