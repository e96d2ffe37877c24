package cn.teldero.livesdk.studio.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtendInfo
implements Parcelable {
    private int urice;
    private int gamepoints;
    public static final Parcelable.Creator<ExtendInfo> CREATOR = new Parcelable.Creator<ExtendInfo>(){

        @Override
        public ExtendInfo createFromParcel(Parcel in) {
            return new ExtendInfo(in);
        }

        public ExtendInfo[] newArray(int size) {
            return new ExtendInfo[size];
        }
    };

    public ExtendInfo() {
    }

    protected ExtendInfo(Parcel in) {
        this.urice = in.readInt();
        this.gamepoints = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.urice);
        dest.writeInt(this.gamepoints);
    }

    public int getUrice() {
        return this.urice;
    }

    public void setUrice(int urice) {
        this.urice = urice;
    }

    public int getGamepoints() {
        return this.gamepoints;
    }

    public void setGamepoints(int gamepoints) {
        this.gamepoints = gamepoints;
    }
}
