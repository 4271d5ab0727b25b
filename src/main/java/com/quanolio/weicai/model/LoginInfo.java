/*
 * Login response whose Data carries the user and pusher IDs, the join time, a rename flag and a
 * server ID.
 */
package com.quanolio.weicai.model;

public class LoginInfo extends BaseResp<LoginInfo.DataBean> {
    public static class DataBean {
        public String UserUUID;
        public String PusherUUID;
        public String LastJoinTime;
        public boolean UserNameIsModify;
        public int ServerId;
    }
}
