/*
 * Drives a quick-three lottery screen. The header shows the last draw and a countdown to the next
 * one, and below it is a day-by-day, paged list of upcoming draws, each with its own bet-seal
 * countdown. Subclasses supply the requests, the result view and the navigation targets; this
 * class runs the flow. fetchLatestResult applies each new draw number, prunes drawn rows from
 * today's cached list and restarts a one-second tick on CountdownHandler, which counts down the
 * header and every cached row, polls again at zero and retries every 10 s until the number
 * changes. Schedule pages are cached per date in scheduleCache, which the day buttons,
 * pull-to-refresh and endless scrolling all read and write.
 */
package com.quanolio.weicai.guess.kuaisan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivity;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.common.DataRepository;
import com.quanolio.weicai.common.DividerDecoration;
import com.quanolio.weicai.common.EndlessScrollListener;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.model.RespKuaisan;
import com.quanolio.weicai.model.RespKuaisanList;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.widget.HeadImageLayout;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class GpcActivity extends BaseActivity {

    /**
     * Set when the screen turns off. It makes onStart reload, and it makes the next result fetch
     * accept the draw even if its number is unchanged, so the stopped tick chain restarts.
     */
    private boolean screenOff;
    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;
    private TextView previousButton;
    private TextView dateText;
    private ImageView todayButton;
    private TextView nextButton;
    private EndlessScrollListener loadMoreListener;
    private RecyclerView recyclerView;
    private ScheduleAdapter scheduleAdapter;
    /**
     * True while a 10 s retry (message 1) is queued because the server still returned the previous
     * draw number; it also keeps onCountdownTick from starting extra fetches at zero.
     */
    protected boolean pendingRefresh;
    /**
     * Rows per date string, keyed by the response's CurrentDate; the adapter shows these same list
     * objects, so appending to or pruning them changes the screen after notifyDataSetChanged.
     */
    protected Map<String, List<RespKuaisanList.ScheduleListBean>> scheduleCache = new HashMap<>();
    private ImageView nextArrow;
    /**
     * The day being shown; todayDate and maxDate bound day navigation and are set only from the
     * response to a request with an empty date.
     */
    protected String currentDate;
    private ImageView previousArrow;
    private String maxDate;
    protected String todayDate;
    /**
     * Advances on every countdown refresh at zero, so the loading text cycles through its three
     * frames.
     */
    private int loadingDotIndex;
    private CountdownHandler countdownHandler;
    private TextView countDownText;
    private TextView oddEvenText;
    private TextView bigSmallText;
    private TextView weekNumText;
    private SwipeRefreshLayout refreshLayout;
    private ViewGroup container;
    private String[] loadingTexts = new String[]{
            "开奖中.", "开奖中..", "开奖中..."
    };
    /**
     * Draw number of the last applied result; it starts empty so the first fetched result is
     * applied.
     */
    protected String lastPreNumber = "";
    /**
     * Seconds to the next draw, set by bindResult and decremented once per tick; held at 0 once it
     * runs out.
     */
    private int countdownSeconds;
    private ImageView historyButton;
    private ImageView trendButton;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kuai_san);
        qiu.niorgai.StatusBarCompat.translucentStatusBar(this, true);
        initViews();
        loadInitial();
        registerScreenReceiver();
        countdownHandler = new CountdownHandler(this);
        // Registered here and unregistered in onDestroy, like the push tag on the next line.
        EventBus.getDefault().register(this);
        AppUtils.addPushTag("lottery");
    }

    /**
     * Any posted ExitEvent reloads the first page with an empty date, which also refreshes
     * todayDate and maxDate.
     */
    @Subscribe
    public void onLogin(EventModels.ExitEvent aEvent) {
        loadSchedule("", "");
    }

    /**
     * Shows the spinner and starts both loads: the last result and the first page of the default
     * day.
     */
    private void loadInitial() {
        refreshLayout.setRefreshing(true);
        fetchLatestResult();
        loadSchedule("", "");
    }

    /**
     * An empty date asks for the default day and takes todayDate and maxDate from the reply. An
     * empty lotteryNumber fetches a first page that replaces the cached list for the returned
     * date, while a non-empty one fetches the page after that number and appends it.
     */
    protected void loadSchedule(final String date, final String lotteryNumber) {
        refreshLayout.setRefreshing(true);
        registerCancelable(buildScheduleRequest(date, lotteryNumber)
                .send(new HttpRequest.ResponseCallback<RespKuaisanList>() {

                    @Override
                    public void onSuccess(RespKuaisanList respBody, boolean fromCache) {
                        if (date.isEmpty()) {
                            // ThisDate and MaxDate are date-times; their date part matches the
                            // plain CurrentDate strings that key scheduleCache.
                            todayDate = respBody.Data.ThisDate.substring(0, 10);
                            maxDate = respBody.Data.MaxDate.substring(0, 10);
                        }
                        // The shown day follows the date the server returned, not the date
                        // requested.
                        currentDate = respBody.Data.CurrentDate;
                        dateText.setText(currentDate);
                        List<RespKuaisanList.ScheduleListBean> scheduleList = respBody.Data.ScheduleList;
                        if (lotteryNumber.isEmpty()) {
                            refreshLayout.setRefreshing(false);
                            scheduleCache.put(currentDate, scheduleList);
                            scheduleAdapter.setItems(scheduleList);
                        } else {
                            scheduleAdapter.setLoading(false);
                            refreshLayout.setRefreshing(false);
                            if (scheduleList.size() != 0) {
                                // Appending needs the first page of currentDate already cached;
                                // loadMore asks for a next page only when that list is non-empty.
                                // An empty page means nothing follows, so the footer switches to
                                // its no-more state.
                                scheduleCache.get(currentDate).addAll(scheduleList);
                                scheduleAdapter.notifyDataSetChanged();
                            } else {
                                scheduleAdapter.showNoMore();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Clears both spinners; no retry is scheduled for the schedule.
                        refreshLayout.setRefreshing(false);
                        scheduleAdapter.setLoading(false);
                    }
                }), 2);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    /**
     * Only SCREEN_OFF is registered; dropping every handler message stops both the tick chain and
     * any queued retry until onStart reloads.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_OFF:
                    screenOff = true;
                    countdownHandler.removeCallbacksAndMessages(null);
                    break;
            }
        }
    };

    /**
     * Runs once per second via message 2. Below zero the header count is held at 0 and a fetch
     * starts unless a retry is pending. Row counters in every cached date are decremented, but
     * only when the current date has a cached list; they can go negative, and bindItemViewHolder
     * clamps them and marks the row closed.
     */
    private void onCountdownTick() {
        countdownSeconds--;
        if (countdownSeconds < 0) {
            countdownSeconds = 0;
            if (!pendingRefresh) {
                fetchLatestResult();
            }
        }
        showCountdown(countdownSeconds);
        if (scheduleCache.get(currentDate) != null) {
            for (List<RespKuaisanList.ScheduleListBean> list : scheduleCache.values()) {
                for (RespKuaisanList.ScheduleListBean bean : list) {
                    bean.BetSealCountdownSeconds--;
                }
            }
            scheduleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * If the returned draw number equals lastPreNumber and the screen was not turned off, the draw
     * is not out yet: message 1 is queued for 10 s and nothing else changes. Otherwise the header
     * is bound, today's list is pruned or reloaded, and the one-second tick restarts.
     */
    protected void fetchLatestResult() {
        registerCancelable(buildResultRequest()
                .send(new HttpRequest.ResponseCallback<RespKuaisan>() {
                    @Override
                    public void onSuccess(RespKuaisan respBody, boolean fromCache) {
                        String preLotteryNumber = respBody.Data.PreInfo.PreLotteryNumber;
                        // The tick was stopped at screen-off, so here the result is applied even
                        // with an unchanged number, to restart it.
                        if (screenOff) {
                            screenOff = false;
                        } else if (lastPreNumber.equals(preLotteryNumber)) {
                            pendingRefresh = true;
                            countdownHandler.sendEmptyMessageDelayed(1, 10000L);
                            return;
                        }
                        pendingRefresh = false;
                        // A new draw ends any pending retry.
                        countdownHandler.removeMessages(1);
                        bindResult(respBody);
                        showPreResult(respBody);
                        lastPreNumber = preLotteryNumber;
                        List<RespKuaisanList.ScheduleListBean> list = scheduleCache.get(todayDate);
                        if (!AppUtils.isListEmpty(list)) {
                            Iterator<RespKuaisanList.ScheduleListBean> iter = list.iterator();
                            //若已开奖，则移除对应期号及之前所有期
                            while (iter.hasNext()) {
                                // Rows are taken as ordered by draw number: leading rows up to and
                                // including the drawn one are removed, and the loop stops at the
                                // first later row. Example: rows 101, 102, 103 with drawn number
                                // 102 leave only 103. The comparison is lexicographic, so it
                                // follows numeric order only for numbers of equal length.
                                if (iter.next().LotteryNumber.compareTo(respBody.Data.PreInfo.PreLotteryNumber) <= 0) {
                                    iter.remove();
                                } else {
                                    break;
                                }
                            }
                            if (todayDate.equals(currentDate)) {
                                // The list is only adjusted while today is displayed; with fewer
                                // than six rows left, today's first page is fetched again.
                                if (list.size() < 6) {
                                    loadSchedule("", "");
                                } else {
                                    scheduleAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // No cached rows for today, so the first page is loaded.
                            loadSchedule("", "");
                        }
                        // Removing before sending keeps a single tick chain, since this runs on
                        // every new draw.
                        countdownHandler.removeMessages(2);
                        countdownHandler.sendEmptyMessageDelayed(2, 1000);
                        EventBus.getDefault().post(new EventModels.CloseEvent());
                        DataRepository.refreshAccountSummary();
                    }

                    @Override
                    public void onError(Throwable error) {
                        refreshLayout.setRefreshing(false);
                        // Message 1 fetches again only while pendingRefresh is true, so it is set
                        // here to let this retry act.
                        pendingRefresh = true;
                        countdownHandler.sendEmptyMessageDelayed(1, 10000L);
                    }
                }), 1);
    }

    /**
     * Fills the header labels from the previous draw and resets countdownSeconds, which the tick
     * then counts down.
     */
    protected void bindResult(RespKuaisan respKuaisan) {
        RespKuaisan.PreInfoBean preInfoBean = respKuaisan.Data.PreInfo;
        weekNumText.setText(preInfoBean.PreShowNumber);
        //上期结果-大小
        bigSmallText.setText(bigSmallLabel(respKuaisan));
        //上期结果-单双
        oddEvenText.setText(oddEvenLabel(respKuaisan));
        //下期倒计时
        countdownSeconds = respKuaisan.Data.NextCountdownSeconds;
        showCountdown(respKuaisan.Data.NextCountdownSeconds);
    }

    private String bigSmallLabel(RespKuaisan respKuaisan) {
        // Any value other than "small" (case ignored), null included, gives the big label.
        return "small".equalsIgnoreCase(respKuaisan.Data.PreInfo.BigOrSmall) ? "小" : "大";
    }

    private String oddEvenLabel(RespKuaisan respKuaisan) {
        // Any value other than "single" (case ignored), null included, gives the double label.
        return "single".equalsIgnoreCase(respKuaisan.Data.PreInfo.SingleOrDouble) ? "单" : "双";
    }

    /**
     * Looks up the header views and routes their clicks to onSafeClick through this activity.
     * Pull-to-refresh reloads the first page of currentDate, and endless scrolling asks for the
     * page after the last cached row of currentDate.
     */
    private void initViews() {
        historyButton = (ImageView) findViewById(R.id.ivHistory);
        weekNumText = (TextView) findViewById(R.id.tvWeekNum);
        trendButton = (ImageView) findViewById(R.id.ivTrend);
        bigSmallText = (TextView) findViewById(R.id.tvDx);
        oddEvenText = (TextView) findViewById(R.id.tvDs);
        hourText = (TextView) findViewById(R.id.tvHour);
        minuteText = (TextView) findViewById(R.id.tvMinute);
        secondText = (TextView) findViewById(R.id.tvSecond);
        previousButton = (TextView) findViewById(R.id.tvPrevious);
        dateText = (TextView) findViewById(R.id.tvDate);
        todayButton = (ImageView) findViewById(R.id.ivToday);
        nextButton = (TextView) findViewById(R.id.tvNext);
        nextArrow = (ImageView) findViewById(R.id.ivNext);
        previousArrow = (ImageView) findViewById(R.id.ivPrevious);
        countDownText = (TextView) findViewById(R.id.tvCountDown);
        container = (ViewGroup) findViewById(R.id.container);

        ((TextView) findViewById(R.id.tvBarTitle)).setText(getGameTitle());

        findViewById(R.id._ivBack).setOnClickListener(this);
        findViewById(R.id.ivRecord).setOnClickListener(this);
        nextButton.setOnClickListener(this);
        todayButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        trendButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(() -> loadSchedule(currentDate, ""));
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(DensityUtil.dpToPx(6f)));
        loadMoreListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void loadMore() {
                List<RespKuaisanList.ScheduleListBean> list = scheduleCache.get(currentDate);
                // Skipping when the current day has no cached rows keeps loadSchedule's append
                // branch from reading a missing list.
                if (list != null && !list.isEmpty()) {
                    scheduleAdapter.setLoading(true);
                    loadSchedule(currentDate, list.get(list.size() - 1).LotteryNumber);
                }
            }
        };
        scheduleAdapter = new ScheduleAdapter();
        scheduleAdapter.createFooter(this, recyclerView);
        scheduleAdapter.setLoadMoreListener(recyclerView, loadMoreListener);
        recyclerView.setAdapter(scheduleAdapter);
        // The subclass builds its result view here, centered in container; this runs inside
        // onCreate, before any result is shown.
        addResultView();
    }

    private void addResultView() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        View resultView = createResultView(container);
        container.addView(resultView, layoutParams);
    }

    /**
     * Example: 3725 s gives hour 1, remainder 125, minute 2 and second 5, shown as 01:02:05 after
     * padTwoDigits. At zero or below, the loading text is shown instead, with one to three dots.
     */
    private void showCountdown(int seconds) {
        if (seconds > 0) {
            int hour = seconds / 3600;
            int remainder = seconds - hour * 3600;
            int minute = remainder / 60;
            int second = seconds - hour * 3600 - minute * 60;
            countDownText.setText("距下期开奖结束    " + StringUtils.padTwoDigits(hour) + ":" +
                    StringUtils.padTwoDigits(minute) + ":" + StringUtils.padTwoDigits(second));
        } else {
            countDownText.setText("下期" + loadingTexts[(loadingDotIndex++) % 3]);
        }
    }

    @Override
    protected void onStart() {
        // screenOff is still true here after a screen-off, so the result fetch in loadInitial
        // skips the unchanged-number check and restarts the tick.
        if (screenOff) {
            loadInitial();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing countdownHandler drops any queued tick or retry; the receiver, EventBus and push
        // tag registered in onCreate are released too.
        countdownHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(screenReceiver);
        EventBus.getDefault().unregister(this);
        AppUtils.removePushTag("lottery");
    }

    @Override
    protected void onSafeClick(View v) {
        switch (v.getId()) {
            case R.id._ivBack:
                finish();
                break;
            case R.id.ivHistory:
                openHistory();
                break;
            case R.id.ivRecord:
                // Bet records receive the subclass game code under "code", the same key used for
                // row taps.
                startActivity(new Intent(this, BetRecordActivity.class)
                        .putExtra("code", getGameCode()));
                break;
            case R.id.ivTrend:
                openTrend();
                break;
            case R.id.tvPrevious:
                goToPreviousDay();
                break;
            case R.id.ivToday:
                goToToday();
                break;
            case R.id.tvNext:
                goToNextDay();
                break;
        }
    }

    /**
     * Acts only when another day is shown; a cached today is shown at once, otherwise it is
     * loaded.
     */
    private void goToToday() {
        if (!currentDate.equals(todayDate)) {
            currentDate = todayDate;
            dateText.setText(currentDate);
            showDay(currentDate);
            updateDayButtons();
        }
    }

    /**
     * Parses and formats the date strings that key scheduleCache, so its output must match the
     * server's CurrentDate strings for cache hits.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyy-MM-dd");

    /**
     * Steps forward only while currentDate is before maxDate; setDate rolls over month ends. On a
     * parse failure the exception is caught and the day stays unchanged. The label is set by
     * showDay on a cache hit, otherwise by the load response.
     */
    private void goToNextDay() {
        try {
            Date current = dateFormat.parse(currentDate);
            if (current.before(dateFormat.parse(maxDate))) {
                current.setDate(current.getDate() + 1);
                currentDate = dateFormat.format(current);
                updateDayButtons();
                showDay(currentDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps back only while currentDate is after todayDate, so today is the earliest reachable
     * day.
     */
    private void goToPreviousDay() {
        try {
            Date current = dateFormat.parse(currentDate);
            if (current.after(dateFormat.parse(todayDate))) {
                current.setDate(current.getDate() - 1);
                currentDate = dateFormat.format(current);
                updateDayButtons();
                showDay(currentDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets both buttons to the normal look, then dims next at maxDate or, failing that, previous
     * at todayDate; when both dates are equal only next is dimmed.
     */
    private void updateDayButtons() {
        previousButton.setTextColor(getResources().getColor(R.color.app_text));
        nextButton.setTextColor(getResources().getColor(R.color.app_text));
        previousArrow.setImageResource(R.mipmap.ic_ks_left_dark);
        nextArrow.setImageResource(R.mipmap.ic_ks_right_dark);
        if (currentDate.equals(maxDate)) {
            nextButton.setTextColor(getResources().getColor(R.color.app_text2));
            nextArrow.setImageResource(R.mipmap.ic_ks_right_light);
        } else if (currentDate.equals(todayDate)) {
            previousButton.setTextColor(getResources().getColor(R.color.app_text2));
            previousArrow.setImageResource(R.mipmap.ic_ks_left_light);
        }
    }

    /**
     * A cache miss loads the first page for that day, and its response sets the label and fills
     * the cache.
     */
    private void showDay(String day) {
        if (scheduleCache.get(day) == null) {
            loadSchedule(day, "");
        } else {
            dateText.setText(day);
            scheduleAdapter.setItems(scheduleCache.get(day));
        }
    }

    protected abstract View createResultView(ViewGroup aContainer);

    /**
     * lotteryNumber is empty for a first page, or the last cached draw number of that date for the
     * next page.
     */
    protected abstract HttpRequest buildScheduleRequest(String date, String lotteryNumber);

    protected abstract void showPreResult(RespKuaisan respKuaisan);

    protected abstract String getGameTitle();

    protected abstract String getGameCode();

    protected abstract HttpRequest buildResultRequest();

    protected abstract void openTrend();

    protected abstract void openHistory();

    /**
     * Fields are filled once in inflateViewHolder and reused when the row is recycled.
     */
    private class ScheduleViewHolder extends RecyclerView.ViewHolder {

        TextView numberText;
        View partInLayout;
        TextView partInCountText;
        ImageView closedIcon;
        TextView countDownText;
        TextView openTimeText;
        TextView openSumText;
        TextView bettingSumText;
        TextView dealSumText;
        LinearLayout countDownLayout;
        public HeadImageLayout headLayout;

        public ScheduleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Binds rows straight from the cached beans and writes a closed status back into a bean when
     * its countdown has run out.
     */
    private class ScheduleAdapter extends BaseRecyclerAdapter<RespKuaisanList.ScheduleListBean> {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public ScheduleViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_kuaisan, parent, false);
            ScheduleViewHolder holder = new ScheduleViewHolder(view);
            holder.numberText = (TextView) view.findViewById(R.id.tvWeekNum);
            holder.partInLayout = view.findViewById(R.id.llPartIn);
            holder.partInCountText = (TextView) view.findViewById(R.id.tvPartInNum);
            holder.closedIcon = (ImageView) view.findViewById(R.id.ivClosed);
            holder.countDownText = (TextView) view.findViewById(R.id.tvCountDown);
            holder.openTimeText = (TextView) view.findViewById(R.id.tvOpenTime);
            holder.openSumText = (TextView) view.findViewById(R.id.tvOpenSum);
            holder.bettingSumText = (TextView) view.findViewById(R.id.tvBettingSum);
            holder.dealSumText = (TextView) view.findViewById(R.id.tvDealSum);
            holder.countDownLayout = (LinearLayout) view.findViewById(R.id.llCountDown);
            holder.headLayout = (HeadImageLayout) view.findViewById(R.id.headLayout);
            return holder;
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, RespKuaisanList.ScheduleListBean data) {
            ScheduleViewHolder h = (ScheduleViewHolder) holder;

            h.numberText.setText(data.ShowNumber);
            h.partInCountText.setText("" + data.Participation);
            h.openSumText.setText(StringUtils.formatThousands((long) data.OpenAmount));
            h.bettingSumText.setText(StringUtils.formatThousands((long) data.WagerAmount));
            h.dealSumText.setText(StringUtils.formatThousands((long) data.DealAmount));

            if (data.Attend) {
                h.partInLayout.setVisibility(View.VISIBLE);
            } else {
                h.partInLayout.setVisibility(View.GONE);
            }
            if (AppUtils.isListEmpty(data.AttendList)) {
                h.headLayout.setVisibility(View.GONE);
            } else {
                if (UserSession.isRoomVisible()) {
                    h.headLayout.setVisibility(View.VISIBLE);
                    h.headLayout.setList(data.AttendList);
                } else {
                    h.headLayout.setVisibility(View.GONE);
                }
            }
            // Chooses the icon image per Statue; values not listed leave the recycled icon as it
            // was. The final visibility is decided by the countdown check below.
            switch (data.Statue) {
                case 0:
                    h.closedIcon.setVisibility(View.GONE);
                    break;
                case 1:
                    h.closedIcon.setVisibility(View.VISIBLE);
                    h.closedIcon.setImageResource(R.mipmap.ks_closed);
                    break;
                case 4:
                case 5:
                    h.closedIcon.setVisibility(View.VISIBLE);
                    h.closedIcon.setImageResource(R.mipmap.ks_refunds);
                    break;
                case 6:
                    h.closedIcon.setVisibility(View.VISIBLE);
                    h.closedIcon.setImageResource(R.mipmap.ks_refunds_succes);
                    break;
            }
            // A sealed row, with its countdown at or below 0, is clamped to 0, saved as Statue 1
            // and shows the icon; an open row hides it, whatever the switch above set.
            if (data.BetSealCountdownSeconds <= 0) {
                data.BetSealCountdownSeconds = 0;
                data.Statue = 1;
                h.countDownLayout.setBackgroundResource(R.drawable.solid_time_bg_gray);
                h.closedIcon.setVisibility(View.VISIBLE);
            } else {
                h.countDownLayout.setBackgroundResource(R.drawable.solid_kuaisan_time_bg);
                h.closedIcon.setVisibility(View.GONE);
            }
            h.countDownText.setText(CommonUtils.formatCountdown(data.BetSealCountdownSeconds));
            // LotteryTime is a date-time ("date" then "T" or a space, then the time); when the date
            // part equals todayDate, only the time is shown with the today prefix.
            String[] r = data.LotteryTime.split("[ T]");
            if (r[0].equals(todayDate)) {
                h.openTimeText.setText("今日" + r[1] + "开奖");
            } else {
                h.openTimeText.setText(data.LotteryTime + "开奖");
            }
            // Status and countdown are read from the bean when the row is tapped, so they reflect
            // the latest ticks.
            h.itemView.setOnClickListener(v -> startActivity(new Intent(GpcActivity.this.activity, QuotationActivity.class)
                    .putExtra("status", data.Statue)
                    .putExtra("weekNum", data.LotteryNumber)
                    .putExtra("time", data.BetSealCountdownSeconds)
                    .putExtra("code", getGameCode())));
        }
    }


    /**
     * Holds the activity weakly so queued messages do not keep it alive; once it is gone, the
     * queue is cleared.
     */
    private static class CountdownHandler extends Handler {

        private WeakReference<GpcActivity> activityRef;

        public CountdownHandler(GpcActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GpcActivity activity = activityRef.get();
            if (activity == null) {
                removeCallbacksAndMessages(null);
                return;
            }
            switch (msg.what) {
                case 1:
                    // Retry for an unchanged draw number; ignored once a newer draw has cleared
                    // pendingRefresh.
                    if (activity.pendingRefresh) {
                        activity.fetchLatestResult();
                    }
                    break;
                case 2:
                    // The next tick is delayed 1000 ms minus the time measured around
                    // onCountdownTick with SystemClock.uptimeMillis.
                    long time = SystemClock.uptimeMillis();
                    activity.onCountdownTick();
                    sendEmptyMessageDelayed(2, 1000 - (int) (SystemClock.uptimeMillis() - time));
                    break;
            }
        }
    }
}
