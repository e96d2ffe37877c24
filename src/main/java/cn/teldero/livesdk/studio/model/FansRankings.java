package cn.teldero.livesdk.studio.model;

import java.io.Serializable;
import java.util.List;

public class FansRankings
implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<Fan> items;

    public List<Fan> getItems() {
        return this.items;
    }

    public void setItems(List<Fan> items) {
        this.items = items;
    }

    public static class Fan
    implements Serializable {
        private static final long serialVersionUID = 1L;
        private String nickname;
        private String avatar;
        private long contribution;

        public String getNickname() {
            return this.nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return this.avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public long getContribution() {
            return this.contribution;
        }

        public void setContribution(long contribution) {
            this.contribution = contribution;
        }
    }
}
