/*
 * Shows a paged, pull-to-refresh list of matches for the game code in the launching intent, each
 * with a live countdown to when betting is sealed. loadSchedule either replaces gameList with the
 * first page or appends a later page. The endless-scroll listener pages on from the last game, and
 * swipe-refresh, EventBus events and onCreate all reload from scratch. CountdownHandler decrements
 * every game's BetSealCountdownSeconds once a second and rebinds the list. Binding then clamps
 * expired games to zero and marks unrefunded ones closed. isFootball, getApiPath,
 * getDetailActivity, getDisplayNumber and setupBanner are the overridable hooks that choose layouts, the endpoint,
 * the detail screen and the banner.
 */
package com.quanolio.weicai.guess.football;

import android.content.Intent;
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
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivity;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.common.DividerDecoration;
import com.quanolio.weicai.common.EndlessScrollListener;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.guess.kuaisan.BetRecordActivity;
import com.quanolio.weicai.model.BallGameInfo;
import com.quanolio.weicai.model.RespFootballList;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.widget.HeadImageLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FootballActivity extends BaseActivity {

    private TextView titleText;
    private ImageView recordIcon;
    private ImageView historyIcon;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GameListAdapter adapter;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * gameList is shared by the paging listener, the first-page replace, the page append and
     * CountdownHandler's ticks. All of these only run on callbacks and handler messages.
     */
    private List<BallGameInfo> gameList = new ArrayList<>();
    /**
     * Only one tick chain should run at a time; the first-page success handler removes any pending
     * tick before starting a new one.
     */
    private CountdownHandler countdownHandler;
    private View infoLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_football);
        qiu.niorgai.StatusBarCompat.translucentStatusBar(this, true);
        initViews();
        // The spinner is turned on by hand because this first load is not started by a swipe. It
        // is cleared in either onSuccess or onError.
        refreshLayout.setRefreshing(true);
        // Empty strings select the first page.
        loadSchedule("", "");
        countdownHandler = new CountdownHandler(this);
        // This registration is paired with the unregister in onDestroy. Both subscribed events
        // simply reload the first page.
        EventBus.getDefault().register(this);
        // The push tag chosen by isFootball here is removed again in onDestroy.
        if (isFootball()) {
            AppUtils.addPushTag("football");
        } else {
            AppUtils.addPushTag("basketball");
        }
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tvBarTitle);
        recordIcon = (ImageView) findViewById(R.id.ivRecord);
        historyIcon = (ImageView) findViewById(R.id.ivHistory);

        infoLayout = findViewById(R.id.llInfo);
        // The info strip is shown only in the football variant.
        if (isFootball()) {
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            infoLayout.setVisibility(View.GONE);
        }

        findViewById(R.id.llRace).setOnClickListener(this);
        findViewById(R.id.llScore).setOnClickListener(this);
        TextView raceNameText = (TextView) findViewById(R.id.tvRaceName);
        TextView raceTypeText = (TextView) findViewById(R.id.tvRaceType);
        raceNameText.setText(CommonUtils.getGameName(getCode()) + "赛程");
        // Code "ogb" gets the cup standings label ("杯赛积分排行") and opens OGRaceScoreActivity from
        // llScore. Every other code gets the league label and opens RaceScoreActivity.
        if ("ogb".equals(getCode())) {
            raceTypeText.setText("杯赛积分排行");
        } else {
            raceTypeText.setText("联赛积分排行");
        }

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        setupBanner((ConvenientBanner) findViewById(R.id.banner));
        titleText.setText(CommonUtils.getGameName(getCode()));
        findViewById(R.id._ivBack).setOnClickListener(this);
        recordIcon.setOnClickListener(this);
        historyIcon.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(DensityUtil.dp2px(6.0F)));
        // Pull-to-refresh always reloads the first page; the spinner is cleared in the callback.
        refreshLayout.setOnRefreshListener(() -> loadSchedule("", ""));
        EndlessScrollListener endlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void loadMore() {
                // With an empty list, either the first load has not finished or it returned
                // nothing, so no page request is made. The footer loading state set here is
                // cleared in onSuccess or onError.
                if (!gameList.isEmpty()) {
                    adapter.setLoading(true);
                    // Page on from the last loaded game
                    BallGameInfo lastGame = gameList.get(gameList.size() - 1);
                    loadSchedule(lastGame.LotteryNumber, lastGame.StartTime);
                }
            }
        };
        adapter = new GameListAdapter();
        adapter.createFooter(this, recyclerView);
        adapter.setLoadMoreListener(recyclerView, endlessScrollListener);
        recyclerView.setAdapter(adapter);
    }

    protected void setupBanner(ConvenientBanner banner) {
        CommonUtils.loadBanner(banner, "football", getBannerKey());
    }

    private String getBannerKey() {
        // Code "ogb" gives "FOOTBALL_OGB_TOP_BANNER". A missing "code" extra makes toUpperCase
        // throw NullPointerException.
        return "FOOTBALL_" + getCode().toUpperCase() + "_TOP_BANNER";
    }

    @Subscribe
    public void onEvent(EventModels.IntValueEvent event) {
        loadSchedule("", "");
    }

    protected String getCode() {
        return getIntent().getStringExtra("code");
    }

    @Override
    protected void onSafeClick(View v) {
        switch (v.getId()) {
            case R.id._ivBack:
                finish();
                break;
            case R.id.ivHistory:
                Intent intent = new Intent(this, FootballHistoryActivity.class);
                intent.putExtra("code", getCode());
                startActivity(intent);
                break;
            case R.id.ivRecord:
                // Theme 1 and the game code are passed to the bet record screen.
                startActivity(new Intent(this, BetRecordActivity.class).putExtra("theme", 1).putExtra("code", getCode()));
                break;
            case R.id.llRace:
                startActivity(new Intent(this, OGRaceActivity.class)
                        .putExtra("id", getCode()));
                break;
            case R.id.llScore:
                if ("ogb".equals(getCode())) {
                    startActivity(new Intent(this, OGRaceScoreActivity.class)
                            .putExtra("id", getCode()));
                } else {
                    startActivity(new Intent(this, RaceScoreActivity.class)
                            .putExtra("id", getCode()));
                }
                break;
        }
    }

    // An empty lastLotteryNumber reloads the first page; otherwise the next page is appended
    private void loadSchedule(String lastLotteryNumber, String lastStartTime) {
        // Pages are 20 games each. A later page is keyed by the last loaded game's LotteryNumber
        // and StartTime, and the room id of the current session is sent with every request.
        getTask(1).setUrl(getApiPath()).addParam("code", getCode())
                .addParam("lastStartTime", lastStartTime).addParam("lastLotteryNumber", lastLotteryNumber).addParam("pagecount", 20)
                .addParam("roomId", UserSession.getRoomId())
                .send(new HttpRequest.ResponseCallback<RespFootballList>() {
                    @Override
                    public void onSuccess(RespFootballList response, boolean fromCache) {
                        // The captured lastLotteryNumber decides between refresh and append, so
                        // callers must pass a non-null string; every call shown here does.
                        if (lastLotteryNumber.isEmpty()) {
                            refreshLayout.setRefreshing(false);
                            // Refresh replaces the list reference itself, so CountdownHandler and
                            // the paging listener work on the new page from then on.
                            gameList = response.Data != null ? response.Data : new ArrayList<>();
                            adapter.setItems(gameList);
                            // Removing the pending tick first stops a second refresh from starting
                            // a parallel chain, which would make the countdowns fall two seconds
                            // per second.
                            countdownHandler.removeMessages(0);
                            countdownHandler.sendEmptyMessageDelayed(0, 1000);
                        } else {
                            adapter.setLoading(false);
                            // An empty or null later page shows the no-more footer and leaves
                            // gameList unchanged.
                            if (response.Data == null || response.Data.size() == 0) {
                                adapter.showNoMore();
                            } else {
                                gameList.addAll(response.Data);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Both indicators are cleared, since the failed request may have been
                        // either a refresh or a page load.
                        refreshLayout.setRefreshing(false);
                        adapter.setLoading(false);
                    }
                });
    }

    /**
     * Returns the endpoint path that loadSchedule passes to setUrl, and is overridable like the
     * other hooks.
     */
    protected String getApiPath() {
        return "Game/GetFootballScheduleList";
    }

    @Subscribe
    public void onLogin(EventModels.ExitEvent login) {
        loadSchedule("", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countdownHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        // Removes the same tag onCreate added, chosen by the same isFootball test.
        if (isFootball()) {
            AppUtils.removePushTag("football");
        } else {
            AppUtils.removePushTag("basketball");
        }
    }

    /**
     * Returns true here. This value picks the item layout, the info strip visibility and the push
     * tag.
     */
    protected boolean isFootball() {
        return true;
    }

    private class GameListAdapter extends BaseRecyclerAdapter<BallGameInfo> {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Each row's layout is chosen by isFootball, while the same ItemViewHolder ids are
            // looked up in either layout.
            if (isFootball()) {
                view = LayoutInflater.from(FootballActivity.this.activity).inflate(R.layout.item_football, parent, false);
            } else {
                view = LayoutInflater.from(FootballActivity.this.activity).inflate(R.layout.item_basketball, parent, false);
            }
            ItemViewHolder holder = new ItemViewHolder(view);
            holder.countDownLayout = view.findViewById(R.id.llCountDown);
            holder.numberText = (TextView) view.findViewById(R.id.tvNumber);
            holder.countDownText = (TextView) view.findViewById(R.id.tvCountDown);
            holder.partInLayout = view.findViewById(R.id.llPartIn);
            holder.closedIcon = (ImageView) view.findViewById(R.id.ivClosed);
            holder.hotIcon = (ImageView) view.findViewById(R.id.ivHot);
            holder.homeFlag = (ImageView) view.findViewById(R.id.ivHomeTeam);
            holder.homeTeamText = (TextView) view.findViewById(R.id.tvHomeTeam);
            holder.resultText = (TextView) view.findViewById(R.id.tvResult);
            holder.guestTeamText = (TextView) view.findViewById(R.id.tvVisitingTeam);
            holder.guestFlag = (ImageView) view.findViewById(R.id.ivVisitingTeam);
            holder.openSumText = (TextView) view.findViewById(R.id.tvOpenSum);
            holder.bettingSumText = (TextView) view.findViewById(R.id.tvBettingSum);
            holder.dealSumText = (TextView) view.findViewById(R.id.tvDealSum);
            holder.personText = (TextView) view.findViewById(R.id.tvPerson);
            holder.openTimeText = (TextView) view.findViewById(R.id.tvOpenTime);
            holder.headImages = (HeadImageLayout) view.findViewById(R.id.headLayout);
            return holder;
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, BallGameInfo info) {
            ItemViewHolder vh = (ItemViewHolder) holder;
            vh.homeTeamText.setText(CommonUtils.truncateName(info.HometeamName));
            vh.guestTeamText.setText(CommonUtils.truncateName(info.GuestteamName));
            vh.numberText.setText(getDisplayNumber(info));
            vh.personText.setText(info.Participation + "");
            Glide.with(FootballActivity.this.activity).load(info.HomeFlagUrl).into(vh.homeFlag);
            Glide.with(FootballActivity.this.activity).load(info.GuestFlagUrl).into(vh.guestFlag);
            // The amounts are cast to long before formatting, so any fractional part is dropped;
            // for example, 1234.9 is formatted as 1234.
            vh.openSumText.setText(StringUtils.formatThousands((long) info.OpenAmount));
            vh.bettingSumText.setText(StringUtils.formatThousands((long) info.WagerAmount));
            vh.dealSumText.setText(StringUtils.formatThousands((long) info.DealAmount));
            vh.openTimeText.setText(info.StartTime + " 开赛");

            // Avatars appear only when the game has attendees and UserSession.isRoomVisible() is
            // true; otherwise the row hides them.
            if (!AppUtils.isListEmpty(info.AttendList)) {
                if (UserSession.isRoomVisible()) {
                    vh.headImages.setVisibility(View.VISIBLE);
                    vh.headImages.setList(info.AttendList);
                } else {
                    vh.headImages.setVisibility(View.GONE);
                }
            } else {
                vh.headImages.setVisibility(View.GONE);
            }

            if (info.IsHot) {
                vh.hotIcon.setVisibility(View.VISIBLE);
            } else {
                vh.hotIcon.setVisibility(View.GONE);
            }

            if (info.Attend) {
                vh.partInLayout.setVisibility(View.VISIBLE);
            } else {
                vh.partInLayout.setVisibility(View.GONE);
            }

            // Status 0 hides the badge, 1 shows the closed image, 4 and 5 show refunds, and 6
            // shows refund success. The visibility set here is then overridden by the countdown
            // check below, so the switch's lasting effect is only which image is shown.
            switch (info.Status) {
                case 0:
                    vh.closedIcon.setVisibility(View.GONE);
                    break;
                case 1:
                    vh.closedIcon.setVisibility(View.VISIBLE);
                    vh.closedIcon.setImageResource(R.mipmap.ks_closed);
                    break;
                case 4:
                case 5:
                    vh.closedIcon.setVisibility(View.VISIBLE);
                    vh.closedIcon.setImageResource(R.mipmap.ks_refunds);
                    break;
                case 6:
                    vh.closedIcon.setVisibility(View.VISIBLE);
                    vh.closedIcon.setImageResource(R.mipmap.ks_refunds_succes);
                    break;
            }
            // Betting is sealed once the countdown runs out
            if (info.BetSealCountdownSeconds <= 0) {
                // The model is clamped to zero and, unless refunded, set to status 1. Later ticks
                // keep decrementing the value, but every bind resets it, so the text never shows a
                // negative time.
                info.BetSealCountdownSeconds = 0;
                if (info.Status < 4 || info.Status > 6) {
                    info.Status = 1;
                }
                vh.countDownLayout.setBackgroundResource(R.drawable.solid_time_bg_gray);
                vh.closedIcon.setVisibility(View.VISIBLE);
            } else {
                vh.countDownLayout.setBackgroundResource(R.drawable.solid_ball_time_bg);
                vh.closedIcon.setVisibility(View.GONE);
            }
            vh.countDownText.setText(CommonUtils.formatCountdown(info.BetSealCountdownSeconds));

            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen receives this game as "info" plus all of this activity's
                    // own extras, including "code".
                    startActivity(new Intent(FootballActivity.this.activity, getDetailActivity())
                            .putExtra("info", info)
                            .putExtras(getIntent()));
                }
            });
        }
    }

    /**
     * Overridable hook for the activity opened when a row is tapped.
     */
    protected Class getDetailActivity() {
        return FootballDetailActivity.class;
    }

    /**
     * Overridable hook for the number text shown on each row.
     */
    protected String getDisplayNumber(BallGameInfo info) {
        return info.ShowNumber;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        View countDownLayout;
        TextView numberText;
        TextView countDownText;
        View partInLayout;
        ImageView closedIcon;
        ImageView hotIcon;
        ImageView homeFlag;
        TextView homeTeamText;
        TextView resultText;
        TextView guestTeamText;
        ImageView guestFlag;
        TextView openSumText;
        TextView bettingSumText;
        TextView dealSumText;
        TextView personText;
        TextView openTimeText;
        HeadImageLayout headImages;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    // Counts every game's seal countdown down once per second
    private static class CountdownHandler extends Handler {

        /**
         * The weak reference keeps pending tick messages from holding a destroyed activity. Once
         * it is cleared, the next tick drops all messages and the chain stops.
         */
        private WeakReference<FootballActivity> activityRef;

        public CountdownHandler(FootballActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) {
                removeCallbacksAndMessages(null);
            } else {
                // The next tick is delayed by 1000 ms minus the time spent here; for example, a 15
                // ms pass schedules the next tick after 985 ms.
                long m = SystemClock.uptimeMillis();
                for (BallGameInfo info : activityRef.get().gameList) {
                    // Every game is decremented, including games already at zero;
                    // bindItemViewHolder clamps them back on the rebind below.
                    info.BetSealCountdownSeconds--;
                }
                activityRef.get().adapter.notifyDataSetChanged();
                sendEmptyMessageDelayed(0, 1000 - (int) (SystemClock.uptimeMillis() - m));
            }
        }
    }
}
