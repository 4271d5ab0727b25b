/*
 * Holds one order's detail: fees, order number, times, state, a countdown, a delivery address,
 * applied coupons and the goods lines. Bean, AddressBean and OrderGoodsListBean are Parcelable, so
 * a whole order with its nested address and goods can be passed between Android components. Coupon
 * only implements Serializable and travels inside Bean's parcel that way. Bean's writeToParcel
 * calls into AddressBean and OrderGoodsListBean through the Parcel, and its reading constructor
 * uses their class loaders to find their CREATOR fields on the way back. Each writeToParcel and
 * its matching constructor must keep the same field order and types.
 */
package com.quanolio.weicai.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RespOrderDetail extends BaseResp<RespOrderDetail.Bean>  {


    public static class Bean implements Parcelable{
        public int ShippingFee;
        public String OrderSN;
        public String CreateTime;
        public String PayTime;
        public AddressBean Address;
        public int GoodsCount;
        public float TotalPrice;
        public int OrderState;
        public int OrderId;
        public int CountdownSecond;
        public List<Coupon> CouponList;
        public List<OrderGoodsListBean> OrderGoodsList;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes twelve values in order. The constructor below must read the same types in the
         * same order, so TotalPrice must stay writeFloat/readFloat and the int fields must not be
         * swapped.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ShippingFee);
            dest.writeString(this.OrderSN);
            dest.writeString(this.CreateTime);
            dest.writeString(this.PayTime);
            // writeParcelable records Address's class name before its fields, or a null marker
            // when Address is null, so a missing address comes back as null.
            dest.writeParcelable(this.Address, flags);
            dest.writeInt(this.GoodsCount);
            dest.writeFloat(this.TotalPrice);
            dest.writeInt(this.OrderState);
            dest.writeInt(this.OrderId);
            dest.writeInt(this.CountdownSecond);
            // writeList writes each element as a generic value. Coupon does not implement
            // Parcelable, so its elements are written as Serializable values.
            dest.writeList(this.CouponList);
            // OrderGoodsListBean is Parcelable, so writeList stores each element's class name
            // followed by that element's own writeToParcel output.
            dest.writeList(this.OrderGoodsList);
        }

        /**
         * Explicit because the Parcel constructor below would otherwise remove the default
         * constructor.
         */
        public Bean() {
        }

        protected Bean(Parcel in) {
            this.ShippingFee = in.readInt();
            this.OrderSN = in.readString();
            this.CreateTime = in.readString();
            this.PayTime = in.readString();
            // The class loader lets readParcelable resolve the class name written by
            // writeParcelable to AddressBean and its CREATOR.
            this.Address = in.readParcelable(AddressBean.class.getClassLoader());
            this.GoodsCount = in.readInt();
            this.TotalPrice = in.readFloat();
            this.OrderState = in.readInt();
            this.OrderId = in.readInt();
            this.CountdownSecond = in.readInt();
            // readList appends into an existing list, so a fresh ArrayList is created first. If
            // writeToParcel saw a null list, the stored count is -1 and nothing is appended, so
            // the field ends up as an empty list rather than null.
            this.CouponList = new ArrayList<Coupon>();
            in.readList(this.CouponList, Coupon.class.getClassLoader());
            this.OrderGoodsList = new ArrayList<OrderGoodsListBean>();
            // Each element is rebuilt through the CREATOR found with this class loader, so a list
            // of two goods lines comes back as two new OrderGoodsListBean objects.
            in.readList(this.OrderGoodsList, OrderGoodsListBean.class.getClassLoader());
        }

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

    /**
     * Serializable lets writeList store each coupon as a serialized value, since this class has no
     * Parcelable methods of its own.
     */
    public static class Coupon implements Serializable{
        public String DenominationName;
        public float MinusValue;
        public int Number;
    }

    public static class AddressBean implements Parcelable{

        public int AddressId;
        public String Province;
        public String Prefecture;
        public String County;
        public String AddressDetail;
        public String FullAddress;
        public String MailName;
        public String MailPhone;
        public String PostCode;
        public int DefaultAddress;



        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the ten address fields in order, and the Parcel constructor reads them back in
         * exactly this order. Adding a field means adding it at the same position on both sides.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.AddressId);
            dest.writeString(this.Province);
            dest.writeString(this.Prefecture);
            dest.writeString(this.County);
            dest.writeString(this.AddressDetail);
            dest.writeString(this.FullAddress);
            dest.writeString(this.MailName);
            dest.writeString(this.MailPhone);
            dest.writeString(this.PostCode);
            dest.writeInt(this.DefaultAddress);
        }

        /**
         * Kept alongside the Parcel constructor so that code can still build an empty address.
         */
        public AddressBean() {
        }

        protected AddressBean(Parcel in) {
            this.AddressId = in.readInt();
            this.Province = in.readString();
            this.Prefecture = in.readString();
            this.County = in.readString();
            this.AddressDetail = in.readString();
            this.FullAddress = in.readString();
            this.MailName = in.readString();
            this.MailPhone = in.readString();
            this.PostCode = in.readString();
            this.DefaultAddress = in.readInt();
        }

        public static final Parcelable.Creator<AddressBean> CREATOR = new Parcelable.Creator<AddressBean>() {
            @Override
            public AddressBean createFromParcel(Parcel source) {
                return new AddressBean(source);
            }

            @Override
            public AddressBean[] newArray(int size) {
                return new AddressBean[size];
            }
        };
    }

    public static class OrderGoodsListBean implements Parcelable{

        public String Cover;
        public long GoodsId;
        public String ModelName;
        public String ModelDetails;
        public float Price;
        public float DiscountPrice;
        public int Count;
        public int UseGoldCount;
        public int ModelId;
        public long AfterSaleId;
        public int AfterSaleStatus;
        public int AfterSaleType;
        public float UseGoldMoney;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * GoodsId and AfterSaleId are longs written with writeLong, and the prices are floats. The
         * reader must use readLong and readFloat at the same positions, because reading an int
         * where a long was written misaligns every later field.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.Cover);
            dest.writeLong(this.GoodsId);
            dest.writeString(this.ModelName);
            dest.writeString(this.ModelDetails);
            dest.writeFloat(this.Price);
            dest.writeFloat(this.DiscountPrice);
            dest.writeInt(this.Count);
            dest.writeInt(this.UseGoldCount);
            dest.writeInt(this.ModelId);
            dest.writeLong(this.AfterSaleId);
            dest.writeInt(this.AfterSaleStatus);
            dest.writeInt(this.AfterSaleType);
            dest.writeFloat(this.UseGoldMoney);
        }

        public OrderGoodsListBean() {
        }

        protected OrderGoodsListBean(Parcel in) {
            this.Cover = in.readString();
            this.GoodsId = in.readLong();
            this.ModelName = in.readString();
            this.ModelDetails = in.readString();
            this.Price = in.readFloat();
            this.DiscountPrice = in.readFloat();
            this.Count = in.readInt();
            this.UseGoldCount = in.readInt();
            this.ModelId = in.readInt();
            this.AfterSaleId = in.readLong();
            this.AfterSaleStatus = in.readInt();
            this.AfterSaleType = in.readInt();
            this.UseGoldMoney = in.readFloat();
        }

        /**
         * Bean's readList reaches this field through the class loader to rebuild each goods line.
         */
        public static final Parcelable.Creator<OrderGoodsListBean> CREATOR = new Parcelable.Creator<OrderGoodsListBean>() {
            @Override
            public OrderGoodsListBean createFromParcel(Parcel source) {
                return new OrderGoodsListBean(source);
            }

            @Override
            public OrderGoodsListBean[] newArray(int size) {
                return new OrderGoodsListBean[size];
            }
        };
    }
}
