package cn.teldero.livesdk.studio.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import cn.teldero.livesdk.studio.model.ExtendInfo;

public class Goods
implements Parcelable {
    private String goodsSn;
    private int type;
    private String name;
    private String thumbnail;
    private int priceShopping;
    private int paymentType;
    private int charisma;
    private int amount;
    private int amountFree;
    private int position;
    private ExtendInfo extendInfo;
    public static final Parcelable.Creator<Goods> CREATOR = new Parcelable.Creator<Goods>(){

        @Override
        public Goods createFromParcel(Parcel in) {
            return new Goods(in);
        }

        public Goods[] newArray(int size) {
            return new Goods[size];
        }
    };

    public Goods() {
    }

    protected Goods(Parcel in) {
        this.goodsSn = in.readString();
        this.type = in.readInt();
        this.name = in.readString();
        this.thumbnail = in.readString();
        this.priceShopping = in.readInt();
        this.paymentType = in.readInt();
        this.charisma = in.readInt();
        this.amount = in.readInt();
        this.amountFree = in.readInt();
        this.position = in.readInt();
        this.extendInfo = (ExtendInfo)in.readParcelable(ExtendInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.goodsSn);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.thumbnail);
        dest.writeInt(this.priceShopping);
        dest.writeInt(this.paymentType);
        dest.writeInt(this.charisma);
        dest.writeInt(this.amount);
        dest.writeInt(this.amountFree);
        dest.writeInt(this.position);
        dest.writeParcelable(this.extendInfo, flags);
    }

    public Goods copy() {
        Parcel parcel = Parcel.obtain();
        try {
            this.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Goods goods = new Goods(parcel);
            return goods;
        }
        finally {
            parcel.recycle();
        }
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Goods)) {
            return false;
        }
        return TextUtils.equals(this.goodsSn, ((Goods)o).goodsSn);
    }

    public int hashCode() {
        return this.goodsSn != null ? this.goodsSn.hashCode() : 0;
    }

    public String getGoodsSn() {
        return this.goodsSn;
    }

    public void setGoodsSn(String goodsSn) {
        this.goodsSn = goodsSn;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getPriceShopping() {
        return this.priceShopping;
    }

    public void setPriceShopping(int priceShopping) {
        this.priceShopping = priceShopping;
    }

    public int getPaymentType() {
        return this.paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public int getCharisma() {
        return this.charisma;
    }

    public void setCharisma(int charisma) {
        this.charisma = charisma;
    }

    public int getAmount() {
        return this.amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getAmountFree() {
        return this.amountFree;
    }

    public void setAmountFree(int amountFree) {
        this.amountFree = amountFree;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ExtendInfo getExtendInfo() {
        return this.extendInfo;
    }

    public void setExtendInfo(ExtendInfo extendInfo) {
        this.extendInfo = extendInfo;
    }
}
