/*
 * Adapts GpcActivity to the "cqssc" game by supplying its title, game code, schedule and result
 * requests, a five-number result view, and its trend and history screens. createResultView has to
 * run before showPreResult, because it assigns the five TextViews that showPreResult fills.
 */
package com.quanolio.weicai.guess.kuaisan;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanolio.weicai.App;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.model.RespKuaisan;

public class CqsscActivity extends GpcActivity {
	private TextView number1View, number2View, number3View, number4View, number5View;

	@Override
	protected String getGameTitle() {
		return "重庆时时彩";
	}

	@Override
	protected HttpRequest buildScheduleRequest(String nextLotteryDate, String fromNumber) {
		return ProviderFactory.createApiService()
				.setUrl("Game/GetShishicaiScheduleList")
				.addParam("code", "cqssc")
				.addParam("date", nextLotteryDate)
				.addParam("roomId", UserSession.getRoomId())
				.addParam("lotterynumber", fromNumber)
				.addParam("pagecount", 20);
	}

	@Override
	protected String getGameCode() {
		return "cqssc";
	}

	@Override
	protected HttpRequest buildResultRequest() {
		return ProviderFactory.createApiService()
				.setUrl("Game/GetShishicaiDataInfo")
				.addParam("code", "cqssc");
	}

	@Override
	protected void showPreResult(RespKuaisan respKuaisan) {
		RespKuaisan.PreInfoBean pre = respKuaisan.Data.PreInfo;
		number1View.setText(String.valueOf(pre.PreResult1));
		number2View.setText(String.valueOf(pre.PreResult2));
		number3View.setText(String.valueOf(pre.PreResult3));
		number4View.setText(String.valueOf(pre.PreResult4));
		number5View.setText(String.valueOf(pre.PreResult5));
	}

	@Override
	protected View createResultView(ViewGroup parent) {
		// Inflated without attaching, so the caller adds the view to parent itself.
		View resultView = LayoutInflater.from(App.getContext()).inflate(R.layout.layout_cqssc_result, parent, false);
		number1View = (TextView) resultView.findViewById(R.id.tvNumber1);
		number2View = (TextView) resultView.findViewById(R.id.tvNumber2);
		number3View = (TextView) resultView.findViewById(R.id.tvNumber3);
		number4View = (TextView) resultView.findViewById(R.id.tvNumber4);
		number5View = (TextView) resultView.findViewById(R.id.tvNumber5);
		return resultView;
	}

	@Override
	protected void openTrend() {
		startActivity(new Intent(this, CqsscTrendActivity.class));
	}

	@Override
	protected void openHistory() {
		startActivity(new Intent(this, CqsscHistoryActivity.class));
	}

}
