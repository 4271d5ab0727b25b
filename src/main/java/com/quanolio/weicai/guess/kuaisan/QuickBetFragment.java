/*
 * Runs a single-panel quick bet. The first header tap loads the quotation from
 * Game/GetPositionInfo, fills four multiple labels, preselects type 2 and opens the panel; later
 * taps toggle it. Tapping one of the four options stores its type code and its multiple in amount
 * and moves the selection highlight. Quick-add buttons grow the typed money up to BonusMoney.
 * Confirming opens GuessConfirmDialog, whose confirm button posts Game/Undertake; on success the
 * posted money is deducted from the held balance and broadcast, the panel closes and the listener
 * is notified.
 */
package com.quanolio.weicai.guess.kuaisan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.guess.GuessConfirmDialog;
import com.quanolio.weicai.guess.GuessSuccessDialog;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.model.RespQuotationInfo;
import com.quanolio.weicai.my.MyCaidouActivity;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 快速投注
 */

public class QuickBetFragment extends BetPanel {
    /**
     * Container whose visibility decides whether a header tap hides or shows the panel.
     */
    private LinearLayout llDialog;

    private LinearLayout bigLayout;
    private TextView bigRateText;
    private LinearLayout smallLayout;
    private TextView smallRateText;
    private LinearLayout singleLayout;
    private TextView singleRateText;
    private LinearLayout doubleLayout;
    private TextView doubleRateText;

    private TextView moneyText;
    private ImageView clearIcon;
    private TextView totalMoneyText;
    private ImageView chargeIcon;

    private TextView add100Text;
    private TextView add1000Text;
    private TextView add5000Text;
    private TextView addAllText;
    private TextView confirmText;

    private ImageView betCloseIcon;
    private TextView betText;

    /**
     * Null until loadQuotation succeeds. The option taps, add-all and addMoney read it.
     */
    private RespQuotationInfo.Bean quotation;
    /**
     * Code sent as BettingType and mapped to a label by getBetTypeName. The default of 2 matches
     * what loadQuotation preselects.
     */
    private int betType = 2;
    /**
     * Multiple of the selected option, shown with two decimals by getAmountText and sent as
     * Multiples.
     */
    private int amount;
    /**
     * Blocks a second submission while one request is in flight. Both callbacks clear it.
     */
    private boolean submitting;
    /**
     * Money of the last successful bet, subtracted by deductBonus.
     */
    private int betMoney;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quotation_easy, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        llDialog = (LinearLayout) view.findViewById(R.id.llDialog);

        bigLayout = (LinearLayout) view.findViewById(R.id.llBig);
        bigRateText = (TextView) view.findViewById(R.id.tvRateBig);
        smallLayout = (LinearLayout) view.findViewById(R.id.llSmall);
        smallRateText = (TextView) view.findViewById(R.id.tvRateSmall);
        singleLayout = (LinearLayout) view.findViewById(R.id.llSingle);
        singleRateText = (TextView) view.findViewById(R.id.tvRateSingle);
        doubleLayout = (LinearLayout) view.findViewById(R.id.llDouble);
        doubleRateText = (TextView) view.findViewById(R.id.tvRateDouble);

        moneyText = (TextView) view.findViewById(R.id.tvMoney);
        clearIcon = (ImageView) view.findViewById(R.id.ivClear);
        totalMoneyText = (TextView) view.findViewById(R.id.tvTotalMoney);
        chargeIcon = (ImageView) view.findViewById(R.id.ivCharge);

        betCloseIcon = (ImageView) view.findViewById(R.id.ivBetClose);
        add100Text = (TextView) view.findViewById(R.id.tvAdd100);
        add1000Text = (TextView) view.findViewById(R.id.tvAdd1000);
        add5000Text = (TextView) view.findViewById(R.id.tvAdd5000);
        addAllText = (TextView) view.findViewById(R.id.tvAddAll);
        confirmText = (TextView) view.findViewById(R.id.tvConfirm);
        betText = (TextView) view.findViewById(R.id.tvBet);
        View betLayout = view.findViewById(R.id.llBet);

        view.findViewById(R.id.llToCharge).setOnClickListener(this);
        chargeIcon.setOnClickListener(this);

        totalMoneyText.setOnClickListener(this);
        add100Text.setOnClickListener(this);
        add1000Text.setOnClickListener(this);
        add5000Text.setOnClickListener(this);
        addAllText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        bigLayout.setOnClickListener(this);
        smallLayout.setOnClickListener(this);
        singleLayout.setOnClickListener(this);
        doubleLayout.setOnClickListener(this);
        betLayout.setOnClickListener(this);

