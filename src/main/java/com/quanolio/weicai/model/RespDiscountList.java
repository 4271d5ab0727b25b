/*
 * Response for buying coupons with points: one Bean holding the purchase account, the purchasable
 * options and the payment types. The payment types reuse RespCharge.PayTypeListBean instead of a
 * local class, so both responses share that shape.
 */
package com.quanolio.weicai.model;

import java.util.List;

/**
 * 积分充值 - 充值优惠列表
 */
public class RespDiscountList extends BaseResp<RespDiscountList.Bean> {


    /**
     * BuyCouponAccount : 正式环境测试，安卓-测试
     * BuyCouponMoneyList : [{"BuyCouponCode":30,"Money":"","Price":6,"Score":0,"Free":""}]
     * PayTypeList : [{"TypeCode":"3","TypeDescription":"支付宝"}]
     */

    public static class Bean {
        public String BuyCouponAccount;
        /**
         * BuyCouponCode : 30
         * Money :
         * Price : 6.0
         * Score : 0
         * Free :
         */
        public List<BuyCouponMoneyListBean> BuyCouponMoneyList;
        /**
         * TypeCode : 3
         * TypeDescription : 支付宝
         */
        public List<RespCharge.PayTypeListBean> PayTypeList;
    }

    public static class BuyCouponMoneyListBean {
        public int BuyCouponCode;
        public String Money;
        public float Price;
        public int Score;
        public String Free;
        /**
         * This key is not in the sample payload above, so it stays false until code sets it.
         */
        public boolean isSelected;
    }
}
