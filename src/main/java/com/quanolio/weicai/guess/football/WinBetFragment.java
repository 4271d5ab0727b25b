/*
 * Shows one adjustable multiple field, filled from the quotation's home multiple, and sends it to
 * "Game/Undertake" with betting type 32. Button taps go through the base class's By helpers with
 * an argument of 2, and submitBet reads the number back after a two-character prefix. The
 * submitting flag keeps a second request from starting while one is pending.
 */
package com.quanolio.weicai.guess.football;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.model.RespQuotationInfo;

public class WinBetFragment extends FootballQuotaBase {
    private ImageView winMinus;
    private TextView winTimesText;
    private ImageView winPlus;

    /**
     * True from just before sending until either callback runs; submitBet returns at once while it
     * is set.
     */
    private boolean submitting;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_football_sheng, container, false);
        winMinus = (ImageView) rootView.findViewById(R.id.ivWinMinus);
        winTimesText = (TextView) rootView.findViewById(R.id.tvWinTimes);
        winPlus = (ImageView) rootView.findViewById(R.id.ivWinPlus);

        winMinus.setOnClickListener(this);
        winPlus.setOnClickListener(this);

        // With no quotation the field keeps its layout text. The two-prefix setter matches the
        // getValueAfterTwo read in submitBet.
        RespQuotationInfo.Bean info = getQuotation();
        if (info != null) {
            setPrefix2Money(winTimesText, info.HomeMultiple);
        }
        return rootView;
    }

    /**
     * Runs the base handler first; both ids pass 2 to the By variants, and any other id changes
     * nothing.
     */
    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.ivWinMinus:
                decreaseRateBy(winTimesText, 2);
                break;
            case R.id.ivWinPlus:
                increaseRateBy(winTimesText, 2);
                break;
            default:
                break;
        }
    }

    @Override
    protected String getDisplayText() {
        return winTimesText.getText().toString();
    }

    /**
     * The score is the quotation's HomeOrGuestScore, the amount goes as BettingMoney, and the
     * parent code fills both QuoteName and Code. Loading and the flag are set before sending,
     * which drops repeated taps.
     */
    @Override
    protected void submitBet() {
        if (!submitting) {
            showLoading();
            submitting = true;
            ProviderFactory.createApiService()
                    .setUrl("Game/Undertake")
                    .addParam("BettingType", 32)
                    .addParam("Multiples", getValueAfterTwo(winTimesText))
                    .addParam("BettingMoney", getParentMoney())
                    .addParam("Score", getQuotation().HomeOrGuestScore)
                    .addParam("QuoteName", getParentCode())
                    .addParam("Code", getParentCode())
                    .addParam("RoomId", UserSession.getRoomId())
                    .addParam("LotteryNumber", getParentWeek())
                    .send(new HttpRequest.ResponseCallback<BaseResp>(){
                        // Success clears the flag and reloads the parent.
                        @Override
                        public void onSuccess(BaseResp resp, boolean isCache) {
                            WinBetFragment.this.hideLoading();
                            WinBetFragment.this.submitting = false;
                            reloadParent();
                        }

                        // An error resets the loading view and the flag without a reload, so the
                        // chosen multiple stays.
                        @Override
                        public void onError(Throwable t) {
                            WinBetFragment.this.hideLoading();
                            WinBetFragment.this.submitting = false;
                        }
                    });
        }
    }
}
