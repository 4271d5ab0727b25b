/*
 * Parcelable head-to-head history: a title and a list of ListBean matches, each itself Parcelable.
 * writeToParcel writes the title, then the list via writeList, and the Parcel constructor reads
 * them back in that order into a fresh ArrayList using ListBean's class loader. ListBean flattens
 * each match's ids, names, flags, scores, win data, overtime flag and specials into a fixed field
 * order.
 */
package com.quanolio.weicai.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 对战历史
 */

public class TeamHistoryInfo implements Parcelable {

    public String Title;
    public List<ListBean> List;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Title);
        // writeList stores each element with its type, so every ListBean goes in as a Parcelable;
        // a null List is written as a -1 length marker, which readList treats as no elements, so
        // it comes back as an empty list, not null.
        dest.writeList(this.List);
    }

    public TeamHistoryInfo() {
    }

    protected TeamHistoryInfo(Parcel in) {
        this.Title = in.readString();
        // The list must exist before readList, which appends into it rather than creating one.
        this.List = new ArrayList<ListBean>();
        in.readList(this.List, ListBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<TeamHistoryInfo> CREATOR = new Parcelable.Creator<TeamHistoryInfo>() {
        @Override
        public TeamHistoryInfo createFromParcel(Parcel source) {
            return new TeamHistoryInfo(source);
        }

        @Override
        public TeamHistoryInfo[] newArray(int size) {
            return new TeamHistoryInfo[size];
        }
    };

    public static class ListBean implements Parcelable {

        public String Date;
        public int GuestteamId;
        public int HometeamId;
        public String GuestteamName;
        public String HometeamName;
        public int HometeamScore;
        public int GuestteamScore;
        public int WinState;
        public int WinTeamId;
        public boolean IsOvertime;
        public int HomeSpecial;
        public int GuestSpecial;
        public String SeasonType;
        public String GuestFlagUrl;
        public String HomeFlagUrl;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcel order differs from declaration order: flag URLs follow the team names and come
         * before the scores; the constructor below must read in this same sequence, or values
         * shift into the wrong fields.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.Date);
            dest.writeInt(this.GuestteamId);
            dest.writeInt(this.HometeamId);
            dest.writeString(this.GuestteamName);
            dest.writeString(this.HometeamName);
            dest.writeString(this.GuestFlagUrl);
            dest.writeString(this.HomeFlagUrl);
            dest.writeInt(this.HometeamScore);
            dest.writeInt(this.GuestteamScore);
            dest.writeInt(this.WinState);
            dest.writeInt(this.WinTeamId);
            // The boolean travels as one byte, 1 for true and 0 for false.
            dest.writeByte(this.IsOvertime ? (byte) 1 : (byte) 0);
            dest.writeInt(this.HomeSpecial);
            dest.writeInt(this.GuestSpecial);
            dest.writeString(this.SeasonType);
        }

        public ListBean() {
        }

        protected ListBean(Parcel in) {
            this.Date = in.readString();
            this.GuestteamId = in.readInt();
            this.HometeamId = in.readInt();
            this.GuestteamName = in.readString();
            this.HometeamName = in.readString();
            this.GuestFlagUrl = in.readString();
            this.HomeFlagUrl = in.readString();
            this.HometeamScore = in.readInt();
            this.GuestteamScore = in.readInt();
            this.WinState = in.readInt();
            this.WinTeamId = in.readInt();
            // Any non-zero byte reads back as true, matching the 1 written above.
            this.IsOvertime = in.readByte() != 0;
            this.HomeSpecial = in.readInt();
            this.GuestSpecial = in.readInt();
            this.SeasonType = in.readString();
        }

        /**
         * readList finds this CREATOR through ListBean's class loader when rebuilding each
         * element.
         */
        public static final Parcelable.Creator<ListBean> CREATOR = new Parcelable.Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel source) {
                return new ListBean(source);
            }

            @Override
            public ListBean[] newArray(int size) {
                return new ListBean[size];
            }
        };
    }

}
