/*
 * Holds a list of shopping orders. Each has a state, after-sale status, type and id, goods count,
 * total price, a time string and goods lines typed as ShoppingOrder.Body.
 */
package com.quanolio.weicai.model;

import java.util.List;

public class RespShoppingOrder extends BaseResp<List<RespShoppingOrder.Bean>> {

    public static class Bean {
        public int AfterSaleStatus;
        public int GoodsCount;
        public int OrderState;
        public long OrderId;
        public float TotalPrice;
        public long AfterSaleId;
        public int AfterSaleType;
        public String Time;
        public List<ShoppingOrder.Body> OrderGoodsList;

    }
}
