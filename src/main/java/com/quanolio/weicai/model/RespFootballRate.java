/*
 * Response listing football odds by source. Each Bean holds a source id plus three initial values
 * and three real-time values, stored as ints and numbered 1 to 3 in matching pairs.
 */
package com.quanolio.weicai.model;

import java.util.List;

/**
 * 足球赔率
 */
public class RespFootballRate extends BaseResp<List<RespFootballRate.Bean>> {


    /**
     * Source : mpcn20171223001
     * InitialScore1 : 1
     * InitialScore2 : 2
     * InitialScore3 : 3
     * RealTimeScore1 : 1
     * RealTimeScore2 : 2
     * RealTimeScore3 : 3
     */

    public static class Bean {

        public String Source;
        public int InitialScore1;
        public int InitialScore2;
        public int InitialScore3;
        public int RealTimeScore1;
        public int RealTimeScore2;
        public int RealTimeScore3;
    }
}
