/*
 * Holds a studio's room fields, its anchor and an ordered map of playback URLs, and flattens them
 * to and from a Parcel in one fixed order. The map goes into the Parcel as a count followed by key
 * and value pairs, and comes back in that order because it is a LinkedHashMap. setPlaybacks stores
 * a copy of the caller's map, while getPlaybackVideos hands out the live map, so changes made
 * through it alter this object and what it writes.
 */
package cn.teldero.livesdk.studio.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A studio's room and anchor details, with its playback video URLs in the server's order.
 */
public class StudioDetails implements Parcelable {
    private String id;
    private String account;
    private String nickname;
    private String avatar;
    private String thumbnail;
    private int status;
    private long watchCount;
    private String playbackAudio;
    /**
     * Never null: only this initializer and setPlaybacks assign it, and both give a LinkedHashMap,
     * so writeToParcel and getPlaybackVideos need no null check.
     */
    private Map<String, String> playbacks = new LinkedHashMap<String, String>();
    private AnchorInfo anchor;
    public static final Parcelable.Creator<StudioDetails> CREATOR = new Parcelable.Creator<StudioDetails>() {
        @Override
        public StudioDetails createFromParcel(Parcel in) {
            return new StudioDetails(in);
        }

        @Override
        public StudioDetails[] newArray(int size) {
            return new StudioDetails[size];
        }
    };

    public StudioDetails() {
    }

    protected StudioDetails(Parcel in) {
        id = in.readString();
        account = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        thumbnail = in.readString();
        status = in.readInt();
        watchCount = in.readLong();
        playbackAudio = in.readString();
        // Field initializers run before this body, so the pairs go into the empty map made at its
        // declaration.
        int size = in.readInt();
        for (int i = 0; i < size; ++i) {
            // Java evaluates arguments left to right, so the key is read before its value,
            // matching the write order.
            playbacks.put(in.readString(), in.readString());
        }
        anchor = (AnchorInfo) in.readParcelable(AnchorInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(account);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(thumbnail);
        dest.writeInt(status);
        dest.writeLong(watchCount);
        dest.writeString(playbackAudio);
        // Two entries are written as 2, key1, value1, key2, value2; the constructor reads the
        // count first and then that many pairs.
        dest.writeInt(playbacks.size());
        for (Map.Entry<String, String> entry : playbacks.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeParcelable(anchor, flags);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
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

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getWatchCount() {
        return watchCount;
    }

    public void setWatchCount(long watchCount) {
        this.watchCount = watchCount;
    }

    public String getPlaybackAudio() {
        return playbackAudio;
    }

    public void setPlaybackAudio(String playbackAudio) {
        this.playbackAudio = playbackAudio;
    }

    /**
     * A null map leaves an empty one; otherwise entries are copied in the caller's iteration
     * order, so later changes to the caller's map do not reach this object.
     */
    public void setPlaybacks(Map<String, String> playbacks) {
        this.playbacks = new LinkedHashMap<String, String>();
        if (playbacks != null) {
            this.playbacks.putAll(playbacks);
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, String> getPlaybackVideos() {
        return playbacks;
    }

    public AnchorInfo getAnchor() {
        return anchor;
    }

    public void setAnchor(AnchorInfo anchor) {
        this.anchor = anchor;
    }
}
