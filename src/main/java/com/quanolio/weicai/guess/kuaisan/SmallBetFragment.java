/*
 * Bet panel that submits BettingType 1. The minus and plus buttons call the inherited decrease and
 * increase on a times text, which starts from the quotation's SmallMultiple when a quotation is
 * available. submitBet posts that multiple with the stake, code, room and lottery number to
 * Game/Undertake. A submitting flag blocks duplicate requests until the server answers.
 */
package com.quanolio.weicai.guess.kuaisan;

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

public class SmallBetFragment extends BaseBetFragment {

    private TextView timesText;

    private ImageView minusButton;

    private ImageView plusButton;

    private boolean submitting;

    @Override
    protected String getDisplayText() {
        // Returns the times text as displayed, including its prefix.
        return timesText.getText().toString();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bet_xiao, container, false);
        minusButton = (ImageView) view.findViewById(R.id.ivXiaoMinus);
        timesText = (TextView) view.findViewById(R.id.tvXiaoTimes);
        plusButton = (ImageView) view.findViewById(R.id.ivXiaoPlus);
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);

        RespQuotationInfo.Bean bean = getQuotation();
        if (bean != null) {
            // Without a quotation the times text keeps the value set by the layout.
            setTimesText(timesText, bean.SmallMultiple);
        }
        return view;
    }

    @Override
    protected void onSafeClick(View v) {
        // The superclass sees each click first, and then the minus and plus buttons are handled
        // here.
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.ivXiaoMinus:
                decrease(timesText);
                break;
            case R.id.ivXiaoPlus:
                increase(timesText);
                break;
        }
    }

    @Override
    protected void submitBet() {
        // Ignores taps while a request is pending. Both callbacks reset the flag, so an error does
        // not leave betting blocked.
        if (submitting) {
            return;
        }
        // Each showLoading here is matched by hideLoading in whichever callback fires.
        showLoading();
        submitting = true;
        ProviderFactory.createApiService().setUrl("Game/Undertake")
                .addParam("BettingType", 1)
                .addParam("Multiples", toCentString(timesText))
                .addParam("BettingMoney", getMoney())
                .addParam("QuoteName", "aa")
                .addParam("Code", getCode())
                .addParam("RoomId", UserSession.getRoomId())
                .addParam("LotteryNumber", getLotteryNumber())
                .send(new HttpRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp resp, boolean fromCache) {
                        hideLoading();
                        submitting = false;
                        // Runs only on a successful reply, after the flag and loading indicator
                        // have been reset.
                        onBetSuccess();
                    }

                    @Override
                    public void onError(Throwable error) {
                        hideLoading();
                        submitting = false;
                    }
                });
    }

    // The times text starts with a one-character prefix before the number.
    @Override
    protected float getBetValue() {
        // For a one-character prefix followed by 3 this returns 3.0f. An empty text throws
        // StringIndexOutOfBoundsException, and a rest that is not a number throws
        // NumberFormatException.
        return Float.valueOf(timesText.getText().toString().substring(1));
    }
}
