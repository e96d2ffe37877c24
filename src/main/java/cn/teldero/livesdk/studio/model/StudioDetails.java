package cn.teldero.livesdk.studio.model;

import android.os.Parcel;
import android.os.Parcelable;
import cn.teldero.livesdk.studio.model.AnchorInfo;
import java.util.LinkedHashMap;
import java.util.Map;

public class StudioDetails
implements Parcelable {
    private String id;
    private String account;
    private String nickname;
    private String avatar;
    private String thumbnail;
    private int status;
    private long watchCount;
    private String playbackAudio;
    private Map<String, String> playbacks = new LinkedHashMap<String, String>();
    private AnchorInfo anchor;
    public static final Parcelable.Creator<StudioDetails> CREATOR = new Parcelable.Creator<StudioDetails>(){

        @Override
        public StudioDetails createFromParcel(Parcel in) {
            return new StudioDetails(in);
        }

        public StudioDetails[] newArray(int size) {
            return new StudioDetails[size];
        }
    };

    public StudioDetails() {
    }

    protected StudioDetails(Parcel in) {
        this.id = in.readString();
        this.account = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.thumbnail = in.readString();
        this.status = in.readInt();
        this.watchCount = in.readLong();
        this.playbackAudio = in.readString();
        int size = in.readInt();
        for (int i = 0; i < size; ++i) {
            this.playbacks.put(in.readString(), in.readString());
        }
        this.anchor = (AnchorInfo)in.readParcelable(AnchorInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.account);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.thumbnail);
        dest.writeInt(this.status);
        dest.writeLong(this.watchCount);
        dest.writeString(this.playbackAudio);
        dest.writeInt(this.playbacks.size());
        for (Map.Entry<String, String> entry : this.playbacks.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeParcelable(this.anchor, flags);
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return this.account;
    }

    public void setAccount(String account) {
        this.account = account;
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

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getWatchCount() {
        return this.watchCount;
    }

    public void setWatchCount(long watchCount) {
        this.watchCount = watchCount;
    }

    public String getPlaybackAudio() {
        return this.playbackAudio;
    }

    public void setPlaybackAudio(String playbackAudio) {
        this.playbackAudio = playbackAudio;
    }

    public void setPlaybacks(Map<String, String> playbacks) {
        this.playbacks = new LinkedHashMap<String, String>();
        if (playbacks != null) {
            this.playbacks.putAll(playbacks);
        }
    }

    public Map<String, String> getPlaybackVideos() {
        return this.playbacks;
    }

    public AnchorInfo getAnchor() {
        return this.anchor;
    }

    public void setAnchor(AnchorInfo anchor) {
        this.anchor = anchor;
    }
}
