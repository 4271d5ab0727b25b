/*
 * Response for check-in history: a total count, a list of per-day entries and one extra day. All
 * of these share CheckinBenefitsBean, which holds a title, description, state and bonus.
 */
package com.quanolio.weicai.model;

import java.util.List;

/**
 * 签到记录
 */
public class RespCheckinHistory extends BaseResp<RespCheckinHistory.Data> {

    public static class Data {
        public int TotalCount;
        public List<CheckinBenefitsBean> CheckInDays;
        public CheckinBenefitsBean ExtraCheckInDay;
    }

    public static class CheckinBenefitsBean {
        public String Title;
        public String Description;
        public int State;

        public int BonusType;
        public int BonusValue;
    }
}
