/*
 * Response carrying an order ID and a pay content string.
 */
package com.quanolio.weicai.model;

/**
 * 获取支付宝支付串
 */
public class RespAliPay extends BaseResp<RespAliPay.Bean> {
    public static class Bean {
        public long OrderId;
        public String PayContent;
    }
}
