/*
 * Holds personal-center money data: bonus, score, gold and coupon counts for an account, plus two
 * coupon lists, one for invalid and one for valid coupons. Only CouponListBean can be parcelled,
 * so a single coupon can travel between Android components while the outer Bean cannot. A coupon
 * can also be cloned to get a separate copy whose isSelected flag changes independently.
 */
package com.quanolio.weicai.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * desc  : 个人中心的服务器端的金额model
 */

public class RespMyMoney extends BaseResp<RespMyMoney.Bean> {

    public static class Bean {
        public int BonusMoney;
        public int Score;
        public int AccountId;
        public int GoldMoney;
        public int CouponNumber;
        public List<CouponListBean> MyInValidCouponList;
        public List<CouponListBean> MyValidCouponList;
    }

    public static class CouponListBean implements Parcelable,Cloneable{
        public int CouponId;
        public int CouponTypeId;
        public String DenominationName;
        public String SchemeDescribe;
        public String TransactionTime;
        public int Number;
        public int FullValue;
        public int MinusValue;
        public boolean isSelected;

        /**
         * Needed because the Parcel constructor suppresses Java's default constructor.
         */
        public CouponListBean() {
        }


        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes nine fields in a fixed order, which the Parcel constructor below reads back one
         * for one; isSelected goes last as a byte, 1 or 0, so a coupon's selected state survives
         * the trip.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.CouponId);
            dest.writeInt(this.CouponTypeId);
            dest.writeString(this.DenominationName);
            dest.writeString(this.SchemeDescribe);
            dest.writeString(this.TransactionTime);
            dest.writeInt(this.Number);
            dest.writeInt(this.FullValue);
            dest.writeInt(this.MinusValue);
            dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        }

        /**
         * Mirrors writeToParcel exactly. Reading out of order would, for instance, put the
         * CouponTypeId int into CouponId.
         */
        protected CouponListBean(Parcel in) {
            this.CouponId = in.readInt();
            this.CouponTypeId = in.readInt();
            this.DenominationName = in.readString();
            this.SchemeDescribe = in.readString();
            this.TransactionTime = in.readString();
            this.Number = in.readInt();
            this.FullValue = in.readInt();
            this.MinusValue = in.readInt();
            this.isSelected = in.readByte() != 0;
        }

        /**
         * Object.clone makes a shallow field-by-field copy. Every field is a primitive or an
         * immutable String, so changing isSelected or a value on the copy leaves the source
         * untouched. Implementing Cloneable is what keeps this call from throwing
         * CloneNotSupportedException.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public static final Creator<CouponListBean> CREATOR = new Creator<CouponListBean>() {
            @Override
            public CouponListBean createFromParcel(Parcel source) {
                return new CouponListBean(source);
            }

            @Override
            public CouponListBean[] newArray(int size) {
                return new CouponListBean[size];
            }
        };
    }
}
