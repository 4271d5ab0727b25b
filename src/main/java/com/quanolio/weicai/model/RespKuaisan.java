/*
 * Response with the current draw's title, the seconds left until the next draw, and a PreInfoBean
 * that summarises the previous draw. PreInfoBean holds that draw's number, up to eight results,
 * their sum, and big/small and odd/even labels.
 */
package com.quanolio.weicai.model;

/**
 * 快三历史开奖信息
 */
public class RespKuaisan extends BaseResp<RespKuaisan.Bean> {
    public static class Bean {

        /**
         * Title : 1607
         * NextCountdownSeconds : 1315
         * PreInfo : {"PreLotteryNumber":"20171213001","PreResult1":1,"PreResult2":5,"PreResult3":3,"PreResult4":3,"PreResult5":2,"PreResult6":0,"PreResult7":0,"PreResult8":0,"PreShowNumber":"4","PreSumResult":9,"BigOrSmall":"小","SingleOrDouble":"单"}
         */

        public String Title;
        /**
         * Seconds until the next draw; the sample value of 1315 is 21 minutes 55 seconds.
         */
        public int NextCountdownSeconds;
        public PreInfoBean PreInfo;


    }

    /**
     * Previous-draw summary. Each field carries a Pre prefix, except the two label strings, which
     * use the same names as in RespGpcHistory.
     */
    public static class PreInfoBean {
        /**
         * PreLotteryNumber : 20171213001
         * PreResult1 : 1
         * PreResult2 : 5
         * PreResult3 : 3
         * PreResult4 : 3
         * PreResult5 : 2
         * PreResult6 : 0
         * PreResult7 : 0
         * PreResult8 : 0
         * PreShowNumber : 4
         * PreSumResult : 9
         * BigOrSmall : 小
         * SingleOrDouble : 单
         */

        public String PreLotteryNumber;
        public int PreResult1;
        public int PreResult2;
        public int PreResult3;
        public int PreResult4;
        public int PreResult5;
        public int PreResult6;
        public int PreResult7;
        public int PreResult8;
        public String PreShowNumber;
        /**
         * Taken as sent and not recomputed from the PreResult fields.
         */
        public int PreSumResult;
        public String BigOrSmall;
        public String SingleOrDouble;
    }
}
