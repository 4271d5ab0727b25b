/*
 * Response for starting a goods payment: a Bean with the amount to pay, a countdown in seconds and
 * the payment types. It declares its own PayTypeListBean, with the same two fields as
 * RespCharge's.
 */
package com.quanolio.weicai.model;

import java.util.List;

/**
 * 购买商品 - 调用支付
 */
public class RespGoodsPay extends BaseResp<RespGoodsPay.Bean>{


    /**
     * PayTypeList : [{"TypeCode":"3","TypeDescription":"支付宝"}]
     * CountdownSecond : 0
     * PayMoney : 337.3
     */

    public static class Bean {
        public float PayMoney;
        public int CountdownSecond;
        public List<PayTypeListBean> PayTypeList;

    }

    public static class PayTypeListBean {
        public String TypeCode;
        public String TypeDescription;
    }

}
