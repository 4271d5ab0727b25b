package com.quanolio.weicai.model;

/**
 * 功能：用于接受string 类型的json数据
 */

public class RespString extends BaseResp<String> {
}
