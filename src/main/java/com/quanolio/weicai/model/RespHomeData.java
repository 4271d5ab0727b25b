package com.quanolio.weicai.model;

import java.util.List;

/**
 * 首页数据
 */
public class RespHomeData extends BaseResp<List<HomeItem>>{

}
