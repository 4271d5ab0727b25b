/*
 * Ranking response whose Data holds home and guest ranking lists, three history records and a flag
 * for showing the guest list. RankingBean and its nested LocationScore are Parcelable, so ranking
 * rows can be parceled on their own even though the outer Bean cannot. Each Parcelable class keeps
 * writeToParcel and its Parcel constructor in the same field order.
 */
package com.quanolio.weicai.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 排名信息响应
 */
public class RespBasketRanking extends BaseResp<RespBasketRanking.Bean> {
    public static class Bean {
        public boolean ShowGuestRankingList;
        public ArrayList<RankingBean> HomeRankingList;
        public ArrayList<RankingBean> GuestRankingList;
        public TeamHistoryInfo GuestRecordHistory;
        public TeamHistoryInfo HomeRecordHistory;
        public TeamHistoryInfo AgainstHistory;
    }

    /**
     * One team's ranking row. WinRate, Victories and the score averages are floats, written with
     * writeFloat in the same slots they are read from.
     */
    public static class RankingBean implements Parcelable {
        public int TeamId;                    // 球队ID
        public String TeamName;
        public int LocationId;
        public String LocationName;
        public int Ranking;                    // 排名信息
        public int WinCount;
        public int LoseCount;
        public float WinRate;
        public int GuestWinCount;
        public int GuestLoseCount;
        public int HomeWinCount;
        public int HomeLoseCount;
        public int Near10WinCount;            // 近10战
        public int Near10LoseCount;
        public int ContinueWinCount;        // 连胜
        public float Victories;
        public float WinScoreAvg;
        public float LoseScoreAvg;

        public List<LocationScore> LocationScoreList;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.TeamId);
            dest.writeString(this.TeamName);
            dest.writeInt(this.LocationId);
            dest.writeString(this.LocationName);
            dest.writeInt(this.Ranking);
            dest.writeInt(this.WinCount);
            dest.writeInt(this.LoseCount);
            dest.writeFloat(this.WinRate);
            dest.writeInt(this.GuestWinCount);
            dest.writeInt(this.GuestLoseCount);
            dest.writeInt(this.HomeWinCount);
            dest.writeInt(this.HomeLoseCount);
            dest.writeInt(this.Near10WinCount);
            dest.writeInt(this.Near10LoseCount);
            dest.writeInt(this.ContinueWinCount);
            dest.writeFloat(this.Victories);
            dest.writeFloat(this.WinScoreAvg);
            dest.writeFloat(this.LoseScoreAvg);
            // writeList stores each LocationScore along with its class name through writeValue, so
            // reading needs a class loader that can find LocationScore.
            dest.writeList(this.LocationScoreList);
        }

        public RankingBean() {
        }

        protected RankingBean(Parcel in) {
            this.TeamId = in.readInt();
            this.TeamName = in.readString();
            this.LocationId = in.readInt();
            this.LocationName = in.readString();
            this.Ranking = in.readInt();
            this.WinCount = in.readInt();
            this.LoseCount = in.readInt();
            this.WinRate = in.readFloat();
            this.GuestWinCount = in.readInt();
            this.GuestLoseCount = in.readInt();
            this.HomeWinCount = in.readInt();
            this.HomeLoseCount = in.readInt();
            this.Near10WinCount = in.readInt();
            this.Near10LoseCount = in.readInt();
            this.ContinueWinCount = in.readInt();
            this.Victories = in.readFloat();
            this.WinScoreAvg = in.readFloat();
            this.LoseScoreAvg = in.readFloat();
            // readList appends into the list it is given, so a fresh ArrayList is created first. A
            // null list written by writeList comes back here as an empty list, not null.
            this.LocationScoreList = new ArrayList<LocationScore>();
            // LocationScore's class loader lets the Parcel find LocationScore.CREATOR for each
            // element.
            in.readList(this.LocationScoreList, LocationScore.class.getClassLoader());
        }

        /**
         * Rebuilds a row through the protected constructor.
         */
        public static final Parcelable.Creator<RankingBean> CREATOR = new Parcelable.Creator<RankingBean>() {
            @Override
            public RankingBean createFromParcel(Parcel source) {
                return new RankingBean(source);
            }

            @Override
            public RankingBean[] newArray(int size) {
                return new RankingBean[size];
            }
        };
    }

    /**
     * Win and loss counts for one location, with an IsMyLocation flag.
     */
    public static class LocationScore implements Parcelable {
        public String LocationName;
        public int LocationWinCount;
        public int LocationLoseCount;
        public boolean IsMyLocation;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.LocationName);
            dest.writeInt(this.LocationWinCount);
            dest.writeInt(this.LocationLoseCount);
            // The flag goes as one byte, 1 for true, and is read back as byte != 0.
            dest.writeByte(this.IsMyLocation ? (byte) 1 : (byte) 0);
        }

        public LocationScore() {
        }

        protected LocationScore(Parcel in) {
            this.LocationName = in.readString();
            this.LocationWinCount = in.readInt();
            this.LocationLoseCount = in.readInt();
            this.IsMyLocation = in.readByte() != 0;
        }

        /**
         * Found through the class loader when RankingBean's readList meets a LocationScore
         * element.
         */
        public static final Parcelable.Creator<LocationScore> CREATOR = new Parcelable.Creator<LocationScore>() {
            @Override
            public LocationScore createFromParcel(Parcel source) {
                return new LocationScore(source);
            }

            @Override
            public LocationScore[] newArray(int size) {
                return new LocationScore[size];
            }
        };
    }
}
