/*
 * Builds a screen with four adjustable multiple fields (big, small, win and lost), fills them from
 * the parent's quotation, and sends all four in one "Game/Quote" request with betting type 51.
 * Each minus or plus tap goes through onSafeClick to the base class's rate helpers, which rewrite
 * the field text, so the TextViews hold the current values. getStep and submitBet read those texts
 * back by dropping a fixed prefix: one character for big and small, two for win and lost. The
 * submitting flag links submitBet to its callbacks so that only one request is pending at a time.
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

import java.util.Arrays;

public class AllBetFragment extends FootballQuotaBase {
    private ImageView bigMinus;
    private TextView bigTimesText;
    private ImageView bigPlus;
    private ImageView smallMinus;
    private TextView smallTimesText;
    private ImageView smallPlus;
    private ImageView winMinus;
    private TextView winTimesText;
    private ImageView winPlus;
    private ImageView lostMinus;
    private TextView lostTimesText;
    private ImageView lostPlus;

    /**
     * Set just before a request is sent and cleared in both callbacks; while it is true, submitBet
     * does nothing.
     */
    private boolean submitting;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_football_sfds, container, false);
        bigMinus = (ImageView) rootView.findViewById(R.id.ivDaMinus);
        bigTimesText = (TextView) rootView.findViewById(R.id.tvDaTimes);
        bigPlus = (ImageView) rootView.findViewById(R.id.ivDaPlus);

        smallMinus = (ImageView) rootView.findViewById(R.id.ivXiaoMinus);
        smallTimesText = (TextView) rootView.findViewById(R.id.tvXiaoTimes);
        smallPlus = (ImageView) rootView.findViewById(R.id.ivXiaoPlus);

        winMinus = (ImageView) rootView.findViewById(R.id.ivWinMinus);
        winTimesText = (TextView) rootView.findViewById(R.id.tvWinTimes);
        winPlus = (ImageView) rootView.findViewById(R.id.ivWinPlus);

        lostMinus = (ImageView) rootView.findViewById(R.id.ivLostMinus);
        lostTimesText = (TextView) rootView.findViewById(R.id.tvLostTimes);
        lostPlus = (ImageView) rootView.findViewById(R.id.ivLostPlus);

        bigMinus.setOnClickListener(this);
        bigPlus.setOnClickListener(this);
        smallMinus.setOnClickListener(this);
        smallPlus.setOnClickListener(this);
        winMinus.setOnClickListener(this);
        winPlus.setOnClickListener(this);
        lostMinus.setOnClickListener(this);
        lostPlus.setOnClickListener(this);

        // When getQuotation returns null, all four fields keep the text from the layout. Big and
        // small use the one-prefix setter and win and lost use the two-prefix setter, which
        // matches the substring offsets used when the values are read back.
        RespQuotationInfo.Bean info = getQuotation();
        if (info != null) {
            setPrefix1Money(bigTimesText, info.BigMultiple);
            setPrefix1Money(smallTimesText, info.SmallMultiple);
            setPrefix2Money(winTimesText, info.HomeMultiple);
            setPrefix2Money(lostTimesText, info.GuestMultiple);
        }
        return rootView;
    }

    /**
     * Runs the base handler first, then maps each button id to the field it changes. Big and small
     * use the plain rate helpers, while win and lost use the By variants with an argument of 2.
     * Any other id falls to default and changes nothing.
     */
    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.ivDaMinus:
                decreaseRate(bigTimesText);
                break;
            case R.id.ivDaPlus:
                increaseRate(bigTimesText);
                break;
            case R.id.ivXiaoMinus:
                decreaseRate(smallTimesText);
                break;
            case R.id.ivXiaoPlus:
                increaseRate(smallTimesText);
                break;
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
     * Returns the largest of the four multiples. Each text loses its prefix and is parsed, and the
     * array is sorted ascending so that index 3 holds the maximum. For example, big 1.5, small
     * 2.0, win 1.8 and lost 2.2 sort to 1.5, 1.8, 2.0, 2.2, so the result is 2.2. If any remainder
     * is not a number, Float.valueOf throws NumberFormatException.
     */
    @Override
    protected float getStep() {
        String multiBig = bigTimesText.getText().toString().substring(1);
        String multiSmall = smallTimesText.getText().toString().substring(1);
        String multiWin = winTimesText.getText().toString().substring(2);
        String multiLost = lostTimesText.getText().toString().substring(2);
        float[] sorts = {Float.valueOf(multiBig), Float.valueOf(multiSmall),
                Float.valueOf(multiWin), Float.valueOf(multiLost)};
        Arrays.sort(sorts);
        return sorts[3];
    }

    /**
     * Win and lost go on the first line and big and small on the second, with two spaces inside
     * each pair and the prefixes kept.
     */
    @Override
    protected String getDisplayText() {
        return winTimesText.getText() + "  " + lostTimesText.getText().toString() + "\n" +
                bigTimesText.getText().toString() + "  " + smallTimesText.getText().toString();
    }

    /**
     * Sends all four multiples, both scores from the quotation, and the parent's money, code and
     * week, with the parent code filling both QuoteName and Code. The loading view and the flag
     * are set before sending, so a second call made before a callback arrives is dropped.
     */
    @Override
    protected void submitBet() {
        if (!submitting) {
            showLoading();
            submitting = true;
            ProviderFactory.createApiService()
                    .setUrl("Game/Quote")
                    .addParam("BettingType", 51)
                    .addParam("BigMultiples", getValueAfterOne(bigTimesText))
                    .addParam("SmallMultiples", getValueAfterOne(smallTimesText))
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
                        // Clears the flag and then reloads the parent, so the screen shows the new
                        // state.
                        @Override
                        public void onSuccess(BaseResp resp, boolean isCache) {
                            AllBetFragment.this.hideLoading();
                            AllBetFragment.this.submitting = false;
                            reloadParent();
                        }

                        // Resets only the loading view and the flag, with no reload, so the
                        // entered values stay on screen and can be submitted again.
                        @Override
                        public void onError(Throwable t) {
                            AllBetFragment.this.hideLoading();
                            AllBetFragment.this.submitting = false;
                        }
                    });
        }
    }
}
