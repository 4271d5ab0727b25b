/*
 * Response model for a VIP center: Bean gives the current and next level names and scores, a list
 * of benefits with an ownership flag and icons, and the list of member levels with their scores.
 */
package com.quanolio.weicai.model;

import java.util.List;

/**
 * VIP中心
 */

public class RespVipCenter extends BaseResp<RespVipCenter.Bean> {
    public static class MemberLevelListBean {
        public int LevelId;
        public String LevelName;
        public int LevelScore;
    }

    public static class MenefitsListBean {
        public boolean IsHave;
        public Object MenefitsIconEnabled;
        public Object MenefitsIconDisabled;
        public String MenefitsName;
        public String MenefitsDescription;
    }

    public static class Bean {
        public String CurrentLevelName;
        public int CurrentLevelScore;
        public String NextLevelName;
        public int NextLevelScore;
        public List<MenefitsListBean> MenefitsList;
        public List<MemberLevelListBean> MemberLevelList;
    }
}
