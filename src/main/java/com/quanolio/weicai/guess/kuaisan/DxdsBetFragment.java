/*
 * Four-multiplier bet fragment with two pairs of tagged values, started from the quotation's
 * BigMultiple, SmallMultiple, SingleMultiple and DoubleMultiple. Each of the eight buttons steps
 * only its own view, within the bounds chosen by that view's tag. submitBet sends all four values
 * in hundredths to Game/Quote with BettingType 15 and QuoteMoney. A submitting flag blocks
 * overlapping requests. getBetValue reports the largest of the four, and getDisplayText shows them
 * on two lines.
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

import java.util.Arrays;

public class DxdsBetFragment extends BaseBetFragment {

    /**
     * Buttons and views of the first pair, initialised from BigMultiple and SmallMultiple.
     */
    private ImageView daMinusButton, daPlusButton, xiaoMinusButton, xiaoPlusButton;
    private TextView daTimesView;
    private TextView xiaoTimesView;
    /**
     * Buttons and views of the second pair, initialised from SingleMultiple and DoubleMultiple.
     */
    private ImageView danMinusButton, danPlusButton, shuangMinusButton, shuangPlusButton;
    private TextView danTimesView;
    private TextView shuangTimesView;
    /**
     * Shared by all four values: one request at a time, cleared by either callback.
     */
    private boolean submitting;

    @Override
    protected String getDisplayText() {
        // First pair on one line and second pair on the next, each joined by two spaces with tags
        // kept.
        return daTimesView.getText().toString() + "  " + xiaoTimesView.getText().toString()
                + "\n"
                + danTimesView.getText().toString() + "  " + shuangTimesView.getText().toString();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bet_dxds, container, false);
        daMinusButton = (ImageView) view.findViewById(R.id.ivDaMinus);
        daTimesView = (TextView) view.findViewById(R.id.tvDaTimes);
        daPlusButton = (ImageView) view.findViewById(R.id.ivDaPlus);

        xiaoMinusButton = (ImageView) view.findViewById(R.id.ivXiaoMinus);
        xiaoTimesView = (TextView) view.findViewById(R.id.tvXiaoTimes);
        xiaoPlusButton = (ImageView) view.findViewById(R.id.ivXiaoPlus);

        danMinusButton = (ImageView) view.findViewById(R.id.ivDanMinus);
        danTimesView = (TextView) view.findViewById(R.id.tvDanTimes);
        danPlusButton = (ImageView) view.findViewById(R.id.ivDanPlus);

        shuangMinusButton = (ImageView) view.findViewById(R.id.ivShuangMinus);
        shuangTimesView = (TextView) view.findViewById(R.id.tvShuangTimes);
        shuangPlusButton = (ImageView) view.findViewById(R.id.ivShuangPlus);

        daMinusButton.setOnClickListener(this);
        daPlusButton.setOnClickListener(this);
        xiaoMinusButton.setOnClickListener(this);
        xiaoPlusButton.setOnClickListener(this);
        danMinusButton.setOnClickListener(this);
        danPlusButton.setOnClickListener(this);
        shuangMinusButton.setOnClickListener(this);
        shuangPlusButton.setOnClickListener(this);

        // All four start from the quotation in hundredths; without one each keeps its layout text.
        RespQuotationInfo.Bean quotation = getQuotation();
        if (quotation != null) {
            setTimesText(daTimesView, quotation.BigMultiple);
            setTimesText(xiaoTimesView, quotation.SmallMultiple);
            setTimesText(danTimesView, quotation.SingleMultiple);
            setTimesText(shuangTimesView, quotation.DoubleMultiple);
        }
        return view;
    }

    @Override
    protected void onSafeClick(View view) {
        // Base handling runs first; each case steps exactly one of the four views, and other ids
        // are ignored.
        super.onSafeClick(view);
        switch (view.getId()) {
            case R.id.ivDaMinus:
                decrease(daTimesView);
                break;
            case R.id.ivDaPlus:
                increase(daTimesView);
                break;
            case R.id.ivXiaoMinus:
                decrease(xiaoTimesView);
                break;
            case R.id.ivXiaoPlus:
                increase(xiaoTimesView);
                break;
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
            submitting = true;
            // Every value is converted separately, e.g. 1.10, 0.90, 1.00, 1.25 sent as "110",
            // "90", "100", "125".
            ProviderFactory.createApiService()
                    .setUrl("Game/Quote")
                    .addParam("BettingType", 15)
                    .addParam("BigMultiples", toCentString(daTimesView))
                    .addParam("SmallMultiples", toCentString(xiaoTimesView))
                    .addParam("SingleMultiples", toCentString(danTimesView))
                    .addParam("DoubleMultiples", toCentString(shuangTimesView))
                    .addParam("QuoteMoney", getMoney())
                    .addParam("QuoteName", "aa")
                    .addParam("RoomId", UserSession.getRoomId())
                    .addParam("Code", getCode())
                    .addParam("LotteryNumber", getLotteryNumber())
                    .send(new HttpRequest.ResponseCallback<BaseResp>() {
                        @Override
                        public void onSuccess(BaseResp response, boolean fromCache) {
                            // Loading and the flag are reset before the parent is told of success.
                            hideLoading();
                            submitting = false;
                            onBetSuccess();
                        }

                        @Override
                        public void onError(Throwable error) {
                            // An error only returns to the idle state so the bet can be sent
                            // again.
                            hideLoading();
                            submitting = false;
                        }
                    });
        }
    }

    @Override
    protected float getBetValue() {
        // All four texts need a tag followed by a number, or parsing throws.
        String daValue = daTimesView.getText().toString().substring(1);
        String xiaoValue = xiaoTimesView.getText().toString().substring(1);
        String danValue = danTimesView.getText().toString().substring(1);
        String shuangValue = shuangTimesView.getText().toString().substring(1);
        // Values are gathered in a fixed order, which the sort below discards.
        float[] value = new float[]{Float.valueOf(daValue), Float.valueOf(xiaoValue), Float.valueOf(danValue), Float.valueOf(shuangValue)};
        // Ascending sort leaves the largest in the last slot: 1.10, 0.90, 1.00, 1.25 become 0.90,
        // 1.00, 1.10, 1.25.
        Arrays.sort(value);
        // Index 3 is the maximum of the four.
        return value[3];
    }
}
