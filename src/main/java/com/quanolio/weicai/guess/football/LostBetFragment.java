/*
 * Shows one adjustable multiple field, filled from the quotation's guest multiple, and sends it to
 * "Game/Undertake" with betting type 16. Button taps go through the base class's By helpers with
 * an argument of 2, and submitBet reads the number back after a two-character prefix. The
 * submitting flag keeps at most one request pending.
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

public class LostBetFragment extends FootballQuotaBase {
    private ImageView minusButton;
    private TextView timesText;
    private ImageView plusButton;
    /**
     * True from just before sending until a callback runs; while it is set, submitBet ignores
     * calls.
     */
    private boolean submitting;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_football_fu, container, false);
        minusButton = (ImageView) rootView.findViewById(R.id.ivLostMinus);
        timesText = (TextView) rootView.findViewById(R.id.tvLostTimes);
        plusButton = (ImageView) rootView.findViewById(R.id.ivLostPlus);

        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);

        // Without a quotation the field keeps its layout text. The two-prefix setter here matches
        // the getValueAfterTwo read in submitBet.
        RespQuotationInfo.Bean info = getQuotation();
        if (info != null) {
            setPrefix2Money(timesText, info.GuestMultiple);
        }
        return rootView;
    }

    /**
     * Runs the base handler first; both ids pass 2 to the By variants, and other ids change
     * nothing.
     */
    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.ivLostMinus:
                decreaseRateBy(timesText, 2);
                break;
            case R.id.ivLostPlus:
                increaseRateBy(timesText, 2);
                break;
            default:
                break;
        }
    }

    @Override
    protected String getDisplayText() {
        return timesText.getText().toString();
    }

    /**
     * The score is the quotation's HomeOrGuestScore, the amount goes as BettingMoney, and the
     * parent code fills both QuoteName and Code. Loading and the flag are set before sending, so
     * duplicate taps are dropped.
     */
    @Override
    protected void submitBet() {
        if (!submitting) {
            showLoading();
            submitting = true;
            ProviderFactory.createApiService()
                    .setUrl("Game/Undertake")
                    .addParam("BettingType", 16)
                    .addParam("Multiples", getValueAfterTwo(timesText))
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
                            LostBetFragment.this.hideLoading();
                            LostBetFragment.this.submitting = false;
                            reloadParent();
                        }

                        // An error clears the flag and hides loading without a reload, so the
                        // chosen multiple remains.
                        @Override
                        public void onError(Throwable t) {
                            LostBetFragment.this.hideLoading();
                            LostBetFragment.this.submitting = false;
                        }
                    });
        }
    }
}
