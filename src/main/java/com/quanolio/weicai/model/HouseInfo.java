/*
 * Parcelable holder for one room: identifiers, owner, counts, name, password, flags and a list of
 * attendee head strings. writeToParcel and the Parcel constructor walk the fields in the same
 * order, so changing one side without the other shifts every later read. Booleans travel as single
 * bytes, and the list goes through the string-list helpers.
 */
package com.quanolio.weicai.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HouseInfo implements Parcelable {
    public int RoomId;
    public String CreateTime;
    public String OwnerAccountName;
    public int AttendCount;
    public int AttendonlineCount;
    public int Status;
    public int QuoteCount;
    public int UndertakeCount;
    public int DealCount;
    public String RoomName;
    public String RoomPassword;
    public boolean IsShowAccountInfo;
    public boolean IsNeedPassword;
    public boolean IsOwner;
    /**
     * Carried through the Parcel as a plain string list; null is written as -1 and read back as
     * null.
     */
    public List<String> AttendHeadList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.RoomId);
        dest.writeString(this.CreateTime);
        dest.writeString(this.OwnerAccountName);
        dest.writeInt(this.AttendCount);
        dest.writeInt(this.AttendonlineCount);
        dest.writeInt(this.Status);
        dest.writeInt(this.QuoteCount);
        dest.writeInt(this.UndertakeCount);
        dest.writeInt(this.DealCount);
        dest.writeString(this.RoomName);
        dest.writeString(this.RoomPassword);
        // Each flag is one byte, 1 or 0, and the reads treat any non-zero byte as true.
        dest.writeByte(this.IsShowAccountInfo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.IsNeedPassword ? (byte) 1 : (byte) 0);
        dest.writeByte(this.IsOwner ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.AttendHeadList);
    }

    public HouseInfo() {
    }

    protected HouseInfo(Parcel in) {
        this.RoomId = in.readInt();
        this.CreateTime = in.readString();
        this.OwnerAccountName = in.readString();
        this.AttendCount = in.readInt();
        this.AttendonlineCount = in.readInt();
        this.Status = in.readInt();
        this.QuoteCount = in.readInt();
        this.UndertakeCount = in.readInt();
        this.DealCount = in.readInt();
        this.RoomName = in.readString();
        this.RoomPassword = in.readString();
        this.IsShowAccountInfo = in.readByte() != 0;
        this.IsNeedPassword = in.readByte() != 0;
        this.IsOwner = in.readByte() != 0;
        this.AttendHeadList = in.createStringArrayList();
    }

    /**
     * Rebuilds instances from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<HouseInfo> CREATOR = new Parcelable.Creator<HouseInfo>() {
        @Override
        public HouseInfo createFromParcel(Parcel source) {
            return new HouseInfo(source);
        }

        @Override
        public HouseInfo[] newArray(int size) {
            return new HouseInfo[size];
        }
    };
}
