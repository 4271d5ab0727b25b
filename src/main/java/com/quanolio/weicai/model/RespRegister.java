/*
 * Holds the registration result in DataBean: user and pusher UUID strings, the last join time and
 * a server id.
 */
package com.quanolio.weicai.model;

public class RespRegister extends BaseResp<RespRegister.DataBean> {

    public static class DataBean {
        public String UserUUID;
        public String LastJoinTime;
        public String PusherUUID;
        public int ServerId;

    }
}
