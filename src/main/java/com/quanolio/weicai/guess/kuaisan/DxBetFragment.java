/*
 * Two-multiplier bet fragment: one tagged value starts from the quotation's BigMultiple, the other
 * from its SmallMultiple. Each pair of plus and minus buttons steps its own view within the bounds
 * picked by that view's tag. Views and listeners are looked up in onCreateView and again in
 * onViewCreated, which also sets the starting texts. submitBet sends both values in hundredths to
 * Game/Quote with BettingType 3 and QuoteMoney. getBetValue reports the larger value, and
 * getDisplayText joins both texts.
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

public class DxBetFragment extends BaseBetFragment {

    private ImageView daMinusButton, daPlusButton, xiaoMinusButton, xiaoPlusButton;
    private TextView daTimesView;
    private TextView xiaoTimesView;
    /**
     * True while a request is in flight; submitBet returns early while it is set.
     */
    private boolean submitting;

    @Override
    protected String getDisplayText() {
        // Joins both tagged texts with two spaces.
        return daTimesView.getText().toString() + "  " + xiaoTimesView.getText().toString();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are wired here and again in onViewCreated; the starting values are set only there.
        View view = inflater.inflate(R.layout.fragment_bet_dx, container, false);
        daMinusButton = (ImageView) view.findViewById(R.id.ivDaMinus);
        daTimesView = (TextView) view.findViewById(R.id.tvDaTimes);
        daPlusButton = (ImageView) view.findViewById(R.id.ivDaPlus);

        xiaoMinusButton = (ImageView) view.findViewById(R.id.ivXiaoMinus);
        xiaoTimesView = (TextView) view.findViewById(R.id.tvXiaoTimes);
        xiaoPlusButton = (ImageView) view.findViewById(R.id.ivXiaoPlus);

        daMinusButton.setOnClickListener(this);
        daPlusButton.setOnClickListener(this);
        xiaoMinusButton.setOnClickListener(this);
        xiaoPlusButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView returns, looking up the same ids in the inflated view and
        // replacing the fields and listeners.
        daMinusButton = (ImageView) view.findViewById(R.id.ivDaMinus);
        daTimesView = (TextView) view.findViewById(R.id.tvDaTimes);
        daPlusButton = (ImageView) view.findViewById(R.id.ivDaPlus);

        xiaoMinusButton = (ImageView) view.findViewById(R.id.ivXiaoMinus);
        xiaoTimesView = (TextView) view.findViewById(R.id.tvXiaoTimes);
        xiaoPlusButton = (ImageView) view.findViewById(R.id.ivXiaoPlus);

        daMinusButton.setOnClickListener(this);
        daPlusButton.setOnClickListener(this);
        xiaoMinusButton.setOnClickListener(this);
        xiaoPlusButton.setOnClickListener(this);

        // Texts are filled from the quotation in hundredths; without a quotation the layout text
        // stays and still supplies the tags.
        RespQuotationInfo.Bean quotation = getQuotation();
        if (quotation != null) {
            setTimesText(daTimesView, quotation.BigMultiple);
            setTimesText(xiaoTimesView, quotation.SmallMultiple);
        }
    }

    @Override
    protected void onSafeClick(View view) {
        // Base handling first; unmatched ids do nothing.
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
        }
    }

    @Override
    protected void submitBet() {
        if (!submitting) {
            showLoading();
            submitting = true;
            // Big and small values go as separate hundredths strings, e.g. 2.00 and 0.50 as "200"
            // and "50".
            ProviderFactory.createApiService()
                    .setUrl("Game/Quote")
                    .addParam("BettingType", 3)
                    .addParam("BigMultiples", toCentString(daTimesView))
                    .addParam("SmallMultiples", toCentString(xiaoTimesView))
                    .addParam("QuoteMoney", getMoney())
                    .addParam("QuoteName", "aa")
                    .addParam("RoomId", UserSession.getRoomId())
                    .addParam("Code", getCode())
                    .addParam("LotteryNumber", getLotteryNumber())
                    .send(new HttpRequest.ResponseCallback<BaseResp>() {
                        @Override
                        public void onSuccess(BaseResp response, boolean fromCache) {
                            // Success resets loading and the flag, then informs the parent.
                            hideLoading();
                            submitting = false;
                            onBetSuccess();
                        }

                        @Override
                        public void onError(Throwable error) {
                            // Errors clear the flag so a retry is possible; the parent is not
                            // told.
                            hideLoading();
                            submitting = false;
                        }
                    });
        }
    }

    @Override
    protected float getBetValue() {
        // Each text loses its tag before parsing; an empty or non-numeric remainder throws.
        String daValue = daTimesView.getText().toString().substring(1);
        String xiaoValue = xiaoTimesView.getText().toString().substring(1);
        float daFloat = Float.valueOf(daValue);
        float xiaoFloat = Float.valueOf(xiaoValue);
        // The larger value wins: 2.00 and 0.50 give 2.00.
        return daFloat > xiaoFloat ? daFloat : xiaoFloat;
    }
}
