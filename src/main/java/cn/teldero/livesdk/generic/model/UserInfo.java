package cn.teldero.livesdk.generic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class UserInfo
implements Parcelable {
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>(){

        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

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
    private long modifyNameTime;

    public UserInfo() {
    }

    private UserInfo(Parcel in) {
        this.appId = in.readString();
        this.userId = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.coin = in.readInt();
        this.point = in.readLong();
        this.gameCoinIngot = in.readInt();
        this.modifyNameTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appId);
        dest.writeString(this.userId);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeInt(this.coin);
        dest.writeLong(this.point);
        dest.writeInt(this.gameCoinIngot);
        dest.writeLong(this.modifyNameTime);
    }

    public String getAppId() {
        return this.appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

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

    public int getCoin() {
        return this.coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public long getPoint() {
        return this.point;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    public int getGameCoinIngot() {
        return this.gameCoinIngot;
    }

    public void setGameCoinIngot(int gameCoinIngot) {
        this.gameCoinIngot = gameCoinIngot;
    }

    public long getModifyNameTime() {
        return this.modifyNameTime;
    }

    public void setModifyNameTime(long modifyNameTime) {
        this.modifyNameTime = modifyNameTime;
    }
}
