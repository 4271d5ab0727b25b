/*
 * Holds room member data: an attend count, an online attend count and a list of members.
 */
package com.quanolio.weicai.model;

import java.util.List;

/**
 * 功能：房间成员的model
 */

public class RespRoomMember extends BaseResp<RespRoomMember.Bean> {

    public static class Bean {
        public int AttendCount;
        public int AttendonlineCount;
        public List<ListBean> List;

    }

    /**
     * Each member entry carries an account name, head, id and VIP icon, a time string, and IsEnter
     * and IsOwner flags.
     */
    public static class ListBean {

        public String AccountName;
        public String AccountHead;
        public String Time;
        public int AccountId;
        public boolean IsEnter;
        public String VipIcon;
        public boolean IsOwner;

    }

}
