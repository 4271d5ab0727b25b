/*
 * Holds a name, address and phone and can travel in a Parcel. writeToParcel and the Parcel
 * constructor must handle the three strings in the same order.
 */
package com.quanolio.weicai.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressInfo implements Parcelable {
    public String name;
    public String address;
    public String phone;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in AddressInfo(Parcel): name, address, phone.
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.phone);
    }

    public AddressInfo() {
    }

    protected AddressInfo(Parcel in) {
        this.name = in.readString();
        this.address = in.readString();
        this.phone = in.readString();
    }

    /**
     * Required by the Parcelable contract; it rebuilds instances through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<AddressInfo> CREATOR = new Parcelable.Creator<AddressInfo>() {
        @Override
        public AddressInfo createFromParcel(Parcel source) {
            return new AddressInfo(source);
        }

        @Override
        public AddressInfo[] newArray(int size) {
            return new AddressInfo[size];
        }
    };
}
