/*
 * Concrete quick-three screen for game code "gxks". It supplies GpcActivity with a three-dice
 * result view, the schedule and result requests, the title and the trend and history screens.
 * createResultView must run before showPreResult, because it sets the dice and sum views;
 * GpcActivity calls it from initViews during onCreate.
 */
package com.quanolio.weicai.guess.kuaisan;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanolio.weicai.App;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.model.RespKuaisan;

public class GxksActivity extends GpcActivity {

    //1-6
    private int[] diceImages = new int[]{
            R.mipmap.disc1, R.mipmap.disc2, R.mipmap.disc3,
            R.mipmap.disc4, R.mipmap.disc5, R.mipmap.disc6
    };
    private ImageView diceOneView;
    private ImageView diceTwoView;
    private ImageView diceThreeView;
    private TextView sumText;

    /**
     * Each value must be 1 to 6, since it indexes diceImages at value minus one. Example: 3, 5, 6
     * use images 2, 4 and 5 and show sum 14; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private void showDice(int diceOne, int diceTwo, int diceThree) {
        diceOneView.setImageResource(diceImages[diceOne - 1]);
        diceTwoView.setImageResource(diceImages[diceTwo - 1]);
        diceThreeView.setImageResource(diceImages[diceThree - 1]);
        sumText.setText("和值" + (diceOne + diceTwo + diceThree));
    }

    @Override
    protected View createResultView(ViewGroup aContainer) {
        View view = LayoutInflater.from(App.getContext()).inflate(
                R.layout.layout_gxks_result, aContainer, false);
        diceOneView = (ImageView) view.findViewById(R.id.ivDice1);
        diceTwoView = (ImageView) view.findViewById(R.id.ivDice2);
        diceThreeView = (ImageView) view.findViewById(R.id.ivDice3);
        sumText = (TextView) view.findViewById(R.id.tvSum);
        return view;
    }

    @Override
    protected void openTrend() {
        startActivity(new Intent(this, GxksTrendActivity.class));
    }

    @Override
    protected void openHistory() {
        startActivity(new Intent(this, GxksHistoryActivity.class));
    }

    @Override
    protected String getGameTitle() {
        return "广西快三";
    }

    @Override
    protected HttpRequest buildScheduleRequest(String date, String lotteryNumber) {
        return ProviderFactory.createApiService().setUrl("Game/GetScheduleList")
                .addParam("code", "gxks")
                .addParam("date", date)
                .addParam("roomId", UserSession.getRoomId())
                .addParam("lotterynumber", lotteryNumber)
                .addParam("pagecount", 20);
    }

    @Override
    protected String getGameCode() {
        return "gxks";
    }

    @Override
    protected HttpRequest buildResultRequest() {
        return ProviderFactory.createApiService().setUrl("Game/GetKuaisanDataInfo")
                .addParam("code", "gxks");
    }

    @Override
    protected void showPreResult(RespKuaisan respKuaisan) {
        RespKuaisan.PreInfoBean preInfoBean = respKuaisan.Data.PreInfo;
        showDice(preInfoBean.PreResult1, preInfoBean.PreResult2, preInfoBean.PreResult3);
        // Replaces the sum computed by showDice with the server's PreSumResult.
        sumText.setText("和值" + preInfoBean.PreSumResult);
    }
}
