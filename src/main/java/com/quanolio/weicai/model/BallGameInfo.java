/*
 * Parcelable holder for one ball game's teams, scores, times, amounts and attendee list.
 * writeToParcel and the Parcel constructor mirror each other field by field. Any field added,
 * removed or reordered must change in the same position on both sides, or every later value is
 * read from the wrong offset. Booleans travel as one byte each, and the attendee list travels as a
 * typed list rebuilt with RoomMember.CREATOR.
 */
package com.quanolio.weicai.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BallGameInfo implements Parcelable {
    public int Status;
    public int BetSealCountdownSeconds;
    public boolean IsHot;
    public String Title;
    public int HometeamScore;
    public int GuestteamScore;
    public String EndTime;
    public String LotteryNumber;
    public String ShowNumber;
    public String StartTime;
    public int GuestteamId;
    public int HometeamId;
    public String GuestteamName;
    public String HometeamName;
    public String GuestFlagUrl;
    public String HomeFlagUrl;
    public boolean Attend;
    public int OpenAmount;
    public int WagerAmount;
    public int DealAmount;
    public int Participation;
    public int HomeSpecial;
    public int GuestSpecial;
    public String SeasonType;
    public boolean IsOvertime;
    public List<RoomMember> AttendList;

    public BallGameInfo() {
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.Status);
        dest.writeInt(this.BetSealCountdownSeconds);
        // Booleans go as one byte, 1 for true and 0 for false, and the constructor reads them back
        // as byte != 0.
        dest.writeByte(this.IsHot ? (byte) 1 : (byte) 0);
        dest.writeString(this.Title);
        dest.writeInt(this.HometeamScore);
        dest.writeInt(this.GuestteamScore);
        dest.writeString(this.EndTime);
        dest.writeString(this.LotteryNumber);
        dest.writeString(this.ShowNumber);
        dest.writeString(this.StartTime);
        dest.writeInt(this.GuestteamId);
        dest.writeInt(this.HometeamId);
        dest.writeString(this.GuestteamName);
        dest.writeString(this.HometeamName);
        dest.writeString(this.GuestFlagUrl);
        dest.writeString(this.HomeFlagUrl);
        dest.writeByte(this.Attend ? (byte) 1 : (byte) 0);
        dest.writeInt(this.OpenAmount);
        dest.writeInt(this.WagerAmount);
        dest.writeInt(this.DealAmount);
        dest.writeInt(this.Participation);
        dest.writeInt(this.HomeSpecial);
        dest.writeInt(this.GuestSpecial);
        dest.writeString(this.SeasonType);
        dest.writeByte(this.IsOvertime ? (byte) 1 : (byte) 0);
        // writeTypedList writes -1 for a null list, which createTypedArrayList turns back into
        // null, so a missing list stays null rather than becoming empty.
        dest.writeTypedList(this.AttendList);
    }

    protected BallGameInfo(Parcel in) {
        this.Status = in.readInt();
        this.BetSealCountdownSeconds = in.readInt();
        this.IsHot = in.readByte() != 0;
        this.Title = in.readString();
        this.HometeamScore = in.readInt();
        this.GuestteamScore = in.readInt();
        this.EndTime = in.readString();
        this.LotteryNumber = in.readString();
        this.ShowNumber = in.readString();
        this.StartTime = in.readString();
        this.GuestteamId = in.readInt();
        this.HometeamId = in.readInt();
        this.GuestteamName = in.readString();
        this.HometeamName = in.readString();
        this.GuestFlagUrl = in.readString();
        this.HomeFlagUrl = in.readString();
        this.Attend = in.readByte() != 0;
        this.OpenAmount = in.readInt();
        this.WagerAmount = in.readInt();
        this.DealAmount = in.readInt();
        this.Participation = in.readInt();
        this.HomeSpecial = in.readInt();
        this.GuestSpecial = in.readInt();
        this.SeasonType = in.readString();
        this.IsOvertime = in.readByte() != 0;
        // RoomMember.CREATOR must read exactly what RoomMember writes. The list is read last
        // because it was written last.
        this.AttendList = in.createTypedArrayList(RoomMember.CREATOR);
    }

    /**
     * Entry point required by the Parcelable contract; newArray only allocates, leaving every slot
     * null.
     */
    public static final Parcelable.Creator<BallGameInfo> CREATOR = new Parcelable.Creator<BallGameInfo>() {
        @Override
        public BallGameInfo createFromParcel(Parcel source) {
            return new BallGameInfo(source);
        }

        @Override
        public BallGameInfo[] newArray(int size) {
            return new BallGameInfo[size];
        }
    };
}
