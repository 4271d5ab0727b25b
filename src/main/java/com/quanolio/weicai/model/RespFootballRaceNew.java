/*
 * Response for the football schedule: a Bean with the current ShowNumber, its schedule entries and
 * a list of other show numbers. RespFootballRace, by contrast, carries only a bare schedule list.
 */
package com.quanolio.weicai.model;

import java.util.List;

public class RespFootballRaceNew extends BaseResp<RespFootballRaceNew.Bean> {

    /**
     * ScheduleList : [{"LeagueName":"测试","LeagueColor":"ffffff00","HomeTeam":"多特1","VisitingTeam":"Dt1","Pankou":"让球/大小","Time":"2017-09-14T17:00:00","IsSelected":false}]
     * ShowNumber : 51
     * ShowNumberList : ["52"]
     */

    public static class Bean {
        public String ShowNumber;
        public List<ScheduleListBean> ScheduleList;
        public List<String> ShowNumberList;
    }

}
