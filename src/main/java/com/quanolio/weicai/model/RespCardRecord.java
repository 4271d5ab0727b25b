/*
 * Response whose payload is a list of Bean entries, one per coupon record, with its type id,
 * denomination, price, status, target phone and transaction time.
 */
package com.quanolio.weicai.model;

import java.util.List;

/**
 * 卡券记录
 */
public class RespCardRecord extends BaseResp<List<RespCardRecord.Bean>> {

    public static class Bean{
        public int CouponTypeId;
        public String DenominationName;
        public float Price;
        public String Status;
        public String TargetPhone;
        public String TransactionTime;
        public String SchemeDescribe;
    }
}
