/*
 * Response for the recharge screen: one Bean with the recharge account, a Scale value, the
 * selectable recharge amounts and the accepted payment types. PayTypeListBean is also used by
 * RespDiscountList.
 */
package com.quanolio.weicai.model;

import java.util.List;

public class RespCharge extends BaseResp<RespCharge.Bean> {
    public static class Bean{

        public String RechargeAccount;
        public int Scale;
        public List<RechargeMoneyListBean> RechargeMoneyList;
        public List<PayTypeListBean> PayTypeList;


    }

    public static class RechargeMoneyListBean {
        public String Free;
        public String Money;
        public int Real;
        public int RechargeCode;
    }

    public static class PayTypeListBean {
        public String TypeCode;
        public String TypeDescription;
    }
}
