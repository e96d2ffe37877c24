package cn.teldero.livesdk.studio.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AnchorInfo
implements Parcelable {
    private String nickname;
    private String avatar;
    private String description;
    private int follows;
    private int firePoints;
    private int watchNum;
    private boolean following;
    public static final Parcelable.Creator<AnchorInfo> CREATOR = new Parcelable.Creator<AnchorInfo>(){

        @Override
        public AnchorInfo createFromParcel(Parcel in) {
            return new AnchorInfo(in);
        }

        public AnchorInfo[] newArray(int size) {
            return new AnchorInfo[size];
        }
    };

    public AnchorInfo() {
    }

    protected AnchorInfo(Parcel in) {
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.description = in.readString();
        this.follows = in.readInt();
        this.firePoints = in.readInt();
        this.watchNum = in.readInt();
        this.following = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.description);
        dest.writeInt(this.follows);
        dest.writeInt(this.firePoints);
        dest.writeInt(this.watchNum);
        dest.writeByte((byte)(this.following ? 1 : 0));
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

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getFollows() {
        return this.follows;
    }

    public void setFollows(int follows) {
        this.follows = follows;
    }

    public int getFirePoints() {
        return this.firePoints;
    }

    public void setFirePoints(int firePoints) {
        this.firePoints = firePoints;
    }

    public int getWatchNum() {
        return this.watchNum;
    }

    public void setWatchNum(int watchNum) {
        this.watchNum = watchNum;
    }

    public boolean isFollowing() {
        return this.following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }
}
