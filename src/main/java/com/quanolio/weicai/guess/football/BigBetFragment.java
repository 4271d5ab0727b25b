/*
 * Shows one adjustable multiple field, filled from the quotation's big multiple, and sends it to
 * "Game/Undertake" with betting type 2. Minus and plus taps change the field text through the base
 * rate helpers, and submitBet reads the number back after its one-character prefix. The submitting
 * flag blocks a second request while one is pending.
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

public class BigBetFragment extends FootballQuotaBase {
    private ImageView minusButton;
    private TextView timesText;
    private ImageView plusButton;
    /**
     * True from just before sending until either callback runs; submitBet ignores calls while it
     * is set.
     */
    private boolean submitting;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bet_da, container, false);
        minusButton = (ImageView) rootView.findViewById(R.id.ivDaMinus);
        timesText = (TextView) rootView.findViewById(R.id.tvDaTimes);
        plusButton = (ImageView) rootView.findViewById(R.id.ivDaPlus);

        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);

        // With no quotation the field keeps the text from the layout, but the listeners above are
        // already attached, so the buttons still respond.
        RespQuotationInfo.Bean info = getQuotation();
        if (info != null)
            setPrefix1Money(timesText, info.BigMultiple);
        return rootView;
    }

    /**
     * The base handler runs first; only the minus and plus ids of this screen change the field.
     */
    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.ivDaMinus:
                decreaseRate(timesText);
                break;
            case R.id.ivDaPlus:
                increaseRate(timesText);
                break;
            default:
                break;
        }
    }

    @Override
    protected String getDisplayText() {
        // Returns the displayed text with its prefix intact, not the bare number that submitBet
        // sends.
        return timesText.getText().toString();
    }

    /**
     * The score sent is the quotation's BigOrSmallScore, the amount goes as BettingMoney, and the
     * parent code fills both QuoteName and Code. The flag is set before sending, so repeated taps
     * produce one request.
     */
    @Override
    protected void submitBet() {
        if (!submitting) {
            showLoading();
            submitting = true;
            ProviderFactory.createApiService()
                    .setUrl("Game/Undertake")
                    .addParam("BettingType", 2)
                    .addParam("Multiples", getValueAfterOne(timesText))
                    .addParam("BettingMoney", getParentMoney())
                    .addParam("Score", getQuotation().BigOrSmallScore)
                    .addParam("QuoteName", getParentCode())
                    .addParam("Code", getParentCode())
                    .addParam("RoomId", UserSession.getRoomId())
                    .addParam("LotteryNumber", getParentWeek())
                    .send(new HttpRequest.ResponseCallback<BaseResp>(){
                        // Success clears the flag and reloads the parent.
                        @Override
                        public void onSuccess(BaseResp resp, boolean isCache) {
                            BigBetFragment.this.hideLoading();
                            BigBetFragment.this.submitting = false;
                            reloadParent();
                        }

                        // An error only hides loading and clears the flag, which keeps the chosen
                        // multiple so the user can retry.
                        @Override
                        public void onError(Throwable t) {
                            BigBetFragment.this.hideLoading();
                            BigBetFragment.this.submitting = false;
                        }
                    });

        }
    }
}
