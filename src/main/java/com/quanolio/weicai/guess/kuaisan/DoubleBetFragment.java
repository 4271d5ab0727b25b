/*
 * Bet panel that submits BettingType 4. The minus and plus buttons call the inherited decrease and
 * increase on a times text, which starts from the quotation's DoubleMultiple when a quotation is
 * available. submitBet posts that multiple with the stake, code, room and lottery number to
 * Game/Undertake. A submitting flag blocks a second request until the first one answers.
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

public class DoubleBetFragment extends BaseBetFragment {

    private TextView timesText;

    private ImageView minusButton;

    private ImageView plusButton;

    private boolean submitting;

    @Override
    protected String getDisplayText() {
        // Returns the times text exactly as shown, prefix included.
        return timesText.getText().toString();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bet_shuang, container, false);
        minusButton = (ImageView) view.findViewById(R.id.ivShuangMinus);
        timesText = (TextView) view.findViewById(R.id.tvShuangTimes);
        plusButton = (ImageView) view.findViewById(R.id.ivShuangPlus);

        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);

        RespQuotationInfo.Bean bean = getQuotation();
        if (bean != null) {
            // Without a quotation the times text keeps whatever the layout gives it.
            setTimesText(timesText, bean.DoubleMultiple);
        }
        return view;
    }

    @Override
    protected void onSafeClick(View v) {
        // The superclass handles every click first; after that, only the two step buttons are
        // handled here.
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.ivShuangMinus:
                decrease(timesText);
                break;
            case R.id.ivShuangPlus:
                increase(timesText);
                break;
        }
    }

    @Override
    protected void submitBet() {
        // Drops repeat taps while a request is in flight. The flag is cleared in both callbacks,
        // so a failed request does not block later bets.
        if (submitting) {
            return;
        }
        // The loading indicator shown here is hidden in both the success and the error callback.
        showLoading();
        submitting = true;
        ProviderFactory.createApiService().setUrl("Game/Undertake")
                .addParam("BettingType", 4)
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
                        // onBetSuccess runs only after a successful reply, and after the flag has
                        // been cleared.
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
        // For a one-character prefix followed by 2.5 this returns 2.5f. An empty text throws
        // StringIndexOutOfBoundsException, and a rest that is not a number throws
        // NumberFormatException.
        return Float.valueOf(timesText.getText().toString().substring(1));
    }


}
