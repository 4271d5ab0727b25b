/*
 * Holds order coupon data: an overall gold money and gold count, plus a list giving each ModelId
 * its own gold money and count. Money values are floats and counts are ints.
 */
package com.quanolio.weicai.model;

import java.util.List;

/**
 * desc  : 测试下单的优惠券的model
 */

public class RespOrderCoupon extends BaseResp<RespOrderCoupon.Bean> {

    public static class Bean {
        public float GoldMoney;
        public int GoldCount;
        public List<ListBean> List;
    }

    public static class ListBean {

        public int ModelId;
        public float ModelGoldMoney;
        public int ModelGoldCount;
    }
}
