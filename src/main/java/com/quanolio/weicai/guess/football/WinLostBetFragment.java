/*
 * Shows two adjustable multiple fields, win and lost, filled from the quotation's home and guest
 * multiples, and sends both in one "Game/Quote" request with betting type 48. Taps on the four
 * buttons go through onSafeClick to the base class's By helpers with an argument of 2, which
 * rewrite the field text. getStep and submitBet parse those texts after a two-character prefix.
 * The submitting flag keeps at most one request pending.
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

public class WinLostBetFragment extends FootballQuotaBase {
    private ImageView winMinus;
    private TextView winTimesText;
    private ImageView winPlus;
    private ImageView lostMinus;
    private TextView lostTimesText;
    private ImageView lostPlus;
    /**
     * Set before sending and cleared by either callback; while it is true, submitBet ignores
     * calls.
     */
    private boolean submitting;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_football_sf, container, false);
        winMinus = (ImageView) rootView.findViewById(R.id.ivWinMinus);
        winTimesText = (TextView) rootView.findViewById(R.id.tvWinTimes);
        winPlus = (ImageView) rootView.findViewById(R.id.ivWinPlus);
        lostMinus = (ImageView) rootView.findViewById(R.id.ivLostMinus);
        lostTimesText = (TextView) rootView.findViewById(R.id.tvLostTimes);
        lostPlus = (ImageView) rootView.findViewById(R.id.ivLostPlus);


        winMinus.setOnClickListener(this);
        winPlus.setOnClickListener(this);
        lostMinus.setOnClickListener(this);
        lostPlus.setOnClickListener(this);

        // A null quotation leaves both fields with their layout text. Both use the two-prefix
        // setter, which matches the substring(2) reads below.
        RespQuotationInfo.Bean info = getQuotation();
        if (info != null) {
            setPrefix2Money(winTimesText, info.HomeMultiple);
            setPrefix2Money(lostTimesText, info.GuestMultiple);
        }
        return rootView;
    }

    /**
     * The base handler runs first. The lost ids and the win ids each go to the By variants with 2
     * on their own field, and other ids change nothing.
     */
    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.ivLostMinus:
                decreaseRateBy(lostTimesText, 2);
                break;
            case R.id.ivLostPlus:
                increaseRateBy(lostTimesText, 2);
                break;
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

    /**
     * Returns the larger of the two multiples after dropping the first two characters of each
     * text. For example, win 1.9 and lost 2.4 give 2.4; when the two are equal, lost is returned,
     * which is the same number. A non-numeric remainder makes Float.valueOf throw
     * NumberFormatException.
     */
    @Override
    protected float getStep() {
        String multiWin = winTimesText.getText().toString().substring(2);
        String multiLost = lostTimesText.getText().toString().substring(2);
        float win = Float.valueOf(multiWin);
        float lost = Float.valueOf(multiLost);
        return win > lost ? win : lost;
    }

    /**
     * Win comes first and lost second, separated by two spaces, with the prefixes kept.
     */
    @Override
    protected String getDisplayText() {
        return winTimesText.getText() + "  " + lostTimesText.getText().toString();
    }

    /**
     * Sends both multiples, both scores from the quotation, and the parent money as QuoteMoney,
     * with the parent code as both QuoteName and Code. The flag is set before the request, so a
     * tap made while it is pending is dropped.
     */
    @Override
    protected void submitBet() {
        if (!submitting) {
            showLoading();
            submitting = true;
            ProviderFactory.createApiService()
                    .setUrl("Game/Quote")
                    .addParam("BettingType", 48)
                    .addParam("HomeMultiples", getValueAfterTwo(winTimesText))
                    .addParam("GuestMultiples", getValueAfterTwo(lostTimesText))
                    .addParam("BigOrSmallScore", getQuotation().BigOrSmallScore)
                    .addParam("HomeOrGuestScore", getQuotation().HomeOrGuestScore)
                    .addParam("QuoteMoney", getParentMoney())
                    .addParam("QuoteName", getParentCode())
                    .addParam("Code", getParentCode())
                    .addParam("RoomId", UserSession.getRoomId())
                    .addParam("LotteryNumber", getParentWeek())
                    .send(new HttpRequest.ResponseCallback<BaseResp>(){
                        // Success clears the flag and reloads the parent.
                        @Override
                        public void onSuccess(BaseResp resp, boolean isCache) {
                            WinLostBetFragment.this.hideLoading();
                            WinLostBetFragment.this.submitting = false;
                            reloadParent();
                        }

                        // An error only hides loading and clears the flag, so both entered
                        // multiples stay for another try.
                        @Override
                        public void onError(Throwable t) {
                            WinLostBetFragment.this.hideLoading();
                            WinLostBetFragment.this.submitting = false;
                        }
                    });
        }

    }
}
