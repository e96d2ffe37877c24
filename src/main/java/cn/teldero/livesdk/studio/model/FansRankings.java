/*
 * Serializable wrapper around a list of Fan entries. Both classes fix serialVersionUID at 1L, so
 * serialized data stays readable across builds as long as the fields stay compatible. The list is
 * null until setItems is called.
 */
package cn.teldero.livesdk.studio.model;

import java.io.Serializable;
import java.util.List;

/**
 * The fans who gave the anchor the most, in rank order, with their contribution.
 */
public class FansRankings implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * setItems stores the list it is given, not a copy; getItems returns that same list.
     */
    private List<Fan> items;

    public List<Fan> getItems() {
        return items;
    }

    public void setItems(List<Fan> items) {
        this.items = items;
    }

    public static class Fan implements Serializable {
        private static final long serialVersionUID = 1L;
        private String nickname;
        private String avatar;
        /**
         * Contribution is a long, so totals beyond the int range are kept.
         */
        private long contribution;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public long getContribution() {
            return contribution;
        }

        public void setContribution(long contribution) {
            this.contribution = contribution;
        }
    }
}
