/*
 * Account response whose Data carries the name, icon, phone, money and coupon counts, level,
 * score, WeChat binding, profile fields and a flag for an empty password.
 */
package com.quanolio.weicai.model;

public class RespAccount extends BaseResp<RespAccount.DataBean> {
    public static class DataBean {
        public String AccountName;
        public String AccountIconUrl;
        public String Phone;
        public int GoldMoney;
        public int CouponCount;
        public int BounsMoney;
        public int AccountLevel;
        public int Score;
        public boolean WechatBind;
        public String WechatNickName;
        public String Sex;
        public String Birth;
        public boolean PasswordEmpty;
        public String AccountLevelName;
    }
}
