/*
 * Response describing shipment tracking: a Bean with the delivery count and a list of deliveries.
 * Each DeliverListBean nests a GoodsFirstBean for the first goods item and a list of DetailsBean
 * tracking steps. All three are Parcelable, so a delivery can be passed whole between Android
 * components. Writing a DeliverListBean writes its nested GoodsFirst and each Details entry
 * through their own writeToParcel. Reading rebuilds them through their CREATORs, so each class
 * must keep its write order and read order matched.
 */
package com.quanolio.weicai.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 快递详情
 */
public class RespExpressDetail extends BaseResp<RespExpressDetail.Bean> {


    /**
     * DeliverCount : 1
     * DeliverList : [{"DeliverNo":"124104328","DeliverState":0,"DeliverCompanyName":"圆通速递","DeliverCompanyPhone":"1","GoodsFirst":{"Cover":"/goodsimg/20171102/8adff7b8a67f4e5681af3ef7fbf61670_Cover.","GoodsId":1,"ModelName":"黄金第一版","ModelDetails":"颜色:紫色金色红色","Price":0.3,"DiscountPrice":0.3,"Count":2,"UseGoldMoney":6},"GoodsCount":7,"Details":[]}]
     */

    public static class Bean {
        public int DeliverCount;
        public List<DeliverListBean> DeliverList;


    }

    public static class DeliverListBean implements Parcelable {
        public String DeliverNo;
        public int DeliverState;
        public String DeliverCompanyName;
        public String DeliverCompanyPhone;
        /**
         * Address is not in the sample payload above, but it is still parceled with the other
         * fields.
         */
        public String Address;

        public GoodsFirstBean GoodsFirst;
        public int GoodsCount;
        public List<DetailsBean> Details;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in declaration order, and the Parcel constructor reads them back
            // in the same order. A mismatch would misalign every later value.
            dest.writeString(this.DeliverNo);
            dest.writeInt(this.DeliverState);
            dest.writeString(this.DeliverCompanyName);
            dest.writeString(this.DeliverCompanyPhone);
            dest.writeString(this.Address);
            // writeParcelable records the class name before the object's own fields. A null
            // GoodsFirst is written as a null marker, so it reads back as null.
            dest.writeParcelable(this.GoodsFirst, flags);
            dest.writeInt(this.GoodsCount);
            // writeTypedList writes the element count and then each DetailsBean, without class
            // names. A null list is written as -1 and comes back as null.
            dest.writeTypedList(this.Details);
        }

        public DeliverListBean() {
        }

        protected DeliverListBean(Parcel in) {
            this.DeliverNo = in.readString();
            this.DeliverState = in.readInt();
            this.DeliverCompanyName = in.readString();
            this.DeliverCompanyPhone = in.readString();
            this.Address = in.readString();
            // The class loader lets readParcelable resolve the GoodsFirstBean class name written
            // above.
            this.GoodsFirst = in.readParcelable(GoodsFirstBean.class.getClassLoader());
            this.GoodsCount = in.readInt();
            // Uses DetailsBean.CREATOR directly because writeTypedList stored no class names. It
            // returns null when the count read is -1.
            this.Details = in.createTypedArrayList(DetailsBean.CREATOR);
        }

        /**
         * Static CREATOR through which Android rebuilds DeliverListBean objects, including those
         * nested inside other parcels.
         */
        public static final Parcelable.Creator<DeliverListBean> CREATOR = new Parcelable.Creator<DeliverListBean>() {
            @Override
            public DeliverListBean createFromParcel(Parcel source) {
                return new DeliverListBean(source);
            }

            @Override
            public DeliverListBean[] newArray(int size) {
                return new DeliverListBean[size];
            }
        };
    }

    /**
     * Summary of the first goods item in a shipment: cover path, goods id, model name and details,
     * prices, count and gold money used. It is parceled through writeParcelable in
     * DeliverListBean, so its CREATOR is found by class name.
     */
    public static class GoodsFirstBean implements Parcelable {
        public String Cover;
        public int GoodsId;
        public String ModelName;
        public String ModelDetails;
        public float Price;
        public float DiscountPrice;
        public int Count;
        public int UseGoldMoney;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The eight fields go out in declaration order, and the constructor below reads them
            // in that same order.
            dest.writeString(this.Cover);
            dest.writeInt(this.GoodsId);
            dest.writeString(this.ModelName);
            dest.writeString(this.ModelDetails);
            dest.writeFloat(this.Price);
            dest.writeFloat(this.DiscountPrice);
            dest.writeInt(this.Count);
            dest.writeInt(this.UseGoldMoney);
        }

        public GoodsFirstBean() {
        }

        protected GoodsFirstBean(Parcel in) {
            this.Cover = in.readString();
            this.GoodsId = in.readInt();
            this.ModelName = in.readString();
            this.ModelDetails = in.readString();
            this.Price = in.readFloat();
            this.DiscountPrice = in.readFloat();
            this.Count = in.readInt();
            this.UseGoldMoney = in.readInt();
        }

        public static final Parcelable.Creator<GoodsFirstBean> CREATOR = new Parcelable.Creator<GoodsFirstBean>() {
            @Override
            public GoodsFirstBean createFromParcel(Parcel source) {
                return new GoodsFirstBean(source);
            }

            @Override
            public GoodsFirstBean[] newArray(int size) {
                return new GoodsFirstBean[size];
            }
        };
    }

    /**
     * One tracking step with time, date and description, carried as a typed list inside
     * DeliverListBean.
     */
    public static class DetailsBean implements Parcelable {
        public String Time;
        public String Date;
        public String Description;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Three strings in a fixed order, which the Parcel constructor mirrors.
            dest.writeString(this.Time);
            dest.writeString(this.Date);
            dest.writeString(this.Description);
        }

        public DetailsBean() {
        }

        protected DetailsBean(Parcel in) {
            this.Time = in.readString();
            this.Date = in.readString();
            this.Description = in.readString();
        }

        /**
         * Used by createTypedArrayList in DeliverListBean to rebuild each tracking step.
         */
        public static final Parcelable.Creator<DetailsBean> CREATOR = new Parcelable.Creator<DetailsBean>() {
            @Override
            public DetailsBean createFromParcel(Parcel source) {
                return new DetailsBean(source);
            }

            @Override
            public DetailsBean[] newArray(int size) {
                return new DetailsBean[size];
            }
        };
    }
}
