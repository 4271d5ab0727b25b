/*
 * Response payload for one spin: prize id, win flag, statement text, image URL, and the updated
 * interval and remaining daily count.
 */
package com.quanolio.weicai.model;

/**
 * 开始转动转盘结果
 */

public class RespTurntableResult extends BaseResp<RespTurntableResult.Bean> {
    public static class Bean {
        public int PrizeId;
        public boolean IsWin;
        public String StatementTxt;
        public int IntervalSecond;
        public int DailyRemainCount;
        public String WinImgUrl;
    }
}
