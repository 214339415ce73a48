/*
 * Carries one purchase option between components as a Parcelable. The type, price and description
 * are written and read in that order.
 */
package com.iflytek.ggread.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A way to buy chapters: its type (sent when the order is created), price and description.
 */
public class OrderType implements Parcelable {
    private String type;
    private float price;
    private String description;

    public OrderType() {
    }

    /**
     * Must read the fields in the order writeToParcel writes them. A new field has to go in the
     * same place in both methods.
     */
    protected OrderType(Parcel in) {
        type = in.readString();
        price = in.readFloat();
        description = in.readString();
    }

    /**
     * Android finds this field by name to rebuild OrderType objects and arrays from a Parcel.
     */
    public static final Creator<OrderType> CREATOR = new Creator<OrderType>() {
        @Override
        public OrderType createFromParcel(Parcel in) {
            return new OrderType(in);
        }

        @Override
        public OrderType[] newArray(int size) {
            return new OrderType[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeFloat(price);
        dest.writeString(description);
    }
}
