/*
 * Three plain order models share an OrderId: Header (order state), Body (one goods line with
 * prices and count) and Footer (state, body and goods counts, total price, time); none references
 * another.
 */
package com.quanolio.weicai.model;

/**
 * 3 个订单项
 */

public class ShoppingOrder {
    public static class Header {
        public long OrderId;
        public int OrderState;
    }

    public static class Body {
        public int GoodsId;
        public long OrderId;
        public String ModelName;
        public String Cover;
        public String ModelDetails;
        public float UseGoldMoney;
        public float DiscountPrice;
        public float Price;
        public int Count;
    }

    public static class Footer {
        public int OrderState;
        public long OrderId;
        public int BodyCount;
        public int GoodsCount;
        public float TotalPrice;
        public String Time;
    }
}
