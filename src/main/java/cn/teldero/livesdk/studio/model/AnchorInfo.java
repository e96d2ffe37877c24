/*
 * Carries anchor data between Android components as a Parcelable. writeToParcel writes the fields
 * in a fixed order: three strings, three ints, then following as one byte. The Parcel constructor
 * reads them back in exactly that order. A field added to one method must go into the other at the
 * same position, or every later value comes back shifted. CREATOR is the entry point Android uses
 * to rebuild instances, and the no-argument constructor leaves strings null, counts 0 and
 * following false.
 */
package cn.teldero.livesdk.studio.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The anchor of a studio: name, avatar, introduction and counts, and whether the user follows them.
 */
public class AnchorInfo implements Parcelable {
    private String nickname;
    private String avatar;
    private String description;
    private int follows;
    private int firePoints;
    private int watchNum;
    private boolean following;
    /**
     * The Parcelable contract requires this public static field; it rebuilds single instances and
     * sizes arrays.
     */
    public static final Parcelable.Creator<AnchorInfo> CREATOR = new Parcelable.Creator<AnchorInfo>() {
        @Override
        public AnchorInfo createFromParcel(Parcel in) {
            return new AnchorInfo(in);
        }

        @Override
        public AnchorInfo[] newArray(int size) {
            return new AnchorInfo[size];
        }
    };

    public AnchorInfo() {
    }

    /**
     * This constructor must read in the same order that writeToParcel writes.
     */
    protected AnchorInfo(Parcel in) {
        nickname = in.readString();
        avatar = in.readString();
        description = in.readString();
        follows = in.readInt();
        firePoints = in.readInt();
        watchNum = in.readInt();
        // The flag is stored as one byte, and any nonzero byte reads back as true.
        following = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(description);
        dest.writeInt(follows);
        dest.writeInt(firePoints);
        dest.writeInt(watchNum);
        // The flag is written as byte 1 for true and 0 for false, which matches the read in the
        // Parcel constructor.
        dest.writeByte((byte) (following ? 1 : 0));
    }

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getFollows() {
        return follows;
    }

    public void setFollows(int follows) {
        this.follows = follows;
    }

    public int getFirePoints() {
        return firePoints;
    }

    public void setFirePoints(int firePoints) {
        this.firePoints = firePoints;
    }

    public int getWatchNum() {
        return watchNum;
    }

    public void setWatchNum(int watchNum) {
        this.watchNum = watchNum;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }
}
