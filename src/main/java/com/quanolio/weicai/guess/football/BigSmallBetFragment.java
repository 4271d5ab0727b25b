/*
 * Shows two adjustable multiple fields, big and small, filled from the quotation, and sends both
 * in one "Game/Quote" request with betting type 3. Taps on the four buttons go through onSafeClick
 * to the base rate helpers, which rewrite the field text. getStep and submitBet later parse those
 * texts after a one-character prefix. The submitting flag keeps at most one request pending at a
 * time.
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

public class BigSmallBetFragment extends FootballQuotaBase {
    private ImageView minusButton;
    private TextView bigTimesText;
    private ImageView bigPlusButton;
    private ImageView smallMinusButton;
    private TextView smallTimesText;
    private ImageView smallPlusButton;
    /**
     * Set before sending and cleared by either callback; submitBet returns without acting while it
     * is true.
     */
    private boolean submitting;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bet_dx, container, false);
        minusButton = (ImageView) rootView.findViewById(R.id.ivDaMinus);
        bigTimesText = (TextView) rootView.findViewById(R.id.tvDaTimes);
        bigPlusButton = (ImageView) rootView.findViewById(R.id.ivDaPlus);

        smallMinusButton = (ImageView) rootView.findViewById(R.id.ivXiaoMinus);
        smallTimesText = (TextView) rootView.findViewById(R.id.tvXiaoTimes);
        smallPlusButton = (ImageView) rootView.findViewById(R.id.ivXiaoPlus);

        minusButton.setOnClickListener(this);
        bigPlusButton.setOnClickListener(this);
        smallMinusButton.setOnClickListener(this);
        smallPlusButton.setOnClickListener(this);

        // A null quotation leaves both fields with their layout text. Both fields use the
        // one-prefix setter, which matches the substring(1) reads below.
        RespQuotationInfo.Bean info = getQuotation();
        if (info != null) {
            setPrefix1Money(bigTimesText, info.BigMultiple);
            setPrefix1Money(smallTimesText, info.SmallMultiple);
        }
        return rootView;
    }

    /**
     * Big comes first and small second, separated by two spaces, with the prefixes kept.
     */
    @Override
    protected String getDisplayText() {
        return bigTimesText.getText().toString() + "  " + smallTimesText.getText().toString();
    }

    /**
     * The base handler runs first. The ivDa ids change the big field and the ivXiao ids change the
     * small field, each through the plain rate helpers.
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
            default:
                break;
        }
    }

    /**
     * Returns the larger of the two multiples after dropping the first character of each text. For
     * example, big 2.5 and small 1.8 give 2.5; when the two are equal, small is returned, which is
     * the same number. A remainder that is not numeric makes Float.valueOf throw
     * NumberFormatException.
     */
    @Override
    protected float getStep() {
        String multi = bigTimesText.getText().toString().substring(1);
        String multiSmall = smallTimesText.getText().toString().substring(1);
        float big = Float.valueOf(multi);
        float small = Float.valueOf(multiSmall);
        return big > small ? big : small;
    }

    /**
     * Sends both multiples, both scores from the quotation, and the parent money as QuoteMoney,
     * with the parent code as both QuoteName and Code. The flag is set before sending, so a tap
     * made while the request is pending is dropped.
     */
    @Override
    protected void submitBet() {
        if (!submitting) {
            showLoading();
            submitting = true;
            ProviderFactory.createApiService()
                    .setUrl("Game/Quote")
                    .addParam("BettingType", 3)
                    .addParam("BigMultiples", getValueAfterOne(bigTimesText))
                    .addParam("SmallMultiples", getValueAfterOne(smallTimesText))
                    .addParam("BigOrSmallScore", getQuotation().BigOrSmallScore)
                    .addParam("HomeOrGuestScore", getQuotation().HomeOrGuestScore)
                    .addParam("QuoteMoney", getParentMoney())
                    .addParam("QuoteName", getParentCode())
                    .addParam("RoomId", UserSession.getRoomId())
                    .addParam("Code", getParentCode())
                    .addParam("LotteryNumber", getParentWeek())
                    .send(new HttpRequest.ResponseCallback<BaseResp>(){
                        // Success clears the flag and reloads the parent.
                        @Override
                        public void onSuccess(BaseResp resp, boolean isCache) {
                            BigSmallBetFragment.this.hideLoading();
                            BigSmallBetFragment.this.submitting = false;
                            reloadParent();
                        }

                        // An error resets only the loading view and the flag, so the entered
                        // multiples stay for another try.
                        @Override
                        public void onError(Throwable t) {
                            BigSmallBetFragment.this.hideLoading();
                            BigSmallBetFragment.this.submitting = false;
                        }
                    });
        }
    }
}
