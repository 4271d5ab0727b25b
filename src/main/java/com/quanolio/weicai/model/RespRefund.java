/*
 * Holds refund information for one after-sale case: its number, status, reason and times; a
 * RefundInfo with total money, gold count and refunded coupons; and a list of change entries, each
 * a content string with a change time.
 */
package com.quanolio.weicai.model;

import java.util.List;

/**
 * desc  ：退款信息的model类
 */

public class RespRefund extends BaseResp<RespRefund.Bean> {

    public static class Bean {
        public String AfterSaleNo;
        public int Status;
        public String Reason;
        public String ApplyTime;
        public String FinishTime;
        public RefundInfoBean RefundInfo;
        public List<AfterSaleChangeListBean> AfterSaleChangeList;
    }

    public static class RefundInfoBean {

        public int TotalMoney;
        public int GoldCount;
        /**
         * Each RefundCouponListBean pairs a coupon name with a count.
         */
        public List<RefundCouponListBean> Refund_Coupon_List;


    }

    public static class AfterSaleChangeListBean {

        public String Content;
        public String ChangeTime;

    }

    public static class RefundCouponListBean {

        public String CouponName;
        public int Count;

    }
}
