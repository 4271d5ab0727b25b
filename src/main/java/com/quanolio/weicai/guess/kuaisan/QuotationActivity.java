/*
 * Shows the quote and undertake summaries for one lottery period, driven by the intent extras
 * "code", "weekNum", "time" and "status". loadQuotation fetches the summary on start, on
 * pull-to-refresh and whenever the bet panel calls its listener. fillQuotes flattens each response
 * into a fixed ten-slot list, which QuoteAdapter renders as two header rows and eight betting-type
 * rows. A Handler counts the remaining seconds down and removes the bet panel when they run out.
 * The dot button swaps between two BetPanel implementations, and EventBus events let other screens
 * push a fresh response or ask for a reload.
 */
package com.quanolio.weicai.guess.kuaisan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivity;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.common.DividerDecoration;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.model.RespQuotationList;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.SpUtils;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import qiu.niorgai.StatusBarCompat;

public class QuotationActivity extends BaseActivity {

    /**
     * Period number from the launching intent, used both in the header text and as the
     * "lotterynumber" request parameter.
     */
    private String getWeekNum() {
        return getIntent().getStringExtra("weekNum");
    }

    private QuoteAdapter adapter;
    private RecyclerView recyclerView;
    private FrameLayout dotButton;
    private View bottomBar;
    private TextView tipView;
    /**
     * Bet panel currently added to flContainer; it stays null when the period is already closed on
     * entry (status not 0), which the removal in the countdown and onLogin check for.
     */
    private BetPanel fragment;
    private SwipeRefreshLayout refreshLayout;
    private TextView timeView;
    /**
     * Seconds left before betting closes, seeded from the "time" extra and decremented by
     * countdownHandler; onDestroy sets it to -1.
     */
    private int countdown;
    /**
     * Backing list for QuoteAdapter, rebuilt by fillQuotes to exactly ten entries with nulls at
     * positions 0 and 5.
     */
    private List<RespQuotationList.QuoteListBean> quotes = new ArrayList<>(10);
    // Ticks once per second until betting for this period closes
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message re-posts itself one second later, so the loop keeps running until
            // countdown drops below zero; the first message is posted from onCreate only when
            // status is 0.
            countdown -= 1;
            // Going below zero ends the period: the value is clamped back to 0, the panel is
            // removed, the bottom bar hidden and the tip set to closed, and no further message is
            // posted. With countdown 3, the ticks show 2, 1 and 0, and the fourth tick closes.
            if (countdown < 0) {
                countdown = 0;
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
                bottomBar.setVisibility(View.GONE);
                ToastUtils.showLongToast("该期已结束");
                tipView.setText("该期已封盘");
            } else {
                timeView.setText("关闭投注，等待开奖");
                // Shows the remaining time formatted by CommonUtils.formatDuration with a deadline
                // suffix, then schedules the next tick.
                timeView.setText(CommonUtils.formatDuration(countdown) + "截止");
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotaion);
        StatusBarCompat.translucentStatusBar(this, true);
        bottomBar = findViewById(R.id.flBottom);
        dotButton = (FrameLayout) findViewById(R.id.btnDot);
        dotButton.setOnClickListener(this);
        tipView = (TextView) findViewById(R.id.tvTip);
        TextView weekNumView = (TextView) findViewById(R.id.tvWeekNum);
        timeView = (TextView) findViewById(R.id.tvTime);
        findViewById(R.id.ivHelp).setOnClickListener(this);
        findViewById(R.id._ivBack).setOnClickListener(this);
        weekNumView.setText("第" + getWeekNum() + "期");
        // A missing extra defaults to 0, so an open period closes on the very first tick, one
        // second after start.
        countdown = getIntent().getIntExtra("time", 0);
        timeView.setText(CommonUtils.formatDuration(countdown) + "截止");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh refetches the summary; both callbacks of loadQuotation clear the spinner
        // again.
        refreshLayout.setOnRefreshListener(() -> loadQuotation());
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.addItemDecoration(new DividerDecoration());
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new QuoteAdapter();
        recyclerView.setAdapter(adapter);
        // Status 0 means the period is still open: a QuickBetFragment is added and the countdown
        // starts. Any other value shows the closed state at once, and no countdown runs.
        if (getIntent().getIntExtra("status", 0) == 0) {
            fragment = new QuickBetFragment();
            // The panel's listener refetches the summary, so the rows update after the panel
            // reports an action.
            fragment.setListener(() -> loadQuotation());
            getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();
            countdownHandler.sendEmptyMessageDelayed(0, 1000);
        } else {
            bottomBar.setVisibility(View.GONE);
            ToastUtils.showLongToast("该期已结束");
            tipView.setText("该期已封盘");
        }
        // The spinner is turned on by hand because this first load is not started by a swipe.
        refreshLayout.setRefreshing(true);
        loadQuotation();

