package com.quanolio.weicai.model;

import java.util.List;

/**
 * 我的赛事列表
 */
public class RespMyGameData extends BaseResp<List<GameBean>> {
}
