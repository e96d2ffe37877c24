package cn.teldero.livesdk.studio.model;

import cn.teldero.livesdk.generic.model.UserInfo;
import cn.teldero.livesdk.studio.model.Goods;
import java.util.List;

public class GiftShelves {
    private UserInfo profile;
    private List<Goods> shelves;

    public UserInfo getProfile() {
        return this.profile;
    }

    public void setProfile(UserInfo profile) {
        this.profile = profile;
    }

    public List<Goods> getShelves() {
        return this.shelves;
    }

    public void setShelves(List<Goods> shelves) {
        this.shelves = shelves;
    }
}
