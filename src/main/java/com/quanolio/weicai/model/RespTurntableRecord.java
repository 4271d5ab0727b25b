/*
 * Payload is a list of spin records: log id, turntable name and logo, prize, spin time, drained
 * amount and a win flag.
 */
package com.quanolio.weicai.model;

import java.util.List;

/**
 * 转盘获奖记录
 */

public class RespTurntableRecord extends BaseResp<List<RespTurntableRecord.Bean>> {
    public static class Bean {
        public int LogId;
        public String TurntableName;
        public String LogoUrl;
        public String PrizeName;
        public String TurnTime;
        public String DrainMoney;
        public boolean IsPrize;
    }
}
