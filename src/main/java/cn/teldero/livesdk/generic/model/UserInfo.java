/*
 * Moves the live user's profile between components as an Android Parcel and lets callers fill it
 * field by field through the public no-arg constructor and setters. writeToParcel and the private
 * Parcel constructor form a matched pair that must stay in step. CREATOR is the entry point the
 * platform uses to rebuild instances from a parcel, and newArray serves arrays of them.
 */
package cn.teldero.livesdk.generic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * Profile of the signed-in live user (ids, nickname, avatar and balances), stored in Config under
 * CONF_USER_PROFILE. Parcelable; the parcel order is the field order below.
 */
@Keep
public class UserInfo implements Parcelable {
    /**
     * Android finds this public static field by its exact name CREATOR when it unparcels a
     * UserInfo, so renaming it or making it non-public breaks rebuilding from a parcel.
     */
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
    private String appId;
    private String userId;
    private String nickname;
    private String avatar;
    private int coin;
    private long point;
    private int gameCoinIngot;
    /** Unix time in seconds of the last nickname change; 0 when never changed. */
    private long modifyNameTime;

    public UserInfo() {
    }

    /**
     * Each read must match writeToParcel in type and position. For example, swapping the int coin
     * and the long point here would shift the stream, so point and every field after it would be
     * misread.
     */
    private UserInfo(Parcel in) {
        appId = in.readString();
        userId = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        coin = in.readInt();
        point = in.readLong();
        gameCoinIngot = in.readInt();
        modifyNameTime = in.readLong();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor or other special object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be written here and read in the Parcel constructor at the same
        // position, with the same read/write type.
        dest.writeString(appId);
        dest.writeString(userId);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeInt(coin);
        dest.writeLong(point);
        dest.writeInt(gameCoinIngot);
        dest.writeLong(modifyNameTime);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public long getPoint() {
        return point;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    public int getGameCoinIngot() {
        return gameCoinIngot;
    }

    public void setGameCoinIngot(int gameCoinIngot) {
        this.gameCoinIngot = gameCoinIngot;
    }

    public long getModifyNameTime() {
        return modifyNameTime;
    }

    public void setModifyNameTime(long modifyNameTime) {
        this.modifyNameTime = modifyNameTime;
    }
}
