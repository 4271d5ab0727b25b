/*
 * Response whose Data is a boxed Boolean, so it can be null.
 */
package com.quanolio.weicai.model;

public class RespBoolean extends BaseResp<Boolean> {
}
