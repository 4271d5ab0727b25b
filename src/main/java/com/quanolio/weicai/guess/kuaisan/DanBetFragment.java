/*
 * Single-multiplier bet fragment whose one tagged value starts at the quotation's SingleMultiple.
 * The plus and minus buttons step it within the bounds picked by its tag character. submitBet
 * sends it to Game/Undertake with BettingType 8, together with money, code, room and lottery
 * number. A submitting flag blocks a second request until either callback clears it.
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

public class DanBetFragment extends BaseBetFragment {

    private ImageView daMinusButton, daPlusButton;
    private TextView daTimesView;
    /**
     * True only between the start of a request and its success or error callback.
     */
    private boolean submitting;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bet_dan, container, false);
        daMinusButton = (ImageView) view.findViewById(R.id.ivDanMinus);
        daTimesView = (TextView) view.findViewById(R.id.tvDanTimes);
        daPlusButton = (ImageView) view.findViewById(R.id.ivDanPlus);

        daMinusButton.setOnClickListener(this);
        daPlusButton.setOnClickListener(this);

        // With no quotation the layout's own text stays, and its first character acts as the tag.
        RespQuotationInfo.Bean quotation = getQuotation();
        if (quotation != null) {
            setTimesText(daTimesView, quotation.SingleMultiple);
        }
        return view;
    }

    @Override
    protected String getDisplayText() {
        // Returns the full text, tag included, unlike getBetValue which strips it.
        return daTimesView.getText().toString();
    }

    @Override
    protected void onSafeClick(View view) {
        // Base click handling runs first; other view ids are ignored here.
        super.onSafeClick(view);
        switch (view.getId()) {
            case R.id.ivDanMinus:
                decrease(daTimesView);
                break;
            case R.id.ivDanPlus:
                increase(daTimesView);
                break;
        }
    }

    @Override
    protected void submitBet() {
        if (!submitting) {
            showLoading();
            submitting = true;
            // Multiples is the value in hundredths via toCentString, e.g. "0.85" sent as "85".
            ProviderFactory.createApiService()
                    .setUrl("Game/Undertake")
                    .addParam("BettingType", 8)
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
                            submitting = false;
                            // Called only after the flag is cleared, so the parent sees the
                            // fragment ready again.
                            onBetSuccess();
                        }

                        @Override
                        public void onError(Throwable error) {
                            // Errors reset the loading state and flag without notifying the
                            // parent.
                            hideLoading();
                            submitting = false;
                        }
                    });
        }
    }

    @Override
    protected float getBetValue() {
        // Parses the text after the tag; an empty or non-numeric remainder throws.
        String daValue = daTimesView.getText().toString().substring(1);
        return Float.valueOf(daValue);
    }
}
