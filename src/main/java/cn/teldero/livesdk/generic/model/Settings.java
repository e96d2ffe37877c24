/*
 * Holds playback settings read from the JSON keys internet, small_window, backstage, inplay and
 * minitype as int flags, and carries them between components as a Parcelable. Two boolean fields
 * let local code switch auto-play without WLAN and in-play on, and the query methods combine each
 * boolean with its int flag, counting only the value 1 as on. Only the five int fields cross a
 * parcel, so both booleans are false again on the receiving side.
 */
package cn.teldero.livesdk.generic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import cn.teldero.android.framework.json.annotation.JSONField;

@Keep
public class Settings implements Parcelable {

    public static final Parcelable.Creator<Settings> CREATOR = new Parcelable.Creator<Settings>() {
        @Override
        public Settings createFromParcel(Parcel source) {
            return new Settings(source);
        }

        @Override
        public Settings[] newArray(int size) {
            return new Settings[size];
        }
    };

    /**
     * 非Wlan是否需要自动播放
     */
    @JSONField(name = "internet")
    private int isAutoPlay;

    /**
     * 是否打开小窗
     */
    @JSONField(name = "small_window")
    private int isSmallWindow;

    @JSONField(name = "backstage")
    private int isBackstage;

    @JSONField(name = "inplay")
    private int isInPlay;

    @JSONField(name = "minitype")
    private int miniType;

    /**
     * Set only through enableAutoplayNoWlan and never written to the parcel.
     */
    private boolean autoPlayNoWlan;

    private boolean inPlay;

    public Settings() {
    }

    /**
     * Reads the ints in the same order writeToParcel writes them; changing the order on one side
     * only would silently swap the values.
     */
    private Settings(Parcel in) {
        isAutoPlay = in.readInt();
        isSmallWindow = in.readInt();
        isBackstage = in.readInt();
        isInPlay = in.readInt();
        miniType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isAutoPlay);
        dest.writeInt(isSmallWindow);
        dest.writeInt(isBackstage);
        dest.writeInt(isInPlay);
        dest.writeInt(miniType);
    }

    public boolean isAutoPlayNoWlan() {
        // True if enabled locally or if the JSON value is exactly 1; for example, isAutoPlay of 2
        // with no local enable gives false.
        return autoPlayNoWlan || isAutoPlay == 1;
    }

    public boolean isInPlay() {
        return inPlay || isInPlay == 1;
    }

    public int getIsAutoPlay() {
        return isAutoPlay;
    }

    public void setIsAutoPlay(int isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
    }

    public int getIsSmallWindow() {
        return isSmallWindow;
    }

    public void enableAutoplayNoWlan(boolean enable) {
        this.autoPlayNoWlan = enable;
    }

    public void enableInplay(boolean enable) {
        this.inPlay = enable;
    }

    public void setIsSmallWindow(int isSmallWindow) {
        this.isSmallWindow = isSmallWindow;
    }

    public int getIsBackstage() {
        return isBackstage;
    }

    public void setIsBackstage(int isBackstage) {
        this.isBackstage = isBackstage;
    }

    public int getIsInPlay() {
        return isInPlay;
    }

    /**
     * Writes the same field as enableInplay; neither method touches isInPlay, so getIsInPlay still
     * returns the JSON value.
     */
    public void setInPlay(boolean inPlay) {
        this.inPlay = inPlay;
    }

    public int getMiniType() {
        return miniType;
    }

    public void setMiniType(int miniType) {
        this.miniType = miniType;
    }
}
