/*
 * Holds a payment request: application id, charset, format, method, notify URL, signature and its
 * type, timestamp and version as strings, plus a nested biz_content object and a PayTypeCode.
 */
package com.quanolio.weicai.model;

public class RespPay extends BaseResp<RespPay.Bean> {

    public static class Bean {
        public String app_id;
        public BizContentBean biz_content;
        public String charset;
        public String format;
        public String method;
        public String notify_url;
        public String sign;
        public String sign_type;
        public String timestamp;
        public String version;

        public String PayTypeCode;

    }

    /**
     * Holds the business content nested under biz_content. Every field, including total_amount, is
     * a String, so amounts need parsing before any arithmetic.
     */
    public static class BizContentBean {

        public String body;
        public String disable_pay_channels;
        public String enable_pay_channels;
        public String goods_type;
        public String out_trade_no;
        public String passback_params;
        public String product_code;
        public String promo_params;
        public String subject;
        public String timeout_express;
        public String total_amount;
    }
}
