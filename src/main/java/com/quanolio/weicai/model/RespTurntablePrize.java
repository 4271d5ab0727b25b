/*
 * Response model: a prize version number plus a list of prizes, each with its turntable id, name,
 * two image fields and statement text.
 */
package com.quanolio.weicai.model;

import java.util.List;

/**
 * 获取转盘奖品详情
 */

public class RespTurntablePrize extends BaseResp<RespTurntablePrize.Bean> {
    public static class Bean {
        public int PrizeVersion;
        public List<ListBean> List;
    }

    public static class ListBean {
        public int PrizeId;
        public int TurntableId;
        public String PrizeName;
        public Object ImgUrl;
        public Object WinImgUrl;
        public String StatementTxt;
    }
}
