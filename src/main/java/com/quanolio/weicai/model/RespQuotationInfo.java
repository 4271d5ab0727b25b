/*
 * Holds quotation data for six multiples (big, small, single, double, guest and home), each with a
 * minimum and a maximum, plus score descriptions, a bonus money value and two score fields.
 */
package com.quanolio.weicai.model;

/**
 * desc  : 报价信息model
 */

public class RespQuotationInfo extends BaseResp<RespQuotationInfo.Bean> {

    public static class Bean {
        /**
         * Field initializers give each multiple 100, with a minimum of 0 and a maximum of 200, so
         * a Bean built by its constructor starts with values already set; BigMultiple's 100, for
         * example, lies between 0 and 200. Nothing here enforces that range when the fields are
         * set later.
         */
        public int BigMultiple = 100;
        public int MinBigMultiple = 0;
        public int MaxBigMultiple = 200;
        public String BigScoreDescribe;
        public int SmallMultiple = 100;
        public int MinSmallMultiple = 0;
        public int MaxSmallMultiple = 200;
        public String SmallScoreDescribe;
        public int SingleMultiple = 100;
        public int MinSingleMultiple = 0;
        public int MaxSingleMultiple = 200;
        public int DoubleMultiple = 100;
        public int MinDoubleMultiple = 0;
        public int MaxDoubleMultiple = 200;
        public int GuestMultiple = 100;
        public int MinGuestMultiple = 0;
        public int MaxGuestMultiple = 200;
        public String GuestScoreDescribe;
        public int HomeMultiple = 100;
        public int MinHomeMultiple = 0;
        public int MaxHomeMultiple = 200;
        public String HomeScoreDescribe;
        public int BonusMoney;
        public int HomeOrGuestScore = 0;
        public int BigOrSmallScore = 0;
    }
}
