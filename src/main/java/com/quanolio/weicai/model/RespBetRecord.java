/*
 * Bet record list response. Each Parcelable entry holds IDs, numbers, a time, a type, money
 * amounts, tax, status, a remark and a room ID. writeToParcel and the Parcel constructor handle
 * the thirteen fields in the same order, so any change must be made on both sides.
 */
package com.quanolio.weicai.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 投注记录
 */
public class RespBetRecord extends BaseResp<List<RespBetRecord.Bean>> {
    public static class Bean implements Parcelable {
        public int Id;
        public String LotteryNumber; // 单号
        public String ShowNumber;   // 显示单号
        public String LotteryTime;  // 投注时间
        public String BettingType;  // 投注类别
        public int Money;           // 投注金额
        public int WinMoney;        // 中奖金额
        public int FeeMoney;        // 手续费
        /**
         * Tax is the only float field, written with writeFloat in the ninth slot and read from
         * that same slot.
         */
        public float Tax;           // 税率
        public int DealMoney;       // 实际金额
        public int Status;          // 状态
        public String Remark;       // 中奖情况
        public int RoomId;          // 房间ID

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.Id);
            dest.writeString(this.LotteryNumber);
            dest.writeString(this.ShowNumber);
            dest.writeString(this.LotteryTime);
            dest.writeString(this.BettingType);
            dest.writeInt(this.Money);
            dest.writeInt(this.WinMoney);
            dest.writeInt(this.FeeMoney);
            dest.writeFloat(this.Tax);
            dest.writeInt(this.DealMoney);
            dest.writeInt(this.Status);
            dest.writeString(this.Remark);
            dest.writeInt(this.RoomId);
        }

        public Bean() {
        }

        protected Bean(Parcel in) {
            this.Id = in.readInt();
            this.LotteryNumber = in.readString();
            this.ShowNumber = in.readString();
            this.LotteryTime = in.readString();
            this.BettingType = in.readString();
            this.Money = in.readInt();
            this.WinMoney = in.readInt();
            this.FeeMoney = in.readInt();
            this.Tax = in.readFloat();
            this.DealMoney = in.readInt();
            this.Status = in.readInt();
            this.Remark = in.readString();
            this.RoomId = in.readInt();
        }

        /**
         * Creator resolves to Parcelable.Creator because Bean implements Parcelable, so no
         * separate import is needed.
         */
        public static final Creator<Bean> CREATOR = new Creator<Bean>() {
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
