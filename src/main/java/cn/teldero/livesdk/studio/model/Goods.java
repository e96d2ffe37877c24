/*
 * Holds one gift item's fields and flattens them to and from an Android Parcel, field by field in
 * one fixed order that the Parcel constructor and writeToParcel must both keep. copy builds a
 * second instance by writing this one into a pooled Parcel and reading it back through that same
 * constructor. Equality and hash code rest on goodsSn alone, so two items with the same goodsSn
 * but different prices or counts match in sets, maps and list lookups.
 */
package cn.teldero.livesdk.studio.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A gift on sale in the studio. Two goods are equal when their goodsSn match.
 */
public class Goods implements Parcelable {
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
    /**
     * Lets Android rebuild a Goods from a Parcel, for example when one is read back out of a
     * Bundle or Intent.
     */
    public static final Parcelable.Creator<Goods> CREATOR = new Parcelable.Creator<Goods>() {
        @Override
        public Goods createFromParcel(Parcel in) {
            return new Goods(in);
        }

        @Override
        public Goods[] newArray(int size) {
            return new Goods[size];
        }
    };

    public Goods() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; a field added or moved in only one of
     * the two shifts every later value into the wrong field.
     */
    protected Goods(Parcel in) {
        goodsSn = in.readString();
        type = in.readInt();
        name = in.readString();
        thumbnail = in.readString();
        priceShopping = in.readInt();
        paymentType = in.readInt();
        charisma = in.readInt();
        amount = in.readInt();
        amountFree = in.readInt();
        position = in.readInt();
        // The ExtendInfo class loader is needed to find its Creator; a null written by
        // writeParcelable reads back as null.
        extendInfo = (ExtendInfo) in.readParcelable(ExtendInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(goodsSn);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(thumbnail);
        dest.writeInt(priceShopping);
        dest.writeInt(paymentType);
        dest.writeInt(charisma);
        dest.writeInt(amount);
        dest.writeInt(amountFree);
        dest.writeInt(position);
        dest.writeParcelable(extendInfo, flags);
    }

    /**
     * The Parcel comes from Android's pool and is always recycled in finally, even when reading
     * throws.
     */
    public Goods copy() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            // Rewinds to the start, since writing leaves the position at the end and reading from
            // there would find no data.
            parcel.setDataPosition(0);
            return new Goods(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Goods)) {
            return false;
        }
        // TextUtils.equals also counts two null goodsSn as equal, so any two items without a
        // goodsSn are equal to each other.
        return TextUtils.equals(this.goodsSn, ((Goods) o).goodsSn);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: a null goodsSn hashes to 0, the same for every such item.
        return goodsSn != null ? goodsSn.hashCode() : 0;
    }

    public String getGoodsSn() {
        return goodsSn;
    }

    public void setGoodsSn(String goodsSn) {
        this.goodsSn = goodsSn;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getPriceShopping() {
        return priceShopping;
    }

    public void setPriceShopping(int priceShopping) {
        this.priceShopping = priceShopping;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public int getCharisma() {
        return charisma;
    }

    public void setCharisma(int charisma) {
        this.charisma = charisma;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getAmountFree() {
        return amountFree;
    }

    public void setAmountFree(int amountFree) {
        this.amountFree = amountFree;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ExtendInfo getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(ExtendInfo extendInfo) {
        this.extendInfo = extendInfo;
    }
}