        // Paired with unregister in onDestroy; onLogin and onRefresh receive events only between
        // the two calls.
        EventBus.getDefault().register(this);
    }

    /**
     * Requests the quote and undertake summary for this game code, room and period. Both callbacks
     * stop the spinner, only a successful result rebuilds the rows through fillQuotes, and an
     * error leaves the previous rows in place.
     */
    private void loadQuotation() {
        ProviderFactory.createApiService()
                .setUrl("Game/GetQuoteOrUndertakeSummaryInfo")
                .addParam("code", getCode())
                .addParam("roomId", UserSession.getRoomId())
                .addParam("lotterynumber", getWeekNum())
                .send(new HttpRequest.ResponseCallback<RespQuotationList>() {
                    @Override
                    public void onSuccess(RespQuotationList status, boolean isFinished) {
                        refreshLayout.setRefreshing(false);
                        fillQuotes(status);
                    }

                    @Override
                    public void onError(Throwable t) {
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    private String getCode() {
        return getIntent().getStringExtra("code");
    }

    /**
     * Returns the first entry whose BettingType matches type ignoring case, so "BIG" matches
     * "big". When nothing matches, it returns a placeholder with that type and an empty
     * DetailsList, so each of the eight rows always has a bean. list must not be null.
     */
    private RespQuotationList.QuoteListBean findBean(List<RespQuotationList.QuoteListBean> list, String type) {
        RespQuotationList.QuoteListBean bean = null;
        for (RespQuotationList.QuoteListBean b : list) {
            if (type.equalsIgnoreCase(b.BettingType)) {
                bean = b;
                break;
            }
        }
        if (bean == null) {
            bean = new RespQuotationList.QuoteListBean();
            bean.BettingType = type;
            bean.DetailsList = new ArrayList<>();
        }
        return bean;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting -1 and removing message 0 keeps any tick queued before destruction from touching
        // views.
        countdown = -1;
        countdownHandler.removeMessages(0);

        EventBus.getDefault().unregister(this);
    }


    /**
     * Handles ExitEvent by asking the current bet panel, if there is one, to refresh.
     */
    @Subscribe
    public void onLogin(EventModels.ExitEvent event) {
        if (fragment != null) {
            fragment.refresh();
        }
    }

    @Subscribe
    public void onRefresh(EventModels.QuotationEvent event) {
        // An event without a payload triggers a network reload. One carrying a response, as
        // QuotationDetailActivity posts after its own load, is rendered directly without another
        // request.
        if (event.quotation == null) {
            loadQuotation();
        } else {
            fillQuotes(event.quotation);
        }
    }

    // Positions 0 and 5 hold null entries that are shown as section headers
    private void fillQuotes(RespQuotationList quotation) {
        // The slot order is fixed: 0 is a header, 1 to 4 are QuoteList big, small, single and
        // double, 5 is a header, and 6 to 9 are UndertakeList in the same order. getItemViewType,
        // getItemCount and the position < 5 check in the click handler all rely on it.
        // quotation.Data must be non-null.
        quotes.clear();
        quotes.add(null);
        quotes.add(findBean(quotation.Data.QuoteList, "big"));
        quotes.add(findBean(quotation.Data.QuoteList, "small"));
        quotes.add(findBean(quotation.Data.QuoteList, "single"));
        quotes.add(findBean(quotation.Data.QuoteList, "double"));
        quotes.add(null);
        quotes.add(findBean(quotation.Data.UndertakeList, "big"));
        quotes.add(findBean(quotation.Data.UndertakeList, "small"));
        quotes.add(findBean(quotation.Data.UndertakeList, "single"));
        quotes.add(findBean(quotation.Data.UndertakeList, "double"));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.ivHelp:
                CommonUtils.openGameIntro(this, getCode());
                break;
            case R.id.btnDot:
                // When the current panel is BetDialogFragment, the switch back to the quick panel
                // happens without asking. Otherwise a confirm dialog appears unless the stored
                // "show_bet_switch_dialog" flag, which defaults to true, has been set to false.
                boolean quick = fragment instanceof BetDialogFragment;
                boolean needShowConfirmDialog = SpUtils.getInfo("show_bet_switch_dialog", true);
                if (!needShowConfirmDialog || quick) {
                    switchFragment();
                } else {
                    final SwitchConfirmDialog dialog = SwitchConfirmDialog.newInstance(false);
                    dialog.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Leaving the dialog's box unchecked stores false, so later switches
                            // skip the dialog.
                            if (!dialog.isChecked()) {
                                SpUtils.putInfo("show_bet_switch_dialog", false);
                            }
                            switchFragment();
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "");
                }
                break;
            case R.id._ivBack:
                finish();
                break;
        }
    }

    /**
     * Toggles QuickBetFragment to BetDialogFragment. Any other panel, including null, becomes a
     * new QuickBetFragment. The listener is reattached before replace swaps the container's
     * content.
     */
    private void switchFragment() {

        if (fragment instanceof QuickBetFragment) {
            fragment = BetDialogFragment.newInstance();
        } else {
            fragment = new QuickBetFragment();
        }
        fragment.setListener(() -> loadQuotation());
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();
    }

    /**
     * Header row holder; its textView is assigned by onCreateViewHolder after construction.
     */
    private class TextHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public TextHolder(View itemView) {
            super(itemView);
        }
    }

    private class QuoteAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Type 1 builds a header TextView in code; type 2 and any other value inflate
            // item_quotation.
            switch (viewType) {
                case 1:
                    TextView textView = new TextView(activity);
                    // -1 is MATCH_PARENT, so headers span the full width.
                    textView.setLayoutParams(new RecyclerView.LayoutParams(-1, DensityUtil.dp2px(25)));
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    textView.setTextColor(getResources().getColor(R.color.app_text));
                    TextHolder textHolder = new TextHolder(textView);
                    textHolder.textView = textView;
                    holder = textHolder;
                    break;
                case 2:
                default:
                    View view = LayoutInflater.from(activity).inflate(R.layout.item_quotation, parent, false);
                    QuoteHolder quoteHolder = new QuoteHolder(view);
                    quoteHolder.info1 = (TextView) view.findViewById(R.id.tvInfo1);
                    quoteHolder.info2 = (TextView) view.findViewById(R.id.tvInfo2);
                    quoteHolder.info3 = (TextView) view.findViewById(R.id.tvInfo3);
                    quoteHolder.typeView = (TextView) view.findViewById(R.id.tvType);
                    quoteHolder.officialInfo = (TextView) view.findViewById(R.id.tvInfoOfficial);
                    holder = quoteHolder;
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Before the first response the list is empty while getItemCount already reports 10,
            // so binding returns early and leaves rows blank instead of indexing out of range.
            if (quotes.isEmpty()) {
                return;
            }
            // Position 0 gets the quote header text and position 5 the betting header text.
            if (getItemViewType(position) == 1) {
                ((TextHolder) holder).textView.setText(position == 0 ? "开盘行情" : "投注行情");
                return;
            }
            final QuoteHolder quoteHolder = (QuoteHolder) holder;
            final RespQuotationList.QuoteListBean bean = quotes.get(position);
            setBettingLabel(quoteHolder.typeView, bean.BettingType);
            // The official column shows the bean's reference multiple and reference money.
            quoteHolder.officialInfo.setText(CommonUtils.formatMoney(bean.ReferenceMultiple) + "/" + CommonUtils.formatWanCount(bean.ReferenceMoney));
            // Exactly three detail slots are always filled. With three or more entries, the first
            // three are shown. With fewer, the missing slots show "0.00/0"; for example, size 1
            // fills info1 and zeroes info2 and info3. A null list zeroes all three.
            if (bean.DetailsList != null) {
                int size = bean.DetailsList.size();
                if (size >= 3) {
                    for (int i = 0; i < 3; i++) {
                        bindDetail(quoteHolder, i, bean.DetailsList.get(i));
                    }
                } else {
                    for (int i = 0; i < size; i++) {
                        bindDetail(quoteHolder, i, bean.DetailsList.get(i));
                    }
                    for (int i = size; i < 3; i++) {
                        bindDetail(quoteHolder, i, null);
                    }
                }
            } else {
                for (int i = 0; i < 3; i++) {
                    bindDetail(quoteHolder, i, null);
                }
            }
            // Rows 1 to 4 come from QuoteList, so they open the detail screen with the quote
            // title, and rows 6 to 9 use the betting title. QuotationDetailActivity uses that
            // title to choose which list to reload, and the forwarded extras let it repeat the
            // same request.
            quoteHolder.itemView.setOnClickListener(v -> {
                String title = position < 5 ? "开盘" : "投注";
                startActivity(new Intent(activity, QuotationDetailActivity.class)
                        .putExtra("title", title)
                        .putExtra("info", bean)
                        .putExtras(getIntent()));
            });
        }

        /**
         * Maps slot 0, 1 or 2 to info1, info2 or info3; callers pass only those indexes.
         */
        private void bindDetail(QuoteHolder quoteHolder, int i, RespQuotationList.DetailBean detailBean) {
            TextView textView = null;
            switch (i) {
                case 0:
                    textView = quoteHolder.info1;
                    break;
                case 1:
                    textView = quoteHolder.info2;
                    break;
                case 2:
                    textView = quoteHolder.info3;
                    break;
            }
            if (detailBean == null) {
                textView.setText("0.00/" + "0");
            } else {
                textView.setText(formatRate(detailBean.Multiple) + "/" + CommonUtils.formatWanCount(detailBean.Money));
            }
        }

        /**
         * Treats rate as hundredths: 195 gives i = 1 and a remainder of 95, which goes through
         * StringUtils.padTwoDigits to form "1." plus the padded digits.
         */
        protected String formatRate(int rate) {
            int i = rate / 100;
            return i + "." + StringUtils.padTwoDigits(rate - i * 100);
        }

        /**
         * Big and small keep the orange background, single and double switch to green, and any
         * unknown type shows its raw string on orange.
         */
        private void setBettingLabel(TextView view, String type) {
            String label = type;
            int resId = R.drawable.solid_round_orange;
            switch (type.toLowerCase(Locale.ROOT)) {
                case "big":
                    label = "大";
                    break;
                case "small":
                    label = "小";
                    break;
                case "single":
                    label = "单";
                    resId = R.drawable.solid_round_green;
                    break;
                case "double":
                    label = "双";
                    resId = R.drawable.solid_round_green;
                    break;
            }
            view.setText(label);
            view.setBackgroundResource(resId);
        }

        @Override
        public int getItemCount() {
            // Always ten rows, matching the fixed layout built by fillQuotes.
            return 10;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0 and 5 are the header slots, which fillQuotes fills with null.
            if (position == 0 || position == 5) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    /**
     * View fields are filled by onCreateViewHolder right after construction.
     */
    private class QuoteHolder extends RecyclerView.ViewHolder {

        TextView info1;
        TextView info2;
        TextView info3;
        TextView typeView;
        TextView officialInfo;

        public QuoteHolder(View itemView) {
            super(itemView);
        }
    }
}
