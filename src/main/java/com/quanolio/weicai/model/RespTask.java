/*
 * Holds a list of missions, each with an ActionBean, a description, an icon URL, a mission id and
 * name, a round index and an integer state.
 */
package com.quanolio.weicai.model;

import java.util.List;

public class RespTask extends BaseResp<List<RespTask.Bean>> {

    public static class Bean {
        public ActionBean Action;
        public String Description;
        public String IconUrl;
        public int MissionId;
        public String MissionName;
        public int MissionRoundIndex;
        public int State;

    }
}
