/*
 * Response for the postage calculation: one Bean with the parcel weight and the postage.
 */
package com.quanolio.weicai.model;

/**
 * 计算快递费用
 */
public class RespExpress extends BaseResp<RespExpress.Bean>{

    public static class Bean{


        public double Weight;
        public int Postage;

    }
}
