/*
 * Holds two quote lists, QuoteList and UndertakeList. Each entry gives a betting type, a reference
 * score, multiple and money, plus detail rows that each have their own multiple, money and score.
 * QuoteListBean and DetailBean are Parcelable, so a quote and its details can be passed between
 * Android components. QuoteListBean's parcel nests the DetailBean rows through typed-list calls.
 */
package com.quanolio.weicai.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * desc  : 报价列表的model
 */

public class RespQuotationList extends BaseResp<RespQuotationList.Bean> {

    public static class Bean {
        public List<QuoteListBean> QuoteList;
        public List<QuoteListBean> UndertakeList;
    }

    public static class QuoteListBean implements Parcelable{

        public String BettingType;
        public String ReferenceScore;
        public int ReferenceMultiple;
        public int ReferenceMoney;
        public List<DetailBean> DetailsList;

        /**
         * Explicit because the Parcel constructor removes Java's default one.
         */
        public QuoteListBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The four scalar fields come first, then DetailsList, and the constructor reads them in
         * the same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.BettingType);
            dest.writeString(this.ReferenceScore);
            dest.writeInt(this.ReferenceMultiple);
            dest.writeInt(this.ReferenceMoney);
            // writeTypedList stores the element count and then each DetailBean's own fields
            // without class names, so reading needs DetailBean.CREATOR rather than a class loader.
            // A null list is stored as a count of -1.
            dest.writeTypedList(this.DetailsList);
        }

        protected QuoteListBean(Parcel in) {
            this.BettingType = in.readString();
            this.ReferenceScore = in.readString();
            this.ReferenceMultiple = in.readInt();
            this.ReferenceMoney = in.readInt();
            // createTypedArrayList returns null when the stored count is -1, so a null DetailsList
            // stays null. With two rows, it builds a new ArrayList of two DetailBean objects
            // through CREATOR.
            this.DetailsList = in.createTypedArrayList(DetailBean.CREATOR);
        }

        public static final Creator<QuoteListBean> CREATOR = new Creator<QuoteListBean>() {
            @Override
            public QuoteListBean createFromParcel(Parcel source) {
                return new QuoteListBean(source);
            }

            @Override
            public QuoteListBean[] newArray(int size) {
                return new QuoteListBean[size];
            }
        };
    }

    public static class DetailBean implements Parcelable{

        public int Multiple;
        public int Money;
        public String Score;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.Multiple);
            dest.writeInt(this.Money);
            dest.writeString(this.Score);
        }

        public DetailBean() {
        }

        /**
         * Reads Multiple, then Money, then Score, the same order as writeToParcel. Swapping the
         * two ints on one side would silently exchange their values.
         */
        protected DetailBean(Parcel in) {
            this.Multiple = in.readInt();
            this.Money = in.readInt();
            this.Score = in.readString();
        }

        public static final Creator<DetailBean> CREATOR = new Creator<DetailBean>() {
            @Override
            public DetailBean createFromParcel(Parcel source) {
                return new DetailBean(source);
            }

            @Override
            public DetailBean[] newArray(int size) {
                return new DetailBean[size];
            }
        };
    }
}
