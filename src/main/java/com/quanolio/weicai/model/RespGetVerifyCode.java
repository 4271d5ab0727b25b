package com.quanolio.weicai.model;

/**
 * 获取验证码
 */
public class RespGetVerifyCode extends BaseResp<String>{

}
