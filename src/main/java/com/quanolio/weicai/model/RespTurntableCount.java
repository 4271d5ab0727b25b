/*
 * Response payload: interval seconds and the remaining daily spin count.
 */
package com.quanolio.weicai.model;

/**
 * 获取转盘剩余的转动次数
 */

public class RespTurntableCount extends BaseResp<RespTurntableCount.Bean> {
    public static class Bean {
        public int IntervalSecond;
        public int DailyRemainCount;
    }
}
