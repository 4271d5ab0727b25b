package com.quanolio.weicai.model;

import java.util.List;

/**
 * desc  : 获取赛事列表的model
 */

   public class RespRaceList extends BaseResp<List<ScheduleListBean>> {
}
