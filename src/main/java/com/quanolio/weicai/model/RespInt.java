package com.quanolio.weicai.model;

/**
 * 普通返回数据结构的再封装，当T为Integer时时调用
 *     
 */
public class RespInt extends BaseResp<Integer> {

}
