/*
 * Room member model holding a head URL and a time string, Parcelable so it can be passed between
 * Android components.
 */
package com.quanolio.weicai.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 房间成员
 */
public class RoomMember implements Parcelable {
    public String HeadUrl;
    public String Time;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.HeadUrl);
        dest.writeString(this.Time);
    }

    public RoomMember() {
    }

    protected RoomMember(Parcel in) {
        this.HeadUrl = in.readString();
        this.Time = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild RoomMember objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<RoomMember> CREATOR = new Parcelable.Creator<RoomMember>() {
        @Override
        public RoomMember createFromParcel(Parcel source) {
            return new RoomMember(source);
        }

        @Override
        public RoomMember[] newArray(int size) {
            return new RoomMember[size];
        }
    };
}
