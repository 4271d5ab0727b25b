package com.quanolio.weicai.model;

import java.util.List;

/**
 * 足球期次列表
 */
public class RespFootballList extends BaseResp<List<BallGameInfo>> {

}
