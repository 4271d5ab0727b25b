package com.quanolio.weicai.model;

import java.util.List;

/**
 * 商品列表
 */
public class RespGoods extends BaseResp<List<RespGoods.Bean>>{


    /**
     * GoodsId : 15
     * GoodsName : 南瓜
     * ModifyTime : 2017-08-20T10:55:44
     * MinPrice : 90.0
     * Orderindex : 0
     * GoodsVersion : 6
     * GoodsCover : /goodsimg/20170820/90678d29fb8f41b59647c15192fc59c6_Cover.jpeg
     * SoldCount : 2
     * HotTagName : 爆款
     * MinDiscountPrice : 85.0
     * RefundBonus : 5
     * MaxCouponCount : 7
     * MaxCouponDiscount : 5
     * IsPromotion : false
     */

    public static class Bean {
        /**
         * The prices are floats here, but RespGoodsDetail declares MinPrice and MinDiscountPrice
         * as doubles.
         */
        public int GoodsId;
        public String GoodsName;
        public String ModifyTime;
        public float MinPrice;
        public int Orderindex;
        public int GoodsVersion;
        public String GoodsCover;
        public int SoldCount;
        public String HotTagName;
        public float MinDiscountPrice;// 最小优惠价格
        public int RefundBonus;// 退款红利
        public int MaxCouponCount;// 最大优惠券数量
        /**
         * An int here, while RespCartList.Bean declares MaxCouponDiscount as a float.
         */
        public int MaxCouponDiscount;// 最大优惠券金额
        public boolean IsPromotion;// 是否促销活动
    }


}
