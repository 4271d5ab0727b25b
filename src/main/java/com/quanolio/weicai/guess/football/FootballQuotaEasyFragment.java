/*
 * Bet panel for one football match, identified by the hosting activity's code and weekNum intent
 * extras. It offers four bets: big, small, home win and guest win. The first tap on the bet row
 * loads the quotation from Game/GetPositionInfo; once loaded, it fills in the rates and tips,
 * selects home win and opens the panel, and later taps toggle the panel. The stake is built with
 * add buttons capped by the cached balance, confirmed in a GuessConfirmDialog, then sent to
 * Game/Undertake. Shared state is the quotation (null until loaded), the betType and multiple pair
 * set together, and the balance, which is kept in step with other screens through EventBus
 * IntValueEvent and AccountEvent.
 */
package com.quanolio.weicai.guess.football;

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
import com.quanolio.weicai.common.EventModels.AccountEvent;
import com.quanolio.weicai.common.EventModels.IntValueEvent;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.guess.GuessConfirmDialog;
import com.quanolio.weicai.guess.GuessSuccessDialog;
import com.quanolio.weicai.guess.kuaisan.BetPanel;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.model.RespAccount;
import com.quanolio.weicai.model.RespQuotationInfo;
import com.quanolio.weicai.my.MyCaidouActivity;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FootballQuotaEasyFragment extends BetPanel {

    private LinearLayout dialogLayout;
    private LinearLayout bigLayout;
    private TextView bigRateText;
    private LinearLayout smallLayout;
    private TextView smallRateText;
    private LinearLayout homeLayout;
    private TextView homeRateText;
    private LinearLayout guestLayout;
    private TextView guestRateText;
    private TextView moneyText;
    private ImageView clearButton;
    private TextView totalMoneyText;
    private ImageView chargeButton;

    private TextView add100Text;
    private TextView add1000Text;
    private TextView add5000Text;
    private TextView addAllText;
    private TextView confirmText;

    /**
     * Set while a Game/Undertake request is in flight, so repeated confirms send only one request;
     * it is cleared on both success and error.
     */
    private boolean submitting;
    /**
     * Starts at home win, matching the selection made when the quotation loads.
     */
    private int betType = 32;
    /**
     * Odds of the selected bet in hundredths, such as 185 for 1.85; every selection assigns it
     * alongside betType.
     */
    private int multiple;
    /**
     * Null until Game/GetPositionInfo returns data. It also carries the cached balance
     * (BonusMoney) that caps the stake.
     */
    private RespQuotationInfo.Bean quotation;
    /**
     * Stake of the last successful bet, which deductBonus subtracts from the balance.
     */
    private int betMoney;
    private ImageView betCloseButton;
    private TextView homeTipText;
    private TextView guestTipText;
    private TextView bigTipText;
    private TextView smallTipText;
    private TextView betText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_football_quota_easy, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dialogLayout = (LinearLayout) view.findViewById(R.id.llDialog);
        bigLayout = (LinearLayout) view.findViewById(R.id.llBig);
        bigRateText = (TextView) view.findViewById(R.id.tvRateBig);
        smallLayout = (LinearLayout) view.findViewById(R.id.llSmall);
        smallRateText = (TextView) view.findViewById(R.id.tvRateSmall);
        homeLayout = (LinearLayout) view.findViewById(R.id.llHome);
        homeRateText = (TextView) view.findViewById(R.id.tvRateHome);
        guestLayout = (LinearLayout) view.findViewById(R.id.llGuest);
        guestRateText = (TextView) view.findViewById(R.id.tvRateGuest);
        moneyText = (TextView) view.findViewById(R.id.tvMoney);
        clearButton = (ImageView) view.findViewById(R.id.ivClear);
        totalMoneyText = (TextView) view.findViewById(R.id.tvTotalMoney);
        chargeButton = (ImageView) view.findViewById(R.id.ivCharge);
        betCloseButton = (ImageView) view.findViewById(R.id.ivBetClose);
        add100Text = (TextView) view.findViewById(R.id.tvAdd100);
        add1000Text = (TextView) view.findViewById(R.id.tvAdd1000);
        add5000Text = (TextView) view.findViewById(R.id.tvAdd5000);
        addAllText = (TextView) view.findViewById(R.id.tvAddAll);
        confirmText = (TextView) view.findViewById(R.id.tvConfirm);
        homeTipText = (TextView) view.findViewById(R.id.tvHomeTip);
        guestTipText = (TextView) view.findViewById(R.id.tvGuestTip);
        bigTipText = (TextView) view.findViewById(R.id.tvBigTip);
        smallTipText = (TextView) view.findViewById(R.id.tvSmallTip);
        betText = (TextView) view.findViewById(R.id.tvBet);
        View betLayout = view.findViewById(R.id.llBet);

        View toChargeLayout = view.findViewById(R.id.llToCharge);
        toChargeLayout.setOnClickListener(this);

        chargeButton.setOnClickListener(this);
        totalMoneyText.setOnClickListener(this);

        add100Text.setOnClickListener(this);
        add1000Text.setOnClickListener(this);
        add5000Text.setOnClickListener(this);
        addAllText.setOnClickListener(this);
        confirmText.setOnClickListener(this);

        clearButton.setOnClickListener(this);
        bigLayout.setOnClickListener(this);
        smallLayout.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        guestLayout.setOnClickListener(this);
        // llBet is the row that either loads the quotation or toggles the panel.
        betLayout.setOnClickListener(this);

        // Balance events can arrive before the quotation is loaded; setBonusMoney then only sets
        // the label.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register in onViewCreated. EventBus rejects registering the same
        // subscriber twice, so a recreated view depends on this unregister.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Also receives this fragment's own post from deductBonus, which sets the cached balance to
     * the value it already holds.
     */
    @Subscribe public void onMoneyChange(IntValueEvent event) {
        setBonusMoney(event.value);
    }

    @Subscribe public void onEvent(AccountEvent event) {
        // Events without an account are ignored.
        if (event.account != null) {
            RespAccount account = event.account;
            setBonusMoney(account.Data.BounsMoney);
        }
    }

    /**
     * Formats multiple: 185 splits into 1 and 85 and is shown as 1.85.
     */
    private String getMultipleText() {
        int dollar = multiple / 100;
        int cent = multiple - dollar * 100;
        return dollar + "." + StringUtils.padTwoDigits(cent);
    }

    // Bet type codes: 1 small, 2 big, 16 guest win, 32 home win.
    private String getBetTypeName() {
        String betName = "";
        switch (betType) {
            case 1:
                betName = "小";
                break;
            case 2:
                betName = "大";
                break;
            case 16:
                betName = "客胜";
                break;
            case 32:
                betName = "主胜";
                break;
            default:
                break;
        }
        return betName;
    }

    /**
     * Home and guest win share one score value, and big and small share another. The score is 0
     * when the quotation is not loaded or the bet type is unknown.
     */
    private int getScore() {
        int score = 0;
        if (quotation != null) {
            switch (betType) {
                case 16:
                case 32:
                    score = quotation.HomeOrGuestScore;
                    break;
                case 1:
                case 2:
                    score = quotation.BigOrSmallScore;
                    break;
                default:
                    break;
            }
        }
        return score;
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.llToCharge:
            case R.id.ivCharge:
            case R.id.tvTotalMoney:
                Intent intent = new Intent(getActivity(), MyCaidouActivity.class);
                startActivity(intent);
                break;
            // Without a quotation, the tap loads it, and the load itself opens the panel. After
            // that, the tap hides or shows the panel depending on its current visibility.
            case R.id.llBet:
                if (quotation == null) {
                    requestPositionInfo();
                } else {
                    if (dialogLayout.getVisibility() == View.VISIBLE) {
                        hideBetPanel();
                    } else {
                        showBetPanel();
                    }
                }
                break;
            // Each option reads its odds from quotation, which only requestPositionInfo sets, and
            // leaves exactly one option selected.
            case R.id.llBig:
                betType = 2;
                multiple = quotation.BigMultiple;
                clearSelection();
                bigLayout.setSelected(true);
                break;
            case R.id.llSmall:
                betType = 1;
                multiple = quotation.SmallMultiple;
                clearSelection();
                smallLayout.setSelected(true);
                break;
            case R.id.llHome:
                betType = 32;
                multiple = quotation.HomeMultiple;
                clearSelection();
                homeLayout.setSelected(true);
                break;
            case R.id.llGuest:
                betType = 16;
                multiple = quotation.GuestMultiple;
                clearSelection();
                guestLayout.setSelected(true);
                break;
            // Fills in the whole cached balance at once; signed-out taps are ignored, as in
            // addMoney.
            case R.id.tvAddAll:
                if (AppUtils.isLoggedIn()) {
                    moneyText.setText(StringUtils.formatThousands(quotation.BonusMoney));
                    clearButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tvAdd5000:
                addMoney(5000);
                break;
            case R.id.tvAdd1000:
                addMoney(1000);
                break;
            case R.id.tvAdd100:
                addMoney(100);
                break;
            // Only an empty amount is rejected here. The bet is sent only after the user confirms
            // in the dialog, which shows the week, the bet name, the odds and the comma-free stake
            // with the 猜豆 unit.
            case R.id.tvConfirm:
                if (moneyText.getText().toString().isEmpty()) {
                    ToastUtils.showToast("请输入金额");
                } else {
                    GuessConfirmDialog confirmDialog = GuessConfirmDialog
                            .newInstance(false, true, getWeekNum(), getBetTypeName(), getMultipleText(), getBetMoneyText() + "猜豆");
                    confirmDialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitBet();
                        }
                    });
                    confirmDialog.show(getChildFragmentManager(), "");
                }
                break;
            case R.id.ivClear:
                clearBetMoney();
                break;
            default:
                break;
        }
    }

    private void clearSelection() {
        bigLayout.setSelected(false);
        smallLayout.setSelected(false);
        homeLayout.setSelected(false);
        guestLayout.setSelected(false);
    }

    /**
     * Sends the selected bet with the stake as a comma-free string, the current odds and the score
     * for the bet type. While submitting is set, further calls do nothing until the request ends.
     */
    private void submitBet() {
        if (!submitting) {
            showLoading();
            submitting = true;
            final String money = getBetMoneyText();
            ProviderFactory.createApiService().setUrl("Game/Undertake")
                    .addParam("BettingType", betType)
                    .addParam("Multiples", multiple)
                    .addParam("BettingMoney", money)
                    .addParam("QuoteName", UserSession.getAccountName())
                    .addParam("Code", getCode())
                    .addParam("Score", getScore())
                    .addParam("RoomId", UserSession.getRoomId())
                    .addParam("LotteryNumber", getWeekNum())
                    .send(new HttpRequest.ResponseCallback<BaseResp>() {
                        @Override
                        public void onSuccess(BaseResp resp, boolean duplicate) {
                            // betMoney must be set before onBetSuccess, because its deductBonus
                            // subtracts this value from the balance.
                            betMoney = Integer.valueOf(money);
                            hideLoading();
                            submitting = false;
                            onBetSuccess();
                        }

                        @Override
                        public void onError(Throwable error) {
                            if ("roomwrong".equals(error.getMessage())) {
                            }
                            // Clearing the flag lets the user retry after a failure, with the
                            // amount and selection left as they were.
                            hideLoading();
                            submitting = false;
                        }
                    });
        }
    }

    protected String getBetMoneyText() {
        // Removes commas, so text such as 5,000 becomes 5000.
        return moneyText.getText().toString().replace(",", "");
    }

    /**
     * Updates the cached balance used for the add limits, not just the label; before the quotation
     * is loaded only the label changes.
     */
    private void setBonusMoney(int money) {
        if (quotation != null) {
            quotation.BonusMoney = money;
        }
        totalMoneyText.setText(StringUtils.formatThousands(money));
    }

    /**
     * Loads the quotation for this match. A successful response replaces the field even when it
     * has no data, so that case sets quotation back to null and the next bet-row tap loads again.
     */
    private void requestPositionInfo() {
        showLoading();
        getTask(1).setUrl("Game/GetPositionInfo")
                .addParam("Code", getCode())
                .addParam("LotteryNumber", getWeekNum())
                .send(new HttpRequest.ResponseCallback<RespQuotationInfo>() {
                    @Override
                    public void onSuccess(RespQuotationInfo resp, boolean duplicate) {
                        hideLoading();
                        quotation = resp.Data;
                        if (quotation == null) {
                            ToastUtils.showToast("获取数据失败");
                        } else {
                            setBonusMoney(quotation.BonusMoney);
                            setRateText(bigRateText, quotation.BigMultiple);
                            setRateText(smallRateText, quotation.SmallMultiple);
                            setRateText(homeRateText, quotation.HomeMultiple);
                            setRateText(guestRateText, quotation.GuestMultiple);
                            homeTipText.setText(quotation.HomeScoreDescribe);
                            guestTipText.setText(quotation.GuestScoreDescribe);
                            bigTipText.setText(quotation.BigScoreDescribe);
                            smallTipText.setText(quotation.SmallScoreDescribe);

                            // Every successful load, including a reload from refresh, resets the
                            // choice to home win and opens the panel.
                            betType = 32;
                            multiple = quotation.HomeMultiple;
                            clearSelection();
                            homeLayout.setSelected(true);
                            showBetPanel();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        hideLoading();
                    }
                });
    }

    /**
     * multiple is in hundredths: 250 is shown as 2.50.
     */
    protected void setRateText(TextView textView, int multiple) {
        int dollar = multiple / 100;
        int cent = multiple - dollar * 100;
        textView.setText(dollar + "." + StringUtils.padTwoDigits(cent));
    }


    /**
     * After clearing, addMoney starts again from zero and tvConfirm treats the amount as empty.
     */
    public void clearBetMoney() {
        moneyText.setText(null);
        clearButton.setVisibility(View.GONE);
    }

    protected String getWeekNum() {
        // Read from the hosting activity's intent on every call; the result is null when the extra
        // is absent.
        Intent intent = getActivity().getIntent();
        return intent.getStringExtra("weekNum");
    }

    protected String getCode() {
        Intent intent = getActivity().getIntent();
        return intent.getStringExtra("code");
    }

    /**
     * Adds to the amount already shown, so 1,000 plus 5000 gives 6000. A total above the cached
     * balance is refused with a toast and the shown amount stays; a total equal to the balance is
     * allowed. Signed-out taps do nothing.
     */
    protected void addMoney(int money) {
        if (AppUtils.isLoggedIn()) {
            String oldMoney = moneyText.getText().toString().replace(",", "");
            if (!oldMoney.isEmpty()) {
                money += Integer.valueOf(oldMoney);
            }
            if (money > quotation.BonusMoney) {
                ToastUtils.showToast("超出总金额");
            } else {
                moneyText.setText(StringUtils.formatThousands(money));
                clearButton.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Order matters here: deductBonus uses betMoney and the cached quotation before the panel and
     * amount are reset, and the listener, when set, is notified last.
     */
    public void onBetSuccess() {
        GuessSuccessDialog.newInstance("恭喜您投注成功").show(getChildFragmentManager(), "");
        deductBonus();
        hideBetPanel();
        clearBetMoney();
        hideLoading();
        if (listener != null) {
            listener.onChanged();
        }
    }

    private void deductBonus() {
        // Example: a balance of 10000 and a bet of 1000 leave 9000. That value is posted so every
        // subscriber, this fragment included, shows the same balance.
        quotation.BonusMoney -= betMoney;
        EventBus.getDefault().post(new IntValueEvent(quotation.BonusMoney));
    }

    /**
     * Called after a sign-in: reloads the quotation, and with it the balance, once it was loaded.
     */
    @Override
    public void refresh() {
        // Without a loaded quotation, nothing is fetched; the next bet-row tap loads it instead.
        if (quotation != null) {
            requestPositionInfo();
        }
    }

    public void hideBetPanel() {
        // The bet row checks dialogLayout's visibility to decide between hiding and showing, and
        // the bet label's color marks the open state.
        dialogLayout.setVisibility(View.GONE);
        betCloseButton.setVisibility(View.GONE);
        betText.setTextColor(getResources().getColor(R.color.app_text));
    }

    private void showBetPanel() {
        dialogLayout.setVisibility(View.VISIBLE);
        betCloseButton.setVisibility(View.VISIBLE);
        betText.setTextColor(getResources().getColor(R.color.blue));
    }
}
