/*
 * Response payload: countdown seconds, luck status code and total attendance count.
 */
package com.quanolio.weicai.model;

/**
 * 幸运转盘首页资料
 */

public class RespTryLuck extends BaseResp<RespTryLuck.Bean> {
    public static class Bean {
        public int CountdownSecond;
        public int LuckStatus;
        public int TolAttendCount;
    }
}
