/*
 * Supplies the game-specific pieces that GpcActivity asks for. These are the game code "gdklsf",
 * the requests for the schedule list and the current draw data, a result view with eight number
 * fields, and the trend and history screens to open. createResultView must run before
 * showPreResult, because the eight TextViews are only assigned there.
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
import com.quanolio.weicai.util.StringUtils;

/**
 * 广东快乐十分
 */
public class GdklsfActivity extends GpcActivity {
    /**
     * These are assigned once in createResultView and rewritten on every showPreResult call.
     */
    private TextView preNumber1;
    private TextView preNumber2;
    private TextView preNumber3;
    private TextView preNumber4;
    private TextView preNumber5;
    private TextView preNumber6;
    private TextView preNumber7;
    private TextView preNumber8;

    @Override
    protected String getGameTitle() {
        // Returns the game's display name as a fixed string.
        return "广东快乐十分";
    }

    /**
     * nextInWeek is sent as the date parameter and lastNumber as the paging cursor, with 20 rows
     * per page. The room id is read from UserSession each time the request is built, so it
     * reflects the current session.
     */
    @Override
    protected HttpRequest buildScheduleRequest(String nextInWeek, String lastNumber) {
        return ProviderFactory.createApiService()
                .setUrl("Game/GetkuaileshifenScheduleList")
                .addParam("code", "gdklsf")
                .addParam("date", nextInWeek)
                .addParam("roomId", UserSession.getRoomId())
                .addParam("lotterynumber", lastNumber)
                .addParam("pagecount", 20);
    }

    @Override
    protected String getGameCode() {
        return "gdklsf";
    }

    @Override
    protected HttpRequest buildResultRequest() {
        // This only builds the request for the current draw data; sending it is left to the
        // caller.
        return ProviderFactory.createApiService()
                .setUrl("Game/GetkuaileshifenDataInfo")
                .addParam("code", "gdklsf");
    }

    @Override
    protected void showPreResult(RespKuaisan resp) {
        // Reads the previous draw from resp.Data.PreInfo and passes each of the eight results
        // through StringUtils.padTwoDigits, filling the fields in order from 1 to 8.
        RespKuaisan.PreInfoBean pre = resp.Data.PreInfo;
        preNumber1.setText(StringUtils.padTwoDigits(pre.PreResult1));
        preNumber2.setText(StringUtils.padTwoDigits(pre.PreResult2));
        preNumber3.setText(StringUtils.padTwoDigits(pre.PreResult3));
        preNumber4.setText(StringUtils.padTwoDigits(pre.PreResult4));
        preNumber5.setText(StringUtils.padTwoDigits(pre.PreResult5));
        preNumber6.setText(StringUtils.padTwoDigits(pre.PreResult6));
        preNumber7.setText(StringUtils.padTwoDigits(pre.PreResult7));
        preNumber8.setText(StringUtils.padTwoDigits(pre.PreResult8));
    }

    @Override
    protected View createResultView(ViewGroup parent) {
        // The view is inflated with the application context and not attached, so the caller
        // decides where it goes.
        View contentView = LayoutInflater.from(App.getContext()).inflate(R.layout.layout_gdklsf_result, parent, false);
        preNumber1 = (TextView) contentView.findViewById(R.id.tvNumber1);
        preNumber2 = (TextView) contentView.findViewById(R.id.tvNumber2);
        preNumber3 = (TextView) contentView.findViewById(R.id.tvNumber3);
        preNumber4 = (TextView) contentView.findViewById(R.id.tvNumber4);
        preNumber5 = (TextView) contentView.findViewById(R.id.tvNumber5);
        preNumber6 = (TextView) contentView.findViewById(R.id.tvNumber6);
        preNumber7 = (TextView) contentView.findViewById(R.id.tvNumber7);
        preNumber8 = (TextView) contentView.findViewById(R.id.tvNumber8);
        return contentView;
    }

    @Override
    protected void openTrend() {
        startActivity(new Intent(this, GdklsfTrendActivity.class));
    }

    @Override
    protected void openHistory() {
        startActivity(new Intent(this, GdklsfHistoryActivity.class));
    }
}
