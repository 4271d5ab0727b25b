/*
 * Holds three TeamHistoryInfo blocks, AgainstHistory, HomeRecordHistory and GuestRecordHistory;
 * the explicit constructor leaves all three null.
 */
package com.quanolio.weicai.model;

/**
 * desc  : 交锋记录class的内容
 */

public class RespTeamHistory extends BaseResp<RespTeamHistory.Bean> {

    public static class Bean {
        public TeamHistoryInfo AgainstHistory;
        public TeamHistoryInfo HomeRecordHistory;
        public TeamHistoryInfo GuestRecordHistory;

        public Bean() {
        }

    }
}
