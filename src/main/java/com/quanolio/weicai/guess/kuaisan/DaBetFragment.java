/*
 * Single-multiplier bet fragment: its plus and minus buttons step one tagged value within the
 * bounds chosen by that value's tag character. submitBet sends the value to Game/Undertake with
 * BettingType 2. The value starts at the quotation's BigMultiple, given in hundredths. A
 * submitting flag keeps a single request in flight until its callback runs.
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

public class DaBetFragment extends BaseBetFragment {

    private ImageView daMinusButton, daPlusButton;
    private TextView daTimesView;
    /**
     * Set when a request starts and cleared by either callback; submitBet ignores calls while it
     * is true.
     */
    private boolean submitting;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bet_da, container, false);
        daMinusButton = (ImageView) view.findViewById(R.id.ivDaMinus);
        daTimesView = (TextView) view.findViewById(R.id.tvDaTimes);
        daPlusButton = (ImageView) view.findViewById(R.id.ivDaPlus);

        daMinusButton.setOnClickListener(this);
        daPlusButton.setOnClickListener(this);


        // Without a quotation the view keeps its layout text, whose first character still serves
        // as the tag for later steps and conversions.
        RespQuotationInfo.Bean quotation = getQuotation();
        if (quotation != null) {
            setTimesText(daTimesView, quotation.BigMultiple);
        }
        return view;
    }

    @Override
    protected void onSafeClick(View view) {
        // Base handling runs first; ids other than the two buttons fall through with no action.
        super.onSafeClick(view);
        switch (view.getId()) {
            case R.id.ivDaMinus:
                decrease(daTimesView);
                break;
            case R.id.ivDaPlus:
                increase(daTimesView);
                break;
        }
    }

    @Override
    protected void submitBet() {
        if (!submitting) {
            showLoading();
            submitting = true;
            // Multiples carries the current value in hundredths, e.g. "1.25" sent as "125". Money,
            // code and lottery number are read from the parent dialog at send time.
            ProviderFactory.createApiService()
                    .setUrl("Game/Undertake")
                    .addParam("BettingType", 2)
                    .addParam("Multiples", toCentString(daTimesView))
                    .addParam("BettingMoney", getMoney())
                    .addParam("QuoteName", "aa")
                    .addParam("Code", getCode())
                    .addParam("RoomId", UserSession.getRoomId())
                    .addParam("LotteryNumber", getLotteryNumber())
                    .send(new HttpRequest.ResponseCallback<BaseResp>() {
                        @Override
                        public void onSuccess(BaseResp response, boolean fromCache) {
                            hideLoading();
                            // The flag is reset before the parent is notified of success.
                            submitting = false;
                            onBetSuccess();
                        }

                        @Override
                        public void onError(Throwable error) {
                            if ("roomwrong".equals(error.getMessage())) {

                            }
                            // Every error hides loading and resets the flag, so another submit is
                            // allowed; the parent is not notified.
                            hideLoading();
                            submitting = false;
                        }
                    });
        }
    }

    @Override
    protected float getBetValue() {
        // Drops the tag and parses the rest; throws if that part is empty or not numeric.
        String daValue = daTimesView.getText().toString().substring(1);
        return Float.valueOf(daValue);
    }

    @Override
    protected String getDisplayText() {
        return daTimesView.getText().toString();
    }
}
