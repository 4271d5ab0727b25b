/*
 * Response carrying the football league table as a list of Bean rows, one per team. Each row has
 * the ranking, team name, flag image URL, match counts, points and goal figures. Bean is
 * Parcelable, so a row can be handed between Android components.
 */
package com.quanolio.weicai.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 足球积分榜
 */
public class RespFootballRaceScore extends BaseResp<List<RespFootballRaceScore.Bean>> {

    /**
     * Ranking : 1
     * TeamName : 利物浦
     * TeamFlagUrl : http://www.sample.example/Upload/goods/20171219/142a98de49524762b189cc0f8a12588e.png
     * MatchCount : 25
     * WinCount : 14
     * DrawCount : 9
     * LoseCount : 2
     * Score : 51
     * GetScore : 37
     * LoseScore : 15
     * NetScore : 22
     */

    public static class Bean implements Parcelable {
        public int Ranking;   // 排位
        public String TeamName;
        public String TeamFlagUrl;  // 图标
        /**
         * In the sample above, MatchCount 25 equals wins 14 + draws 9 + losses 2, though nothing
         * here enforces that.
         */
        public int MatchCount;      // 局数
        public int WinCount;        // 胜
        public int DrawCount;       // 平局
        public int LoseCount;       // 负
        public int Score;           // 积分
        public int GetScore;        // 得分
        public int LoseScore;       // 失分
        /**
         * Taken as sent, not recomputed from GetScore and LoseScore; in the sample it already
         * equals 37 - 15 = 22.
         */
        public int NetScore;        // 净胜球

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Eleven fields are written in declaration order, two strings among nine ints. The
            // constructor below must read them in the same order.
            dest.writeInt(this.Ranking);
            dest.writeString(this.TeamName);
            dest.writeString(this.TeamFlagUrl);
            dest.writeInt(this.MatchCount);
            dest.writeInt(this.WinCount);
            dest.writeInt(this.DrawCount);
            dest.writeInt(this.LoseCount);
            dest.writeInt(this.Score);
            dest.writeInt(this.GetScore);
            dest.writeInt(this.LoseScore);
            dest.writeInt(this.NetScore);
        }

        public Bean() {
        }

        protected Bean(Parcel in) {
            this.Ranking = in.readInt();
            this.TeamName = in.readString();
            this.TeamFlagUrl = in.readString();
            this.MatchCount = in.readInt();
            this.WinCount = in.readInt();
            this.DrawCount = in.readInt();
            this.LoseCount = in.readInt();
            this.Score = in.readInt();
            this.GetScore = in.readInt();
            this.LoseScore = in.readInt();
            this.NetScore = in.readInt();
        }

        /**
         * Static CREATOR that Android calls to rebuild Bean rows and arrays from a Parcel.
         */
        public static final Parcelable.Creator<Bean> CREATOR = new Parcelable.Creator<Bean>() {
            @Override
            public Bean createFromParcel(Parcel source) {
                return new Bean(source);
            }

            @Override
            public Bean[] newArray(int size) {
                return new Bean[size];
            }
        };
    }


}
