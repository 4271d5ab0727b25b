/*
 * Response listing past draws. Each Bean has a show number, draw number, big/small and odd/even
 * labels, eight individual results and their sum.
 */
package com.quanolio.weicai.model;

import java.util.List;

/**
 * 掘金池信息
 */
public class RespGpcHistory extends BaseResp<List<RespGpcHistory.Bean>>{
	public static class Bean{

		public String ShowNumber;
		public String LotteryNumber;
		public String BigOrSmall;
		public String SingleOrDouble;
		public int Result1;
		public int Result2;
		public int Result3;
		public int Result4;
		public int Result5;
		public int Result6;
		public int Result7;
		public int Result8;
		public int SumResult;

	}
}
