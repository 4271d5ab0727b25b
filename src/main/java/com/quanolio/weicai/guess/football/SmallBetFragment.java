/*
 * Shows one adjustable multiple field, filled from the quotation's small multiple, and sends it to
 * "Game/Undertake" with betting type 1. Minus and plus taps change the field text through the base
 * rate helpers, and submitBet reads the number back after its one-character prefix. The submitting
 * flag allows only one pending request.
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

public class SmallBetFragment extends FootballQuotaBase {
    private ImageView smallMinus;
    private TextView smallTimesText;
    private ImageView smallPlus;
    /**
     * Set before a request goes out and cleared in both callbacks; while it is true, submitBet
     * does nothing.
     */
    private boolean submitting;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bet_xiao, container, false);
        smallMinus = (ImageView) rootView.findViewById(R.id.ivXiaoMinus);
        smallTimesText = (TextView) rootView.findViewById(R.id.tvXiaoTimes);
        smallPlus = (ImageView) rootView.findViewById(R.id.ivXiaoPlus);

        smallMinus.setOnClickListener(this);
        smallPlus.setOnClickListener(this);

        // A null quotation leaves the field with its layout text. The one-prefix setter matches
        // the getValueAfterOne read in submitBet.
        RespQuotationInfo.Bean info = getQuotation();
        if (info != null) {
            setPrefix1Money(smallTimesText, info.SmallMultiple);
        }
        return rootView;
    }

    /**
     * The base handler runs first; only this screen's two ids change the field, through the plain
     * rate helpers.
     */
    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.ivXiaoMinus:
                decreaseRate(smallTimesText);
                break;
            case R.id.ivXiaoPlus:
                increaseRate(smallTimesText);
                break;
            default:
                break;
        }
    }

    @Override
    protected String getDisplayText() {
        // Returns the prefixed text, not the value that submitBet sends.
        return smallTimesText.getText().toString();
    }

    /**
     * The score is the quotation's BigOrSmallScore, the amount goes as BettingMoney, and the
     * parent code is used for both QuoteName and Code. The flag is set before sending, so a tap
     * during a pending request is ignored.
     */
    @Override
    protected void submitBet() {
        if (!submitting) {
            showLoading();
            submitting = true;
            ProviderFactory.createApiService()
                    .setUrl("Game/Undertake")
                    .addParam("BettingType", 1)
                    .addParam("Multiples", getValueAfterOne(smallTimesText))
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
                            SmallBetFragment.this.hideLoading();
                            SmallBetFragment.this.submitting = false;
                            reloadParent();
                        }

                        // An error only hides loading and clears the flag, so the chosen multiple
                        // remains for a retry.
                        @Override
                        public void onError(Throwable t) {
                            SmallBetFragment.this.hideLoading();
                            SmallBetFragment.this.submitting = false;
                        }
                    });
        }
    }
}
