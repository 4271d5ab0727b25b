/*
 * Response whose payload is a list of spending-detail Bean rows. Each row has a group name and
 * value, date and time, money type, amounts used and gained, a tag, a change count and an isTitle
 * flag.
 */
package com.quanolio.weicai.model;

import java.util.List;

/**
 * 消费明细
 */
public class RespConsumerDetail extends BaseResp<List<RespConsumerDetail.Bean>> {

	public static class Bean{
		public String GroupName;
		public String GroupValue;
		public String Date;
		public String MoneyType;
		public String Time;//09:00
		public String DataTime;
        public int UseMoney;

        public int GetMoney;
        public String TagName;
        public String TagIcon;
        public int ChangeCount;

		public boolean isTitle;
	}



}
