/*
 * Holds the result of a phone check as one IsRegisted boolean, which stays false unless it is set.
 */
package com.quanolio.weicai.model;

public class RespPhoneCheck extends BaseResp<RespPhoneCheck.Bean> {

    public static class Bean {
        public boolean IsRegisted;
    }
}
