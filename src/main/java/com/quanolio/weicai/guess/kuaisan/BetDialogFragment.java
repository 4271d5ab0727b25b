/*
 * Runs a betting panel with two modes that exclude each other: an open panel with three tabs and a
 * bet panel with four tabs, each tab backed by a child fragment placed in R.id.container. Tapping
 * a mode header first fetches the position quotation from Game/GetPositionInfo if none is held,
 * then toggles that panel; showing one mode closes the other and clears the typed amount. The
 * quick-add buttons build an amount whose caidou cost uses the open tab's bet value as a
 * multiplier. Confirming opens GuessConfirmDialog, whose confirm button hands submission to the
 * visible child fragment; onBetSuccess then deducts the cost, closes the panel and notifies the
 * listener. Balance changes arrive over EventBus while the view exists.
 */
package com.quanolio.weicai.guess.kuaisan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.DataRepository;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.guess.GuessConfirmDialog;
import com.quanolio.weicai.guess.GuessSuccessDialog;
import com.quanolio.weicai.model.RespQuotationInfo;
import com.quanolio.weicai.my.MyCaidouActivity;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BetDialogFragment extends BetPanel {
    private TabViewOpen openTabView;
    private TabViewBet betTabView;
    private View dialogLayout;
    private LinearLayout bottomLayout;
    private ImageView openCloseIcon;
    private ImageView betCloseIcon;
    /**
     * Indexed by open tab position. Slot 0 is filled only by showOpen, and slots 1 and 2 on the
     * first selection of their tab.
     */
    private BaseBetFragment[] openFragments = new BaseBetFragment[3];
    /**
     * Indexed by bet tab position. Slot 0 is created by showBet or by the first selection of tab
     * 0, and the other slots on the first selection of their tab.
     */
    private BaseBetFragment[] betFragments = new BaseBetFragment[4];
    /**
     * Tab whose fragment is currently added or shown in open mode. The hide calls, getRate,
     * getBetTypeName and submission routing all read it.
     */
    private int openTabIndex;
    private int betTabIndex;
    private TextView openText;
    private TextView betText;
    private TextView moneyText;
    private TextView tipText;
    private TextView add100Text;
    private TextView add1000Text;
    private TextView add5000Text;
    private TextView addAllText;
    private TextView confirmText;
    private TextView totalMoneyText;
    private ImageView clearIcon;
    private RespQuotationInfo.Bean quotation;

    /**
     * Label passed to the confirm dialog. confirmBet recomputes it from the tab index before use,
     * so values set elsewhere are overwritten.
     */
    private String betTypeText = "大小单双";
    /**
     * Caidou cost of the typed amount after getRate is applied. It is set by addMoney and add-all
     * and subtracted by deductBonus.
     */
    private int amount;

    public static BetDialogFragment newInstance() {
        Bundle args = new Bundle();
        BetDialogFragment fragment = new BetDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_bet_dialog2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Registered after initViews so the subscribers can write to totalMoneyText, and
        // unregistered in onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initViews(View view) {
        moneyText = (TextView) view.findViewById(R.id.tvMoney);
        tipText = (TextView) view.findViewById(R.id.tvTip);
        add100Text = (TextView) view.findViewById(R.id.tvAdd100);
        add1000Text = (TextView) view.findViewById(R.id.tvAdd1000);
        add5000Text = (TextView) view.findViewById(R.id.tvAdd5000);
        addAllText = (TextView) view.findViewById(R.id.tvAddAll);
        confirmText = (TextView) view.findViewById(R.id.tvConfirm);
        totalMoneyText = (TextView) view.findViewById(R.id.tvTotalMoney);
        clearIcon = (ImageView) view.findViewById(R.id.ivClear);
        ImageView chargeView = (ImageView) view.findViewById(R.id.ivCharge);

        view.findViewById(R.id.llToCharge).setOnClickListener(this);
        chargeView.setOnClickListener(this);
        totalMoneyText.setOnClickListener(this);
        add100Text.setOnClickListener(this);
        add1000Text.setOnClickListener(this);
        add5000Text.setOnClickListener(this);
        addAllText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        clearIcon.setOnClickListener(this);

        openTabView = (TabViewOpen) view.findViewById(R.id.tabViewOpen);
        betTabView = (TabViewBet) view.findViewById(R.id.tabViewBet);
        dialogLayout = view.findViewById(R.id.llDialog);
        bottomLayout = (LinearLayout) view.findViewById(R.id.llBottom);
        View openLayout = view.findViewById(R.id.llOpen);
        openCloseIcon = (ImageView) view.findViewById(R.id.ivOpenClose);
        View betLayout = view.findViewById(R.id.llBet);
        betCloseIcon = (ImageView) view.findViewById(R.id.ivBetClose);
        openText = (TextView) view.findViewById(R.id.tvOpen);
        betText = (TextView) view.findViewById(R.id.tvBet);

        openLayout.setOnClickListener(this);
        betLayout.setOnClickListener(this);

        // Input is cleared because the new tab may have a different bet value. The previous
        // fragment is hidden using the old openTabIndex, so the index is updated only after the
        // transaction is built.
        openTabView.setTabListener(new TabViewOpen.OpenTabListener() {
            @Override
            public void onTabSelected(int index) {
                clearInput();
                if (openFragments[index] == null) {
                    switch (index) {
                        case 0:
                            betTypeText = "大小单双";
                            break;
                        case 1:
                            openFragments[1] = new DxBetFragment();
                            betTypeText = "大小";
                            break;
                        case 2:
                            openFragments[2] = new DsBetFragment();
                            betTypeText = "单双";
                            break;
                    }
                    // On the first visit the new fragment is added to the container on top of the
                    // hidden previous one. Later visits just swap hide and show.
                    getChildFragmentManager()
                            .beginTransaction()
                            .hide(openFragments[openTabIndex])
                            .add(R.id.container, openFragments[index])
                            .commit();
                } else {
                    getChildFragmentManager()
                            .beginTransaction()
                            .hide(openFragments[openTabIndex])
                            .show(openFragments[index])
                            .commit();
                }
                // Recorded last, because the hide calls above must still see the previously
                // selected tab.
                openTabIndex = index;
            }
        });

        // Same pattern as the open tabs, using betFragments and betTabIndex.
        betTabView.setTabListener(new TabViewBet.BetTabListener() {
            @Override
            public void onTabSelected(int index) {
                clearInput();
                if (betFragments[index] == null) {
                    switch (index) {
                        case 0:
                            betFragments[0] = new DaBetFragment();
                            betTypeText = "大";
                            break;
                        case 1:
                            betFragments[1] = new SmallBetFragment();
                            betTypeText = "小";
                            break;
                        case 2:
                            betFragments[2] = new DanBetFragment();
                            betTypeText = "单";
                            break;
                        case 3:
                            betFragments[3] = new DoubleBetFragment();
                            betTypeText = "双";
                            break;
                    }
                    getChildFragmentManager()
                            .beginTransaction()
                            .hide(betFragments[betTabIndex])
                            .add(R.id.container, betFragments[index])
                            .commit();
                } else {
                    getChildFragmentManager()
                            .beginTransaction()
                            .hide(betFragments[betTabIndex])
                            .show(betFragments[index])
                            .commit();
                }
                betTabIndex = index;
            }
        });
    }

    /**
     * The open flag chooses which panel to show once the quotation arrives. If Data is null a
     * toast is shown and quotation stays null, so the next header tap loads again. On error only
     * the loading indicator is removed.
     */
    private void loadPosition(final boolean open) {
        showLoading();
        getTask(1)
                .setUrl("Game/GetPositionInfo")
                .addParam("Code", getCode())
                .addParam("LotteryNumber", getWeekNum())
                .send(new HttpRequest.ResponseCallback<RespQuotationInfo>() {
                    @Override
                    public void onSuccess(RespQuotationInfo data, boolean fromCache) {
                        hideLoading();
                        quotation = data.Data;
                        if (quotation == null) {
                            ToastUtils.showToast("获取数据失败");
                        } else {
                            // The server balance is written into the quotation and the header
                            // before the panel appears.
                            setBonusMoney(quotation.BonusMoney);
                            if (open) {
                                showOpen();
                            } else {
                                showBet();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideLoading();
                    }
                });
    }

    /**
     * deductBonus also posts this event, so this fragment receives its own deduction and rewrites
     * the header with the same value.
     */
    @Subscribe
    public void onMoneyChange(EventModels.IntValueEvent event) {
        setBonusMoney(event.value);
    }

    @Subscribe
    public void onEvent(EventModels.AccountEvent event) {
        if (event.account != null) {
            // Only a non-null account updates the balance. Events without one are ignored.
            setBonusMoney(event.account.Data.BounsMoney);
        }
    }

    @Override
    protected void onSafeClick(View view) {
        super.onSafeClick(view);
        switch (view.getId()) {
            case R.id.ivClear:
                clearInput();
                break;
            case R.id.tvConfirm:
                // Only emptiness is checked here; the amount limit was enforced while it was being
                // built.
                if (moneyText.getText().toString().isEmpty()) {
                    ToastUtils.showToast("请输入金额");
                } else {
                    confirmBet();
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
            case R.id.tvAddAll: {
                if (AppUtils.isLoggedIn()) {
                    // Largest amount the balance can pay at the current rate. For example,
                    // BonusMoney 12345 with rate 2.5 gives 4938.
                    int money = (int) (getQuotation().BonusMoney / getRate());
                    // Rounds down to a multiple of 100: 4938 becomes 4900.
                    money = money / 100 * 100;
                    moneyText.setText(StringUtils.formatThousands(money));
                    clearIcon.setVisibility(View.VISIBLE);
                    // Converts back to cost: 4900 × 2.5 = 12250, which stays within the 12345
                    // balance because of the rounding down.
                    this.amount = Math.round(money * getRate());
                    tipText.setText("需猜豆 " + StringUtils.formatThousands(amount));
                }
                break;
            }
            // The quotation is loaded on the first tap only. After that the tap goes straight to
            // showBet, which toggles the panel.
            case R.id.llBet:
                if (quotation == null) {
                    loadPosition(false);
                } else {
                    showBet();
                }
                break;
            case R.id.llOpen:
                if (quotation == null) {
                    loadPosition(true);
                } else {
                    showOpen();
                }
                break;
        }
    }

    private void showOpen() {
        // An open bet panel is closed and its input cleared first, so at most one mode is visible.
        if (betTabView.isShown()) {
            hideBetPanel();
            clearInput();
        }
        if (openTabView.isShown()) {
            hideOpen();
        } else {
            openTabView.setVisibility(View.VISIBLE);
            dialogLayout.setVisibility(View.VISIBLE);
            openCloseIcon.setVisibility(View.VISIBLE);
            openText.setTextColor(getResources().getColor(R.color.orange));
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // The isVisible check skips a bet fragment that was never created or is already
            // hidden.
            if (betFragments[betTabIndex] != null && betFragments[betTabIndex].isVisible()) {
                transaction.hide(betFragments[betTabIndex]);
            }
            // Tab 0 has no tab-listener creation, so its fragment is created here on the first
            // show.
            if (openTabIndex == 0 && openFragments[0] == null) {
                openFragments[0] = new DxdsBetFragment();
                transaction.add(R.id.container, openFragments[0]).commit();
                betTypeText = "大小单双";
            } else {
                transaction.show(openFragments[openTabIndex]).commit();
            }
        }
    }

    /**
     * Closes the open panel and hides its current fragment. The fragment stays added so it can be
     * shown again later.
     */
    public void hideOpen() {
        openTabView.setVisibility(View.GONE);
        openCloseIcon.setVisibility(View.GONE);
        dialogLayout.setVisibility(View.GONE);
        openText.setTextColor(getResources().getColor(R.color.app_text));
        getChildFragmentManager().beginTransaction().hide(openFragments[openTabIndex]).commit();
    }

    /**
     * Mirror of showOpen for the bet mode. It closes the open panel if it is showing, then toggles
     * the bet panel.
     */
    private void showBet() {
        if (openTabView.isShown()) {
            hideOpen();
            clearInput();
        }
        if (betTabView.isShown()) {
            hideBetPanel();
        } else {
            betTabView.setVisibility(View.VISIBLE);
            dialogLayout.setVisibility(View.VISIBLE);
            betCloseIcon.setVisibility(View.VISIBLE);
            betText.setTextColor(getResources().getColor(R.color.orange));
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // Skips an open fragment that is null or already hidden.
            if (openFragments[openTabIndex] != null && openFragments[openTabIndex].isVisible()) {
                transaction.hide(openFragments[openTabIndex]);
            }
            if (betTabIndex == 0 && betFragments[0] == null) {
                betFragments[0] = new DaBetFragment();
                transaction.add(R.id.container, betFragments[0]).commit();
                betTypeText = "大";
            } else {
                transaction.show(betFragments[betTabIndex]).commit();
            }
        }
    }

    /**
     * 隐藏牌面
     */
    public void hideBetPanel() {
        // Closes the bet panel and hides its current fragment. The fragment stays added for later
        // reuse.
        betTabView.setVisibility(View.GONE);
        betCloseIcon.setVisibility(View.GONE);
        dialogLayout.setVisibility(View.GONE);
        betText.setTextColor(getResources().getColor(R.color.app_text));
        getChildFragmentManager().beginTransaction().hide(betFragments[betTabIndex]).commit();
    }

    @Override
    public void refresh() {
        // The account summary comes back as an AccountEvent, which sets the shown balance.
        DataRepository.refreshAccountSummary();
    }

    /**
     * Subtracts the last computed cost from the held balance and broadcasts the new value. This
     * fragment's own onMoneyChange also receives it.
     */
    private void deductBonus() {
        quotation.BonusMoney -= amount;
        EventBus.getDefault().post(new EventModels.IntValueEvent(quotation.BonusMoney));
    }

    /**
     * Before any quotation is loaded only the header text changes. Once loaded, the quotation's
     * balance is kept in step with the header.
     */
    private void setBonusMoney(int bonus) {
        if (getQuotation() != null) {
            getQuotation().BonusMoney = bonus;
        }
        totalMoneyText.setText(StringUtils.formatThousands(bonus));
    }

    /**
     * The open fragment's bet value is used only while the open panel alone is shown. In bet mode,
     * or with no panel shown, the rate is 1, so the cost equals the typed amount.
     */
    private float getRate() {
        if (!betTabView.isShown() && openTabView.isShown()) {
            return openFragments[openTabIndex].getBetValue();
        }
        return 1;
    }

    /**
     * Takes the display text from the visible mode's current fragment, checking the bet panel
     * first. With no panel shown it returns an empty string.
     */
    private String getBetTypeName() {
        if (betTabView.isShown()) {
            return betFragments[betTabIndex].getDisplayText();
        }
        if (openTabView.isShown()) {
            return openFragments[openTabIndex].getDisplayText();
        }
        return "";
    }

    public RespQuotationInfo.Bean getQuotation() {
        return quotation;
    }

    /**
     * Resets the typed money, clear icon and tip. The amount field keeps its last value until the
     * next add.
     */
    public void clearInput() {
        moneyText.setText(null);
        clearIcon.setVisibility(View.GONE);
        tipText.setText(R.string.bet_tip);
    }

    protected void confirmBet() {
        // Label chosen by the current tab of the visible mode; the array order matches the tab
        // order used in the listeners.
        betTypeText = openTabView.isShown() ? new String[]{"大小单双", "大小", "单双"}[openTabIndex]
                : new String[]{"大", "小", "单", "双"}[betTabIndex];
        GuessConfirmDialog confirmDialog = GuessConfirmDialog.newInstance(openTabView.isShown(), false,
                getWeekNum(), betTypeText, getBetTypeName(), getInputMoney() + "猜豆");
        confirmDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible child fragment performs the submission itself, so whichever mode is
                // showing when the dialog is confirmed decides which fragment submits.
                if (betTabView.isShown()) {
                    betFragments[betTabIndex].submitBet();
                } else if (openTabView.isShown()) {
                    openFragments[openTabIndex].submitBet();
                }
            }
        });
        confirmDialog.show(getChildFragmentManager(), "");
    }

    public void onBetSuccess() {
        // The title is chosen before the panels are hidden, since hiding changes what isShown
        // reports.
        String title = openTabView.isShown() ? "恭喜您开盘成功" : "恭喜您投注成功";
        GuessSuccessDialog.newInstance(title).show(getChildFragmentManager(), "");
        deductBonus();
        if (betTabView.isShown()) {
            hideBetPanel();
        } else if (openTabView.isShown()) {
            hideOpen();
        }
        // Cleared after closing the panel so the next opening starts empty.
        clearInput();
        if (listener != null) {
            listener.onChanged();
        }
    }

    protected String getInputMoney() {
        // Strips thousands separators: "12,300" becomes "12300".
        return moneyText.getText().toString().replace(",", "");
    }

    protected String getWeekNum() {
        // Lottery period and game code come from the hosting activity's intent extras and are sent
        // as LotteryNumber and Code.
        return getActivity().getIntent().getStringExtra("weekNum");
    }

    protected String getCode() {
        return getActivity().getIntent().getStringExtra("code");
    }

    /**
     * Adds to the typed value and prices it with getRate. For example, "1,200" plus 100 is 1300,
     * and at rate 1.5 that costs round(1950) = 1950. It reads getQuotation().BonusMoney, so it
     * expects a loaded quotation.
     */
    protected void addMoney(int addValue) {
        if (AppUtils.isLoggedIn()) {
            String curValue = moneyText.getText().toString().replace(",", "");
            if (!curValue.isEmpty()) {
                addValue += Integer.valueOf(curValue);
            }
            int amount = Math.round(addValue * getRate());
            // When the cost exceeds the balance a toast is shown and the text, tip and amount
            // field are all left unchanged.
            if (amount > getQuotation().BonusMoney) {
                ToastUtils.showToast("超出总金额");
            } else {
                moneyText.setText(StringUtils.formatThousands(addValue));
                clearIcon.setVisibility(View.VISIBLE);
                // The local cost is copied into the field only once it is accepted.
                this.amount = amount;
                tipText.setText("需猜豆 " + StringUtils.formatThousands(amount));
            }
        }
    }
}
