/*
 * Response for one goods item's detail page. The Bean holds the item's header data and two views
 * of its options. Sumlist groups option values by specification. ModelList lists each purchasable
 * model with its own prices, stock, coupon limits and the option values it is made of. Both views
 * reuse SpecListBean. ModelListBean and SpecListBean are Parcelable, so a chosen model and its
 * spec list can be passed between Android components; the outer Bean and SumlistBean are not.
 */
package com.quanolio.weicai.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 商品详情
 */
public class RespGoodsDetail extends BaseResp<RespGoodsDetail.Bean> {


    /**
     * GoodsId : 3
     * GoodsName : 菜单测试1
     * HotTagName : test
     * GoodsVersion : 2
     * ExpressFee : 5
     * Area : 测试地区(如服务该商品覆盖的业务)
     * IsPromotion : true
     * RefundBonus : 5
     * CouponCount : 无优惠券
     * CouponDiscount :
     * MinPrice : 90.0
     * MinDiscountPrice : 85.0
     * TotalCount : 0
     * SoldCount : 0
     * GoodsCover : /goodsimg/20170718/5fd7d600cd8746d3a12826ec7b7a420c_Cover.jpg
     * GoodsContent : <p>测试测试测试测试</p>
     * Orderindex : 3
     * ImgsUrl : ["/goodsimg/20170718/4d8822b1412843b8a55708f1781fc383_Detail.jpg","/goodsimg/20170718/f67143d96057440684b4d5a3c6ff0f4b_Detail.jpg","/goodsimg/20170718/f49b9f54ed3747f8af2dba80e758c3a2_Detail.jpg"]
     * ModifyTime : 2017-07-18T11:39:45
     * Sumlist : [{"SpecId":5,"SpecName":"测试规格","SpecList":[{"Id":7,"Value":"试的","ImgUrl":"/goodsimg/20170718/4d8822b1412843b8a55708f1781fc383_Detail.jpg"}]},{"SpecId":6,"SpecName":"测试规格2","SpecList":[{"Id":9,"Value":"试验","ImgUrl":"/goodsimg/20170718/0b3238f244c24190897b00e992ef11fb_Detail.jpg"}]},{"SpecId":7,"SpecName":"测试规格3","SpecList":[{"Id":10,"Value":"试验3","ImgUrl":"/goodsimg/20170718/f49b9f54ed3747f8af2dba80e758c3a2_Detail.jpg"}]},{"SpecId":8,"SpecName":"会员等级","SpecList":[{"Id":11,"Value":"普通会员","ImgUrl":null},{"Id":12,"Value":"班长","ImgUrl":null},{"Id":13,"Value":"会长","ImgUrl":null}]}]
     * ModelList : [{"Model_Id":3,"Model_Name":"普通会员","Model_Description":"不要分钱吧","Model_TotalCount":0,"Model_SoldCount":0,"Model_OriginalPrice":90,"Model_DiscountPrice":85,"MaxCouponDiscount":5,"MaxCouponCount":7,"RefundBonus":5,"Model_SpecList":[{"Id":11,"Value":"普通会员","ImgUrl":"","isSelectable":false}]}]
     */

    public static class Bean {
        /**
         * In the sample, the only model's Model_SpecList holds Id 11, which is the same value id
         * found in the fourth Sumlist group.
         */
        public List<ModelListBean> ModelList;
        /**
         * Specification groups, each with its selectable values. The same SpecListBean type is
         * used both here and inside each model.
         */
        public List<SumlistBean> Sumlist;

        public int GoodsId;
        public String GoodsName;
        public String HotTagName;// 爆款标签
        public int GoodsVersion;
        public int ExpressFee;// 快递费用
        public String Area;
        public boolean IsPromotion;// 是否促销活动
        public String RefundBonusRegion;// 退款红利区域

        public int RefundBonus;// 退款红利
        /**
         * CouponCount and CouponDiscount are strings. In the sample, CouponCount holds display
         * text rather than a number, and CouponDiscount is empty.
         */
        public String CouponCount;// 优惠券数量
        public String CouponDiscount;// 优惠券金额

        /**
         * MinPrice and MinDiscountPrice are doubles, while ModelListBean stores its prices as
         * floats.
         */
        public double MinPrice;// 最小价格
        public double MinDiscountPrice;// 最小优惠价格

        public int TotalCount;// 总销量
        public int SoldCount;// 已售数量

        public String GoodsCover;// 商品封面
        public int MaxCouponMoney;// 最大上限
        public List<String> ImgsUrl;// 商品介绍图
        public String GoodsContent;// 商品富文本
        public String ModifyTime;
        public boolean IsCoupon;// 是否有优惠券
        public int MaxCouponCount;// 最大优惠券数量
        public int MaxCouponDiscount;// 最大优惠券金额

        public int Orderindex;

        /**
         * These prices are strings, kept separate from the numeric MinPrice and MinDiscountPrice;
         * neither appears in the sample above.
         */
        public String GoodsOriginalPrice; // 商品原价
        public String GoodsDiscountPrice; // 商品拆扣价

    }

