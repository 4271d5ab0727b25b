/*
 * Holds one luck-info record (deal and luck ids, timing strings, a win flag, counters, image URLs
 * and ordering fields) and makes it Parcelable so Android can pass it between components.
 * writeToParcel writes the sixteen fields in one fixed sequence, and the protected Parcel
 * constructor reads them back in that same sequence. CREATOR is how the platform reaches that
 * constructor. The two sides must stay in step, because adding, removing or reordering a field on
 * one side only shifts every later read.
 */
package com.quanolio.weicai.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * desc  : 幸运幻想信息model
 */

public class RespLuckInfo implements Parcelable {

    public int DealId;
    public String AttendTime;
    public boolean IsWin;
    public int LuckId;
    public String LuckName;
    public String ShowNumber;
    public int Status;
    public int RequireBonusOnce;
    public int RequireTolCount;
    public int AttendCount;
    public String Remark;
    public String SmallImgUrl;
    public String BigImgUrl;
    public String BeginTime;
    public int LotterySecond;
    public int OrderIndex;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.DealId);
        dest.writeString(this.AttendTime);
        // IsWin is stored as a single byte, 1 for true and 0 for false, which matches the != 0
        // test in the reading constructor.
        dest.writeByte(this.IsWin ? (byte) 1 : (byte) 0);
        dest.writeInt(this.LuckId);
        dest.writeString(this.LuckName);
        dest.writeString(this.ShowNumber);
        dest.writeInt(this.Status);
        dest.writeInt(this.RequireBonusOnce);
        dest.writeInt(this.RequireTolCount);
        dest.writeInt(this.AttendCount);
        dest.writeString(this.Remark);
        dest.writeString(this.SmallImgUrl);
        dest.writeString(this.BigImgUrl);
        dest.writeString(this.BeginTime);
        dest.writeInt(this.LotterySecond);
        dest.writeInt(this.OrderIndex);
    }

    /**
     * An explicit no-argument constructor is required because declaring the Parcel constructor
     * removes Java's default one; it leaves every field at 0, false or null.
     */
    public RespLuckInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. For example, the third value
     * read is the IsWin byte, so a written 1 yields true. A String written as null with
     * writeString comes back as null.
     */
    protected RespLuckInfo(Parcel in) {
        this.DealId = in.readInt();
        this.AttendTime = in.readString();
        this.IsWin = in.readByte() != 0;
        this.LuckId = in.readInt();
        this.LuckName = in.readString();
        this.ShowNumber = in.readString();
        this.Status = in.readInt();
        this.RequireBonusOnce = in.readInt();
        this.RequireTolCount = in.readInt();
        this.AttendCount = in.readInt();
        this.Remark = in.readString();
        this.SmallImgUrl = in.readString();
        this.BigImgUrl = in.readString();
        this.BeginTime = in.readString();
        this.LotterySecond = in.readInt();
        this.OrderIndex = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild objects. createFromParcel delegates to
     * the protected constructor, and newArray returns an array of the given size with every slot
     * null.
     */
    public static final Parcelable.Creator<RespLuckInfo> CREATOR = new Parcelable.Creator<RespLuckInfo>() {
        @Override
        public RespLuckInfo createFromParcel(Parcel source) {
            return new RespLuckInfo(source);
        }

        @Override
        public RespLuckInfo[] newArray(int size) {
            return new RespLuckInfo[size];
        }
    };
}
