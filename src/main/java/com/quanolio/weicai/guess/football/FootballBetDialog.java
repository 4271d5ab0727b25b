/*
 * Bottom dialog for placing a football guess in one of two modes: a bet panel with four options
 * and an open panel with three. Each option is backed by a child fragment that is created lazily
 * and swapped in one shared container. A click on a panel header first fetches the quotation
 * (balance and option descriptions) if none is held, then toggles that panel. Only one panel shows
 * at a time, and switching panels clears the amount. Quick-add buttons build the amount and its
 * cost in 猜豆, the confirm dialog hands submission to the visible fragment, and on success the cost
 * is deducted locally and broadcast on EventBus, which also feeds balance changes back in.
 */
package com.quanolio.weicai.guess.football;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.guess.GuessConfirmDialog;
import com.quanolio.weicai.guess.GuessSuccessDialog;
import com.quanolio.weicai.guess.kuaisan.BetPanel;
import com.quanolio.weicai.model.RespQuotationInfo;
import com.quanolio.weicai.my.ChargeActivity;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FootballBetDialog extends BetPanel {
    private ImageView clearIcon;
    private TextView confirmButton;
    private TextView addAllButton;
    private TextView add5000Button;
    private TextView add1000Button;
    private TextView add100Button;
    private TextView tipText;
    private TextView moneyInput;
    private TextView betLabel;
    private TextView openLabel;
    private ImageView betCloseIcon;
    private TabViewBet tabViewBet;
    private ImageView openCloseIcon;
    private TabViewOpen tabViewOpen;
    private View dialogContent;
    /**
     * Child fragments for the open tabs, indexed like openTabNames. Slot 0 is created in
     * showOpenPanel and slots 1 and 2 on the first selection of their tab; each is added to
     * R.id.container once and afterwards only hidden or shown.
     */
    private FootballQuotaBase[] openFragments = new FootballQuotaBase[3];
    /**
     * Child fragments for the bet tabs, indexed like betTabNames; each is created and added on
     * first use, then only hidden or shown.
     */
    private FootballQuotaBase[] betFragments = new FootballQuotaBase[4];
    private String[] openTabNames = new String[]{"胜负大小", "胜负", "大小"};
    private String[] betTabNames = new String[]{"主胜", "客胜", "大", "小"};
    /**
     * Selected tab in each panel; it is kept when a panel closes, so reopening the panel shows the
     * same fragment.
     */
    private int betTabIndex;
    private int openTabIndex;
    private String weekNum;
    /**
     * Server quotation for this match; it is null until the first successful load, and that null
     * is what makes a header click fetch before opening.
     */
    private RespQuotationInfo.Bean quotation;
    private TextView totalMoneyText;
    /**
     * Cost of the current input in 猜豆 (amount × rate, rounded), set by the add buttons and
     * subtracted from the balance after a successful bet; clearInput does not reset it.
     */
    private int betAmount;

    public static FootballBetDialog newInstance() {
        Bundle args = new Bundle();
        FootballBetDialog fragment = new FootballBetDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_footbal_bet_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        weekNum = getWeekNum();
        // Registered here and unregistered in onDestroy, so balance events arrive for as long as
        // the fragment exists, including while its panels are collapsed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void bindViews(View parent) {
        moneyInput = (TextView) parent.findViewById(R.id.tvMoney);
        tipText = (TextView) parent.findViewById(R.id.tvTip);
        add100Button = (TextView) parent.findViewById(R.id.tvAdd100);
        add1000Button = (TextView) parent.findViewById(R.id.tvAdd1000);
        add5000Button = (TextView) parent.findViewById(R.id.tvAdd5000);
        addAllButton = (TextView) parent.findViewById(R.id.tvAddAll);
        confirmButton = (TextView) parent.findViewById(R.id.tvConfirm);
        totalMoneyText = (TextView) parent.findViewById(R.id.tvTotalMoney);

        clearIcon = (ImageView) parent.findViewById(R.id.ivClear);

        parent.findViewById(R.id.ivCharge).setOnClickListener(this);
        add100Button.setOnClickListener(this);
        add1000Button.setOnClickListener(this);
        add5000Button.setOnClickListener(this);
        addAllButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        clearIcon.setOnClickListener(this);

        tabViewOpen = (TabViewOpen) parent.findViewById(R.id.tabViewOpen);
        tabViewBet = (TabViewBet) parent.findViewById(R.id.tabViewBet);

        dialogContent = parent.findViewById(R.id.llDialog);
        View openLayout = parent.findViewById(R.id.llOpen);
        openCloseIcon = (ImageView) parent.findViewById(R.id.ivOpenClose);
        View betLayout = parent.findViewById(R.id.llBet);
        betCloseIcon = (ImageView) parent.findViewById(R.id.ivBetClose);
        openLabel = (TextView) parent.findViewById(R.id.tvOpen);
        betLabel = (TextView) parent.findViewById(R.id.tvBet);
        openLayout.setOnClickListener(this);
        betLayout.setOnClickListener(this);
        // Switching open tabs discards the typed amount, because its cost comes from the selected
        // fragment's step. The new fragment is built and added on its first visit and shown
        // otherwise, and the previous one is hidden in the same transaction. openTabIndex is
        // updated last because the hide still needs the old index.
        tabViewOpen.setTabListener(new TabViewOpen.OpenTabListener() {
            @Override
            public void onTabSelected(int index) {
                clearInput();
                if (openFragments[index] == null) {
                    switch (index) {
                        case 1:
                            openFragments[1] = new WinLostBetFragment();
                            break;
                        case 2:
                            openFragments[2] = new BigSmallBetFragment();
                            break;
                    }
                    getChildFragmentManager().beginTransaction().hide(openFragments[openTabIndex])
                            .add(R.id.container, openFragments[index]).commit();
                } else {
                    getChildFragmentManager().beginTransaction().hide(openFragments[openTabIndex]).show(openFragments[index])
                            .commit();
                }
                openTabIndex = index;
            }
        });
        // Same lazy add-or-show swap as the open tabs, over the four bet fragments; the bet
        // panel's rate is always 1, so clearing here only resets the input text and the tip.
        tabViewBet.setTabListener(new TabViewBet.BetTabListener() {
            @Override
            public void onTabSelected(int index) {
                clearInput();
                if (betFragments[index] == null) {
                    switch (index) {
                        case 0:
                            betFragments[0] = new WinBetFragment();
                            break;
                        case 1:
                            betFragments[1] = new LostBetFragment();
                            break;
                        case 2:
                            betFragments[2] = new BigBetFragment();
                            break;
                        case 3:
                            betFragments[3] = new SmallBetFragment();
                            break;
                    }
                    getChildFragmentManager().beginTransaction().hide(betFragments[betTabIndex])
                            .add(R.id.container, betFragments[index]).commit();
                } else {
                    getChildFragmentManager().beginTransaction().hide(betFragments[betTabIndex]).show(betFragments[index])
                            .commit();
                }
                betTabIndex = index;
            }
        });
    }

    /**
     * 加载所有赔率
     */
    private void loadQuotation(final boolean openOrNot) {
        // Fetches balance and option descriptions for the code and week number from the host
        // activity's intent; openOrNot picks the panel to open once the data arrives. On error
        // only the spinner is hidden and quotation stays null, so the next header click retries.
        showLoading();
        ProviderFactory.createApiService().setUrl("Game/GetPositionInfo").addParam("Code", getCode())
                .addParam("LotteryNumber", getWeekNum()).send(new HttpRequest.ResponseCallback<RespQuotationInfo>() {
            @Override
            public void onSuccess(RespQuotationInfo data, boolean fromCache) {
                hideLoading();
                quotation = data.Data;
                // A response without Data leaves quotation null and opens no panel.
                if (quotation == null) {
                    ToastUtils.showToast("获取数据失败");
                    return;
                }
                setBonusMoney(quotation.BonusMoney);
                // Open tab 0 shows HomeScoreDescribe and BigScoreDescribe joined by two spaces,
                // and tabs 1 and 2 show each one alone. Bet tabs follow betTabNames order.
                // getSelectedTitle later reads these texts back by tab index.
                tabViewOpen.setText(new String[]{
                        data.Data.HomeScoreDescribe + "  " + data.Data.BigScoreDescribe
                        , data.Data.HomeScoreDescribe
                        , data.Data.BigScoreDescribe
                });
                tabViewBet.setText(new String[]{
                        data.Data.HomeScoreDescribe
                        , data.Data.GuestScoreDescribe
                        , data.Data.BigScoreDescribe
                        , data.Data.SmallScoreDescribe
                });
                if (openOrNot)
                    showOpenPanel();
                else
                    showBetPanel();
            }

            @Override
            public void onError(Throwable t) {
                hideLoading();
            }
        });
    }

    @Override
    protected void onSafeClick(View view) {
        super.onSafeClick(view);
        switch (view.getId()) {
            case R.id.ivClear:
                clearInput();
                break;
            case R.id.tvConfirm:
                // Only emptiness is checked here; an add button already refused any amount whose
                // cost exceeded the balance.
                if (moneyInput.getText().toString().isEmpty()) {
                    ToastUtils.showToast("请输入金额");
                    return;
                }
                showConfirmDialog();
                break;
            case R.id.ivCharge:
                Intent intent = new Intent(getActivity(), ChargeActivity.class);
                startActivity(intent);
                break;
            case R.id.tvAdd100:
                addAmount(100);
                break;
            case R.id.tvAdd1000:
                addAmount(1000);
                break;
            case R.id.tvAdd5000:
                addAmount(5000);
                break;
            case R.id.tvAddAll:
                if (AppUtils.isLoggedIn()) {
                    // Fills the largest amount the balance covers, rounded down to a multiple of
                    // 100. With BonusMoney 12345 and rate 2.5: 12345 / 2.5 = 4938, truncated to
                    // 4900, and betAmount = round(4900 × 2.5) = 12250. Nothing happens when not
                    // logged in.
                    int amount = (int) (getQuotation().BonusMoney / getRate()) / 100 * 100;
                    moneyInput.setText(StringUtils.formatThousands(amount));
                    clearIcon.setVisibility(View.VISIBLE);
                    betAmount = Math.round(amount * getRate());
                    tipText.setText("需猜豆 " + StringUtils.formatThousands(betAmount));
                }
                break;
            // Header clicks load the quotation first when none is held; otherwise they toggle the
            // panel directly.
            case R.id.llBet:
                if (quotation == null) {
                    loadQuotation(false);
                } else {
                    showBetPanel();
                }
                break;
            case R.id.llOpen:
                if (quotation == null) {
                    loadQuotation(true);
                } else {
                    showOpenPanel();
                }
                break;
        }
    }

    private void showOpenPanel() {
        // Opening this panel closes the other one and clears its amount, since the two panels
        // price input differently.
        if (tabViewBet.isShown()) {
            hideBetPanel();
            clearInput();
        }
        // A second click on the header of an already open panel closes it.
        if (tabViewOpen.isShown()) {
            hideOpenPanel();
        } else {
            tabViewOpen.setVisibility(View.VISIBLE);
            dialogContent.setVisibility(View.VISIBLE);
            openCloseIcon.setVisibility(View.VISIBLE);
            openLabel.setTextColor(getResources().getColor(R.color.blue));
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // The bet fragment may not exist yet, and it is hidden only if it is currently
            // visible.
            if (betFragments[betTabIndex] != null) {
                if (betFragments[betTabIndex].isVisible())
                    transaction.hide(betFragments[betTabIndex]);
            }
            // The tab listener has no case that creates slot 0, so it is created here on first
            // open; any other index was created when its tab was selected.
            if (openTabIndex == 0 && openFragments[0] == null) {
                openFragments[0] = new AllBetFragment();
                transaction.add(R.id.container, openFragments[0]).commit();
            } else {
                transaction.show(openFragments[openTabIndex]).commit();
            }
        }
    }

    /**
     * Collapses the open panel and the shared dialog area and restores the header colour. The
     * current open fragment must already exist, because it is hidden unconditionally.
     */
    public void hideOpenPanel() {
        tabViewOpen.setVisibility(View.GONE);
        openCloseIcon.setVisibility(View.GONE);
        dialogContent.setVisibility(View.GONE);
        openLabel.setTextColor(getResources().getColor(R.color.app_text));
        getChildFragmentManager().beginTransaction().hide(openFragments[openTabIndex]).commit();
    }

    /**
     * Mirror of showOpenPanel for the bet panel: it closes the open panel, toggles on a repeat
     * click, hides a visible open fragment and adds WinBetFragment in slot 0 the first time.
     */
    private void showBetPanel() {
        if (tabViewOpen.isShown()) {
            hideOpenPanel();
            clearInput();
        }
        if (tabViewBet.isShown()) {
            hideBetPanel();
        } else {
            tabViewBet.setVisibility(View.VISIBLE);
            dialogContent.setVisibility(View.VISIBLE);
            betCloseIcon.setVisibility(View.VISIBLE);
            betLabel.setTextColor(getResources().getColor(R.color.blue));
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (openFragments[openTabIndex] != null) {
                if (openFragments[openTabIndex].isVisible())
                    transaction.hide(openFragments[openTabIndex]);
            }
            if (betTabIndex == 0 && betFragments[0] == null) {
                betFragments[0] = new WinBetFragment();
                transaction.add(R.id.container, betFragments[0]).commit();
            } else {
                transaction.show(betFragments[betTabIndex]).commit();
            }
        }
    }

    /**
     * Receives balance updates posted on EventBus, including the one that deductBonus posts from
     * this dialog.
     */
    @Subscribe
    public void onMoneyChange(EventModels.IntValueEvent event) {
        setBonusMoney(event.value);
    }

    public void hideBetPanel() {
        tabViewBet.setVisibility(View.GONE);
        betCloseIcon.setVisibility(View.GONE);
        dialogContent.setVisibility(View.GONE);
        betLabel.setTextColor(getResources().getColor(R.color.app_text));
        getChildFragmentManager().beginTransaction().hide(betFragments[betTabIndex]).commit();
    }

    /**
     * Called after a sign-in: reloads the balance of the user now signed in, once a quotation has
     * been loaded.
     */
    @Override
    public void refresh() {
        // Before the first load there is nothing to refresh. The request reuses the quotation
        // endpoint but applies only BonusMoney, and errors are ignored.
        if (quotation == null) {
            return;
        }
        ProviderFactory.createApiService().setUrl("Game/GetPositionInfo").addParam("Code", getCode())
                .addParam("LotteryNumber", getWeekNum()).send(new HttpRequest.ResponseCallback<RespQuotationInfo>() {
            @Override
            public void onSuccess(RespQuotationInfo data, boolean fromCache) {
                if (data.Data != null) {
                    setBonusMoney(data.Data.BonusMoney);
                }
            }

            @Override
            public void onError(Throwable t) {
            }
        });
    }

    /**
     * 从总资金中减去投注的金额
     */
    private void deductBonus() {
        // Requires a loaded quotation. The new balance is broadcast, and this dialog receives its
        // own event, which reapplies the same value and updates the total text.
        quotation.BonusMoney -= betAmount;
        EventBus.getDefault().post(new EventModels.IntValueEvent(quotation.BonusMoney));
    }

    private void setBonusMoney(int money) {
        // A balance event that arrives before loading only updates the text, so the quotation
        // is still loaded when a panel header is clicked.
        if (quotation != null)
            quotation.BonusMoney = money;
        totalMoneyText.setText(StringUtils.formatThousands(money));
    }

    public RespQuotationInfo.Bean getQuotation() {
        // Never returns null: before loading, an empty Bean is created and stored in quotation.
        if (quotation == null)
            quotation = new RespQuotationInfo.Bean();
        return quotation;
    }

    public void clearInput() {
        // Resets the amount text, hides the clear icon and restores the default tip; betAmount
        // keeps its last value.
        moneyInput.setText(null);
        clearIcon.setVisibility(View.GONE);
        tipText.setText(R.string.bet_tip);
    }

    protected void showConfirmDialog() {
        // The first argument tells the dialog whether the open panel is active. The amount is
        // passed without thousands separators, so "12,300" becomes "12300猜豆".
        GuessConfirmDialog dialog = GuessConfirmDialog.newInstance(tabViewOpen.isShown(), true, getWeekNum(), getSelectedTitle(), getSelectedOption(), getInputText() + "猜豆");
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After confirmation, whichever panel is showing submits its bet.
                if (tabViewBet.isShown())
                    betFragments[betTabIndex].submitBet();
                else if (tabViewOpen.isShown())
                    openFragments[openTabIndex].submitBet();
            }
        });
        dialog.show(getChildFragmentManager(), "");
    }

    public void onBetSuccess() {
        // The title is chosen before the panels are hidden, since that choice reads which panel is
        // showing.
        GuessSuccessDialog successDialog = GuessSuccessDialog.newInstance(tabViewOpen.isShown() ? "恭喜您开盘成功" : "恭喜您投注成功");
        successDialog.show(getChildFragmentManager(), "");
        // The balance drops by betAmount before the active panel closes and the input is cleared;
        // listener, inherited from BetPanel, is notified last if it is set.
        deductBonus();
        if (tabViewBet.isShown()) {
            hideBetPanel();
        } else if (tabViewOpen.isShown()) {
            hideOpenPanel();
        }
        clearInput();
        if (listener != null)
            listener.onChanged();
    }

    protected String getInputText() {
        String text = moneyInput.getText().toString();
        // Strips the separators added by formatThousands, so "1,200" becomes "1200".
        return text.replace(",", "");
    }

    protected String getWeekNum() {
        // Read from the host activity's intent on every call, so the activity must supply the
        // extra.
        return getActivity().getIntent().getStringExtra("weekNum");
    }

    protected String getCode() {
        return getActivity().getIntent().getStringExtra("code");
    }

    /**
     * Adds the step to the current input and prices the result. With "1,200" shown and 1000
     * pressed, amount becomes 2200, which costs 2200 at rate 1. If the cost exceeds the balance, a
     * toast is shown and the input stays unchanged. Nothing happens when not logged in.
     */
    protected void addAmount(int amount) {
        if (AppUtils.isLoggedIn()) {
            String beforeMoney = moneyInput.getText().toString().replace(",", "");
            if (!beforeMoney.isEmpty()) {
                amount += Integer.valueOf(beforeMoney);
            }
            int afterMoney = Math.round(amount * getRate());
            if (afterMoney > getQuotation().BonusMoney) {
                ToastUtils.showToast("超出总金额");
                return;
            }
            moneyInput.setText(StringUtils.formatThousands(amount));
            clearIcon.setVisibility(View.VISIBLE);
            betAmount = afterMoney;
            tipText.setText("需猜豆 " + StringUtils.formatThousands(afterMoney));
        }
    }

    /**
     * Cost per unit of input: the open fragment's step while only the open panel is visible, and 1
     * otherwise, so bet-panel amounts cost exactly their value.
     */
    private float getRate() {
        if (!tabViewBet.isShown()) {
            if (tabViewOpen.isShown())
                return openFragments[openTabIndex].getStep();
        }
        return 1f;
    }

    /**
     * Describes the choice from the visible panel's fragment, checking the bet panel first;
     * returns empty when neither panel is shown.
     */
    private String getSelectedOption() {
        if (tabViewBet.isShown())
            return betFragments[betTabIndex].getDisplayText();
        else if (tabViewOpen.isShown())
            return openFragments[openTabIndex].getDisplayText();
        return "";
    }

    /**
     * Tab name plus the label set by loadQuotation at the same index; bet tab 1 gives "客胜 "
     * followed by GuestScoreDescribe.
     */
    private String getSelectedTitle() {
        if (tabViewBet.isShown())
            return betTabNames[betTabIndex] + " " + tabViewBet.getTexts()[betTabIndex];
        else if (tabViewOpen.isShown())
            return openTabNames[openTabIndex] + " " + tabViewOpen.getTexts()[openTabIndex];
        return "";
    }
}
