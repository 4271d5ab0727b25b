package com.quanolio.weicai.model;

import java.util.List;

/**
 * 足球的赛程列表
 *
 */
public class RespFootballRace extends BaseResp<List<ScheduleListBean>> {

}
