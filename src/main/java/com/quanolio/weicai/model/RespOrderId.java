/*
 * Wraps a single long OrderId as the data type of BaseResp.
 */
package com.quanolio.weicai.model;

/**
 * desc  : 当下单时，返回得到的订单号
 */

public class RespOrderId extends BaseResp<RespOrderId.Bean> {

    public static class Bean {
        public long OrderId;
    }
}
