/*
 * Response model: Bean holds a trade's money totals, tax, participation count and status, and a
 * List of ListBean entries with per-account betting type, amounts, contact fields and deal id.
 */
package com.quanolio.weicai.model;

import java.util.List;

public class RespTradeDetail extends BaseResp<RespTradeDetail.Bean> {

    public static class Bean {
        public int DealMoney;
        public int FeeMoney;
        public float Tax;
        public int WinMoney;
        public int Participation;
        public int Status;
        public List<ListBean> List;
    }

    public static class ListBean {
        public String AccountBettingType;
        public int AccountDealMoney;
        public int AccountWinMoney;
        public String AccountHead;
        public String AccountPhone;
        public String CreateTime;
        public int DealId;
    }
}
