/*
 * Parcels its two ints, urice first and then gamepoints, and reads them back in that same order.
 * Both are ints, so swapping the order in only one method still works but silently exchanges the
 * two values. The no-argument constructor leaves both at 0.
 */
package cn.teldero.livesdk.studio.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a gift brings its giver besides the gift itself: urice and game points.
 */
public class ExtendInfo implements Parcelable {
    private int urice;
    private int gamepoints;
    public static final Parcelable.Creator<ExtendInfo> CREATOR = new Parcelable.Creator<ExtendInfo>() {
        @Override
        public ExtendInfo createFromParcel(Parcel in) {
            return new ExtendInfo(in);
        }

        @Override
        public ExtendInfo[] newArray(int size) {
            return new ExtendInfo[size];
        }
    };

    public ExtendInfo() {
    }

    /**
     * The read order must match writeToParcel: urice first, then gamepoints.
     */
    protected ExtendInfo(Parcel in) {
        urice = in.readInt();
        gamepoints = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(urice);
        dest.writeInt(gamepoints);
    }

    public int getUrice() {
        return urice;
    }

    public void setUrice(int urice) {
        this.urice = urice;
    }

    public int getGamepoints() {
        return gamepoints;
    }

    public void setGamepoints(int gamepoints) {
        this.gamepoints = gamepoints;
    }
}
