/*
 * Response carrying a list of shopping-cart lines. Each Bean holds one cart entry's goods and
 * model ids, prices, counts and coupon limits, plus the isSelected and needDelete flags. Bean is
 * Parcelable, so a cart line can be passed between Android components with every one of its
 * sixteen fields intact.
 */
package com.quanolio.weicai.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RespCartList extends BaseResp<List<RespCartList.Bean>> {

    public static class Bean implements Parcelable{
        public int CartId;
        public String GoodsCover;
        public int GoodsId;
        public int GoodsVersion;
        public int ModelCount;
        public int BuyCount;
        public String ModelDescription;
        public float DiscountPrice;
        public boolean IsCoupon;
        public float MaxCouponDiscount;
        public int MaxCouponCount;
        public String ModelName;
        public float OriginalPrice;
        public int ModelId;
        /**
         * Written to and read from the parcel like the server fields, so a value set here is kept
         * when the bean is passed on.
         */
        public boolean isSelected;
        public boolean needDelete; // 是否删除该条购物车

        public Bean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order is the format: the constructor below reads the same sixteen fields
            // in exactly this order. Adding, removing or moving a write without the matching read
            // shifts every later value. Booleans go out as one byte, 1 for true and 0 for false.
            dest.writeByte(this.needDelete ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
            dest.writeString(this.ModelName);
            dest.writeFloat(this.OriginalPrice);
            dest.writeFloat(this.DiscountPrice);
            dest.writeString(this.GoodsCover);
            dest.writeInt(this.CartId);
            dest.writeInt(this.GoodsId);
            dest.writeInt(this.ModelId);
            dest.writeInt(this.BuyCount);
            dest.writeString(this.ModelDescription);
            dest.writeByte(this.IsCoupon ? (byte) 1 : (byte) 0);
            dest.writeInt(this.ModelCount);
            dest.writeInt(this.GoodsVersion);
            dest.writeInt(this.MaxCouponCount);
            // MaxCouponDiscount is written last, so a new field appended here must also be
            // appended at the end of the reading constructor.
            dest.writeFloat(MaxCouponDiscount);
        }

        protected Bean(Parcel in) {
            // Any non-zero byte reads back as true, so the 1/0 bytes written above round-trip
            // exactly.
            this.needDelete = in.readByte() != 0;
            this.isSelected = in.readByte() != 0;
            this.ModelName = in.readString();
            this.OriginalPrice = in.readFloat();
            this.DiscountPrice = in.readFloat();
            this.GoodsCover = in.readString();
            this.CartId = in.readInt();
            this.GoodsId = in.readInt();
            this.ModelId = in.readInt();
            this.BuyCount = in.readInt();
            this.ModelDescription = in.readString();
            this.IsCoupon = in.readByte() != 0;
            this.ModelCount = in.readInt();
            this.GoodsVersion = in.readInt();
            this.MaxCouponCount = in.readInt();
            this.MaxCouponDiscount = in.readFloat();
        }

        /**
         * Android rebuilds Bean objects and arrays from a Parcel through this field, which must be
         * public, static and named CREATOR.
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
