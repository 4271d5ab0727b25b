package com.quanolio.weicai.model;

import java.util.List;

/**
 * 快三历史开奖列表
 */
public class RespKuaisanList extends BaseResp<RespKuaisanList.Bean> {


    /**
     * ThisDate : 2017-12-13T00:00:00
     * CurrentDate : 2017-12-13
     * MaxDate : 2017-12-31T00:00:00
     * ScheduleList : [{"Attend":false,"Statue":1,"AttendList":[{"HeadImg":"/imgs/avator/idle/8.png","Nickname":"用户甲","SoldCount":1}],"DealAmount":1,"LotteryTime":"2017-12-30T15:29:00","WagerAmount":1,"BetSealCountdownSeconds":23,"OpenAmount":5,"Participation":1,"LotteryNumber":"20171221009"}]
     */

    public static class Bean {
        /**
         * ThisDate and MaxDate are date-times, while CurrentDate is a plain date string.
         */
        public String ThisDate;
        public String CurrentDate;
        public String MaxDate;
        public List<ScheduleListBean> ScheduleList;


    }

    /**
     * One round in the schedule. ShowNumber is not part of the sample and may be missing.
     */
    public static class ScheduleListBean {
        /**
         * Attend : false
         * Statue : 1
         * AttendList : [{"HeadImg":"/imgs/avator/idle/8.png","Nickname":"用户甲","SoldCount":1}]
         * DealAmount : 1
         * LotteryTime : 2017-12-30T15:29:00
         * WagerAmount : 1
         * BetSealCountdownSeconds : 23
         * OpenAmount : 5
         * Participation : 1
         * LotteryNumber : 20171221009
         */

        public boolean Attend;         // 自己是否已参与此期
        /**
         * Statue is spelled as the server key; renaming it would stop it being filled. -1 means
         * not started, 0 means not drawn yet and 1 means drawn.
         */
        public int Statue;             // 这场游戏的状态 未开始：-1  未开奖：0  已开奖：1
        public List<RoomMember> AttendList;

        public int DealAmount;          // 交易量(参与人数)
        public int WagerAmount;         // 投注量(模仿参与人数)
        public int OpenAmount;          // 开奖数量
        public int Participation;       // 参与人数(模仿参与人数)
        /**
         * Seconds left before bets close for this round, for example 23.
         */
        public int BetSealCountdownSeconds;    // 封单倒计时
        public String LotteryTime;
        public String LotteryNumber;
        public String ShowNumber;       // 春夏秋冬
    }
}
