/*
 * Response carrying one check-in result: its date, state, and the type and value of the bonus.
 */
package com.quanolio.weicai.model;

/**
 * 签到
 */
public class RespCheckin extends BaseResp<RespCheckin.Bean> {
    public static class Bean {

        public String CheckInDate;
        public int State;
        public int BonusType;
        public int BonusValue;

    }
}
