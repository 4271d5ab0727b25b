package com.quanolio.weicai.model;

import java.util.List;

/**
 * 获取抽奖信息
 */
public class RespLuckBase extends BaseResp<List<RespLuckInfo>>{
}
