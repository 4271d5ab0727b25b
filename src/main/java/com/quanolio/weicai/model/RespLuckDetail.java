/*
 * Response for one lucky draw: its status, the current user's own entry, the total entry count,
 * the winning entry and the list of entries. MyAttendBean, WinAttendBean and AttendListBean each
 * carry an avatar URL and an attend count. Only the list entries carry a deal id, and only the
 * winner carries a bonus and a win time.
 */
package com.quanolio.weicai.model;

import java.util.List;

/**
 * 抽奖详情
 */
public class RespLuckDetail extends BaseResp<RespLuckDetail.Bean> {


    /**
     * Status : 1
     * MyAttend : {"HeadImgUrl":"https://cdn.sample.example/imgs/avator/poker/6.png","AttendCount":2,"IsWin":false}
     * tolAttendCount : 1030
     * AttendList : [{"Phone":"1000****000","AttendCount":1030,"HeadImgUrl":"https://cdn.sample.example/imgs/avator/poker/11.png","AttendTime":"2017-10-29T23:33:32.837","DealId":89}]
     * WinAttend : {"Phone":"1000****000","AttendCount":1030,"AttendBonus":1,"HeadImgUrl":"https://cdn.sample.example/imgs/avator/poker/11.png","WinTime":"2017-10-30T00:30:00.253"}
     */
    public static class Bean {
        public int Status;
        public MyAttendBean MyAttend;
        /**
         * Total of all entries; the sample value of 1030 equals the single listed entry's
         * AttendCount.
         */
        public int tolAttendCount;
        public WinAttendBean WinAttend;
        public List<AttendListBean> AttendList;
    }

    public static class MyAttendBean {
        /**
         * HeadImgUrl : https://cdn.sample.example/imgs/avator/poker/6.png
         * AttendCount : 2
         * IsWin : false
         */

        public String HeadImgUrl;
        public int AttendCount;
        /**
         * Only the user's own entry has this flag; the other two shapes do not.
         */
        public boolean IsWin;
    }

    public static class WinAttendBean {
        /**
         * Phone : 1000****000
         * AttendCount : 1030
         * AttendBonus : 1
         * HeadImgUrl : https://cdn.sample.example/imgs/avator/poker/11.png
         * WinTime : 2017-10-30T00:30:00.253
         */

        public String Phone;
        public int AttendCount;
        public int AttendBonus;
        public String HeadImgUrl;
        public String WinTime;
    }

    public static class AttendListBean {
        /**
         * Phone : 1000****000
         * AttendCount : 1030
         * HeadImgUrl : https://cdn.sample.example/imgs/avator/poker/11.png
         * AttendTime : 2017-10-29T23:33:32.837
         * DealId : 89
         */

        public String Phone;
        /**
         * The phone number arrives masked in the sample payload.
         */
        public int AttendCount;
        public String HeadImgUrl;
        public String AttendTime;
        public int DealId;

    }
}