    public static class ModelListBean implements Parcelable {
        /**
         * Model_Id : 3
         * Model_Name : 普通会员
         * Model_Description : 不要分钱吧
         * Model_TotalCount : 0
         * Model_SoldCount : 0
         * Model_OriginalPrice : 90.0
         * Model_DiscountPrice : 85.0
         * MaxCouponDiscount : 5
         * MaxCouponCount : 7
         * RefundBonus : 5
         * Model_SpecList : [{"Id":11,"Value":"普通会员","ImgUrl":"","isSelectable":false}]
         */

        public int Model_Id;
        public String Model_Name;
        public String Model_Description;
        public int Model_TotalCount;
        public int Model_SoldCount;
        public float Model_OriginalPrice;
        public float Model_DiscountPrice;
        public int MaxCouponDiscount;
        public int MaxCouponCount;
        public int RefundBonus;
        /**
         * buyCount is not among the sample's model keys. It is parceled with the rest, so a value
         * set here travels with the model.
         */
        public int buyCount;

        public List<SpecListBean> Model_SpecList;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Twelve values go out in declaration order, and the Parcel constructor reads them
            // back in this same order.
            dest.writeInt(this.Model_Id);
            dest.writeString(this.Model_Name);
            dest.writeString(this.Model_Description);
            dest.writeInt(this.Model_TotalCount);
            dest.writeInt(this.Model_SoldCount);
            dest.writeFloat(this.Model_OriginalPrice);
            dest.writeFloat(this.Model_DiscountPrice);
            dest.writeInt(this.MaxCouponDiscount);
            dest.writeInt(this.MaxCouponCount);
            dest.writeInt(this.RefundBonus);
            dest.writeInt(this.buyCount);
            // Spec values go out as a typed list: a count followed by each SpecListBean's own
            // fields, or -1 for a null list.
            dest.writeTypedList(this.Model_SpecList);
        }

        public ModelListBean() {
        }

        protected ModelListBean(Parcel in) {
            this.Model_Id = in.readInt();
            this.Model_Name = in.readString();
            this.Model_Description = in.readString();
            this.Model_TotalCount = in.readInt();
            this.Model_SoldCount = in.readInt();
            this.Model_OriginalPrice = in.readFloat();
            this.Model_DiscountPrice = in.readFloat();
            this.MaxCouponDiscount = in.readInt();
            this.MaxCouponCount = in.readInt();
            this.RefundBonus = in.readInt();
            this.buyCount = in.readInt();
            // Rebuilt with SpecListBean.CREATOR to match writeTypedList; a count of -1 yields a
            // null list.
            this.Model_SpecList = in.createTypedArrayList(SpecListBean.CREATOR);
        }

        /**
         * Static CREATOR that Android uses to rebuild ModelListBean instances and arrays.
         */
        public static final Creator<ModelListBean> CREATOR = new Creator<ModelListBean>() {
            @Override
            public ModelListBean createFromParcel(Parcel source) {
                return new ModelListBean(source);
            }

            @Override
            public ModelListBean[] newArray(int size) {
                return new ModelListBean[size];
            }
        };
    }

    /**
     * One option value, shared by the Sumlist groups and by each model's Model_SpecList.
     * isSelectable appears in the model sample but not in the Sumlist sample.
     */
    public static class SpecListBean implements Parcelable {
        /**
         * Id : 11
         * Value : 普通会员
         * ImgUrl :
         * isSelectable : false
         */

        public int Id;
        public String Value;
        /**
         * The samples show this as null in Sumlist and as an empty string in a model, so code that
         * reads it should allow for both.
         */
        public String ImgUrl;
        public boolean isSelectable;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Four fields are written in declaration order. The boolean is stored as a byte, 1 or
            // 0, and reads back as true for any non-zero byte.
            dest.writeInt(this.Id);
            dest.writeString(this.Value);
            dest.writeString(this.ImgUrl);
            dest.writeByte(this.isSelectable ? (byte) 1 : (byte) 0);
        }

        public SpecListBean() {
        }

        protected SpecListBean(Parcel in) {
            this.Id = in.readInt();
            this.Value = in.readString();
            this.ImgUrl = in.readString();
            this.isSelectable = in.readByte() != 0;
        }

        /**
         * Static CREATOR used both by Android and by createTypedArrayList in ModelListBean.
         */
        public static final Creator<SpecListBean> CREATOR = new Creator<SpecListBean>() {
            @Override
            public SpecListBean createFromParcel(Parcel source) {
                return new SpecListBean(source);
            }

            @Override
            public SpecListBean[] newArray(int size) {
                return new SpecListBean[size];
            }
        };
    }

    /**
     * Specification group with an id, a name and its values. Unlike the SpecListBean items it
     * holds, it is not Parcelable.
     */
    public static class SumlistBean {
        /**
         * SpecId : 5
         * SpecName : 测试规格
         * SpecList : [{"Id":7,"Value":"试的","ImgUrl":"/goodsimg/20170718/4d8822b1412843b8a55708f1781fc383_Detail.jpg"}]
         */

        public int SpecId;
        public String SpecName;
        public List<SpecListBean> SpecList;

    }
}
