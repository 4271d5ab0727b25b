/*
 * Two-multiplier bet fragment: one tagged value initialised from the quotation's SingleMultiple,
 * the other from its DoubleMultiple. Each pair of buttons steps its own view within the bounds
 * chosen by that view's tag. submitBet sends both, in hundredths, to Game/Quote with BettingType
 * 12, using QuoteMoney rather than BettingMoney. getBetValue reports the larger of the two values,
 * and getDisplayText joins both texts.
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

public class DsBetFragment extends BaseBetFragment {

    private ImageView danMinusButton, danPlusButton, shuangMinusButton, shuangPlusButton;
    private TextView danTimesView;
    private TextView shuangTimesView;
    /**
     * Guards submitBet against overlapping requests; cleared in both callbacks.
     */
    private boolean submitting;


    @Override
    protected String getDisplayText() {
        // Both texts keep their tags, separated by two spaces, e.g. tag + "1.20" and tag + "1.50"
        // on one line.
        return danTimesView.getText().toString() + "  " + shuangTimesView.getText().toString();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bet_ds, container, false);
        danMinusButton = (ImageView) view.findViewById(R.id.ivDanMinus);
        danTimesView = (TextView) view.findViewById(R.id.tvDanTimes);
        danPlusButton = (ImageView) view.findViewById(R.id.ivDanPlus);

        shuangMinusButton = (ImageView) view.findViewById(R.id.ivShuangMinus);
        shuangTimesView = (TextView) view.findViewById(R.id.tvShuangTimes);
        shuangPlusButton = (ImageView) view.findViewById(R.id.ivShuangPlus);

        danMinusButton.setOnClickListener(this);
        danPlusButton.setOnClickListener(this);
        shuangMinusButton.setOnClickListener(this);
        shuangPlusButton.setOnClickListener(this);

        // Both views start from the quotation in hundredths; without it both keep their layout
        // text.
        RespQuotationInfo.Bean quotation = getQuotation();
        if (quotation != null) {
            setTimesText(danTimesView, quotation.SingleMultiple);
            setTimesText(shuangTimesView, quotation.DoubleMultiple);
        }
        return view;
    }

    @Override
    protected void onSafeClick(View view) {
        // Each button changes only its own view; ids not listed are ignored after base handling.
        super.onSafeClick(view);
        switch (view.getId()) {
            case R.id.ivDanMinus:
                decrease(danTimesView);
                break;
            case R.id.ivDanPlus:
                increase(danTimesView);
                break;
            case R.id.ivShuangMinus:
                decrease(shuangTimesView);
                break;
            case R.id.ivShuangPlus:
                increase(shuangTimesView);
                break;
        }
    }

    @Override
    protected void submitBet() {
        if (!submitting) {
            showLoading();
            // Set before the request is built, so a second submit call made during sending does
            // nothing.
            submitting = true;
            // Each side is sent separately in hundredths, e.g. 1.20 and 1.50 as "120" and "150".
            ProviderFactory.createApiService()
                    .setUrl("Game/Quote")
                    .addParam("BettingType", 12)
                    .addParam("SingleMultiples", toCentString(danTimesView))
                    .addParam("DoubleMultiples", toCentString(shuangTimesView))
                    .addParam("QuoteMoney", getMoney())
                    .addParam("QuoteName", "aa")
                    .addParam("Code", getCode())
                    .addParam("RoomId", UserSession.getRoomId())
                    .addParam("LotteryNumber", getLotteryNumber())
                    .send(new HttpRequest.ResponseCallback<BaseResp>() {
                        @Override
                        public void onSuccess(BaseResp response, boolean fromCache) {
                            hideLoading();
                            submitting = false;
                            // Flag and loading are reset before the parent reacts to the success.
                            onBetSuccess();
                        }

                        @Override
                        public void onError(Throwable error) {
                            // An error only restores the idle state; nothing is sent to the
                            // parent.
                            hideLoading();
                            submitting = false;
                        }
                    });
        }
    }

    @Override
    protected float getBetValue() {
        // Both texts must have a tag plus a number, or parsing throws.
        String danValue = danTimesView.getText().toString().substring(1);
        String shuangValue = shuangTimesView.getText().toString().substring(1);
        float danFloat = Float.valueOf(danValue);
        float shuangFloat = Float.valueOf(shuangValue);
        // Returns the larger side: 1.20 and 1.50 give 1.50; equal values return the second.
        return danFloat > shuangFloat ? danFloat : shuangFloat;
    }
}
