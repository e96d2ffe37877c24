package cn.teldero.livesdk.studio.model;

import cn.teldero.livesdk.generic.model.UserInfo;
import java.util.List;

/**
 * The gifts on offer and the user's profile with their balances.
 */
public class GiftShelves {
    private UserInfo profile;
    private List<Goods> shelves;

    public UserInfo getProfile() {
        return profile;
    }

    public void setProfile(UserInfo profile) {
        this.profile = profile;
    }

    public List<Goods> getShelves() {
        return shelves;
    }

    public void setShelves(List<Goods> shelves) {
        this.shelves = shelves;
    }
}