        // Subscribers write to totalMoneyText, so registration follows the view lookups.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onMoneyChange(EventModels.IntValueEvent event) {
        setBonusMoney(event.value);
    }

    @Subscribe
    public void onEvent(EventModels.AccountEvent event) {
        if (event.account != null) {
            setBonusMoney(event.account.Data.BounsMoney);
        }
    }

    @Override
    public void refresh() {
    }

    /**
     * Splits the value at 100. For example, 195 gives a whole part of 1 and a remainder of 95,
     * which padTwoDigits formats after the dot.
     */
    private String getAmountText() {
        int yuan = amount / 100;
        return yuan + "." + StringUtils.padTwoDigits(amount - yuan * 100);
    }

    /**
     * Maps the type codes to their labels. Any other code yields an empty string.
     */
    private String getBetTypeName() {
        String text = "";
        switch (betType) {
            case 1:
                text = "小";
                break;
            case 2:
                text = "大";
                break;
            case 4:
                text = "双";
                break;
            case 8:
                text = "单";
                break;
        }
        return text;
    }

    @Override
    protected void onSafeClick(View view) {
        super.onSafeClick(view);
        switch (view.getId()) {
            case R.id.ivClear:
                clearMoney();
                break;
            case R.id.tvConfirm:
                if (moneyText.getText().toString().isEmpty()) {
                    ToastUtils.showToast("请输入金额");
                } else {
                    // The dialog receives the type label, the formatted multiple and the money
                    // with the caidou suffix.
                    GuessConfirmDialog confirmDialog = GuessConfirmDialog.newInstance(false, false, getWeekNum(), getBetTypeName(), getAmountText(), this.getInputMoney() + "猜豆");
                    confirmDialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            submitBet();
                        }
                    });
                    confirmDialog.show(getChildFragmentManager(), "");
                }
                break;
            case R.id.ivCharge:
            case R.id.tvTotalMoney:
            case R.id.llToCharge:
                startActivity(new Intent(getActivity(), MyCaidouActivity.class));
                break;
            case R.id.tvAdd100:
                addMoney(100);
                break;
            case R.id.tvAdd1000:
                addMoney(1000);
                break;
            case R.id.tvAdd5000:
                addMoney(5000);
                break;
            case R.id.tvAddAll:
                if (AppUtils.isLoggedIn()) {
                    // Fills in the whole balance. The amount field is untouched because it holds
                    // the multiple, not money.
                    this.moneyText.setText(StringUtils.formatThousands((long) this.quotation.BonusMoney));
                    clearIcon.setVisibility(View.VISIBLE);
                }
                break;
            // Each option tap copies that option's multiple from the quotation, so it expects a
            // loaded quotation.
            case R.id.llBig: {
                betType = 2;
                amount = quotation.BigMultiple;
                // Clears all four highlights before marking the chosen one, so only one stays
                // selected.
                resetSelection();
                bigLayout.setSelected(true);
                break;
            }
            case R.id.llSmall: {
                betType = 1;
                amount = quotation.SmallMultiple;
                resetSelection();
                smallLayout.setSelected(true);
                break;
            }
            // The first tap loads the quotation, which opens the panel itself. Later taps toggle
            // by llDialog's visibility.
            case R.id.llBet:
                if (quotation == null) {
                    loadQuotation();
                } else {
                    if (llDialog.getVisibility() == View.VISIBLE) {
                        hideBet();
                    } else {
                        showBet();
                    }
                }
                break;
            case R.id.llSingle: {
                betType = 8;
                amount = quotation.SingleMultiple;
                resetSelection();
                singleLayout.setSelected(true);
                break;
            }
            case R.id.llDouble: {
                betType = 4;
                amount = quotation.DoubleMultiple;
                resetSelection();
                doubleLayout.setSelected(true);
                break;
            }
        }
    }

    private void resetSelection() {
        bigLayout.setSelected(false);
        smallLayout.setSelected(false);
        singleLayout.setSelected(false);
        doubleLayout.setSelected(false);
    }

    private void submitBet() {
        if (!submitting) {
            showLoading();
            submitting = true;
            // Captured before the request so the money sent and the money later deducted match,
            // even if the text changes before the reply.
            final String bettingMoney = getInputMoney();
            ProviderFactory
                    .createApiService()
                    .setUrl("Game/Undertake")
                    .addParam("BettingType", betType)
                    .addParam("Multiples", amount)
                    .addParam("BettingMoney", bettingMoney)
                    .addParam("QuoteName", UserSession.getAccountName())
                    .addParam("Code", getCode())
                    .addParam("RoomId", UserSession.getRoomId())
                    .addParam("LotteryNumber", getWeekNum())
                    .send(new HttpRequest.ResponseCallback<BaseResp>() {
                        @Override
                        public void onSuccess(BaseResp baseResp, boolean fromCache) {
                            // Must be set before onBetSuccess, whose deductBonus subtracts it.
                            betMoney = Integer.valueOf(bettingMoney);
                            hideLoading();
                            submitting = false;
                            onBetSuccess();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            if ("roomwrong".equals(throwable.getMessage())) {

                            }
                            // Both outcomes release the submitting flag so the user can try again.
                            hideLoading();
                            submitting = false;
                        }
                    });
        }
    }

    protected String getInputMoney() {
        return moneyText.getText().toString().replace(",", "");
    }

    /**
     * Keeps the quotation's balance in step with the header once a quotation exists. Before that
     * only the text changes.
     */
    private void setBonusMoney(int bonus) {
        if (quotation != null) {
            quotation.BonusMoney = bonus;
        }
        totalMoneyText.setText(StringUtils.formatThousands((long) bonus));
    }

    private void loadQuotation() {
        showLoading();
        getTask(1)
                .setUrl("Game/GetPositionInfo")
                .addParam("Code", getCode())
                .addParam("LotteryNumber", getWeekNum())
                .send(new HttpRequest.ResponseCallback<RespQuotationInfo>() {
                    @Override
                    public void onSuccess(RespQuotationInfo respQuotationInfo, boolean fromCache) {
                        hideLoading();
                        quotation = respQuotationInfo.Data;
                        if (quotation == null) {
                            ToastUtils.showToast("获取数据失败");
                        } else {
                            setBonusMoney(quotation.BonusMoney);
                            // 设置赔率文本
                            setRateText(bigRateText, quotation.BigMultiple);
                            setRateText(smallRateText, quotation.SmallMultiple);
                            setRateText(singleRateText, quotation.SingleMultiple);
                            setRateText(doubleRateText, quotation.DoubleMultiple);
                            // Preselects type 2 with its multiple so confirm has a valid choice
                            // without an option tap.
                            betType = 2;
                            amount = quotation.BigMultiple;
                            bigLayout.setSelected(true);
                            showBet();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideLoading();
                    }
                });
    }

    /**
     * Shows a multiple with two decimals. For example, 205 gives a whole part of 2 and a remainder
     * of 5, which padTwoDigits formats after the dot.
     */
    protected void setRateText(TextView textView, int rate) {
        int yuan = rate / 100;
        textView.setText(yuan + "." + StringUtils.padTwoDigits(rate - yuan * 100));
    }

    /**
     * Resets the typed money and hides the clear icon. The selected option and multiple stay.
     */
    public void clearMoney() {
        moneyText.setText(null);
        clearIcon.setVisibility(View.GONE);
    }

    protected String getWeekNum() {
        return getActivity().getIntent().getStringExtra("weekNum");
    }

    protected String getCode() {
        return getActivity().getIntent().getStringExtra("code");
    }

    /**
     * Compares the typed money itself with the balance, with no multiple applied. For example,
     * "4,900" plus 100 is 5000, which against a balance of 4999 shows the toast and leaves the
     * text unchanged.
     */
    protected void addMoney(int addValue) {
        if (AppUtils.isLoggedIn()) {
            String curValue = moneyText.getText().toString().replace(",", "");
            if (!curValue.isEmpty()) {
                addValue += Integer.valueOf(curValue);
            }
            if (addValue > quotation.BonusMoney) {
                ToastUtils.showToast("超出总金额");
            } else {
                moneyText.setText(StringUtils.formatThousands(addValue));
                clearIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the success dialog, deducts the money, closes the panel and clears the input before
     * telling the listener.
     */
    public void onBetSuccess() {
        GuessSuccessDialog.newInstance("恭喜您投注成功").show(getChildFragmentManager(), "");
        deductBonus();
        hideBet();
        clearMoney();
        if (listener != null) {
            listener.onChanged();
        }
    }

    /**
     * The broadcast also reaches this fragment's onMoneyChange, which rewrites the header with the
     * same value.
     */
    private void deductBonus() {
        quotation.BonusMoney -= betMoney;
        EventBus.getDefault().post(new EventModels.IntValueEvent(quotation.BonusMoney));
    }

    /**
     * Hides the panel without touching the typed money or the selection.
     */
    public void hideBet() {
        llDialog.setVisibility(View.GONE);
        betCloseIcon.setVisibility(View.GONE);
        betText.setTextColor(getResources().getColor(R.color.app_text));
    }

    /**
     * Opens the panel and marks the header active.
     */
    private void showBet() {
        llDialog.setVisibility(View.VISIBLE);
        betCloseIcon.setVisibility(View.VISIBLE);
        betText.setTextColor(getResources().getColor(R.color.orange));
    }
}
