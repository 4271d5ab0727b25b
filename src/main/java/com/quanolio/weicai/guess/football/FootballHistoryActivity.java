/*
 * Shows a list of finished ball games that can be pulled to refresh and scrolled endlessly, and
 * opens a game's detail screen when a row is tapped. loadGames fetches one page of 20 from the
 * server. Empty paging keys request the first page, which replaces the list; the last loaded
 * game's LotteryNumber and EndTime request the next page, which is appended. The protected hooks
 * (API path, football mode, detail activity, special-game check and displayed number) hold the
 * football behaviour. The adapter reads them for every row, so a subclass can override them to
 * reuse the screen for another sport.
 */
package com.quanolio.weicai.guess.football;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitle;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.common.DividerDecoration;
import com.quanolio.weicai.common.EndlessScrollListener;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.model.BallGameInfo;
import com.quanolio.weicai.model.RespFootballList;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.widget.HeadImageLayout;

import java.util.List;

public class FootballHistoryActivity extends BaseActivityWithTitle {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private HistoryAdapter adapter;

    /**
     * Games loaded so far, oldest page first; null until the first page arrives, and handed to the
     * adapter after each load.
     */
    private List<BallGameInfo> games;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_refresh_recycler);
        setTitleBarBackground(R.drawable.xijia_head_bg);
        setBarTitle("已完场");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(DensityUtil.dpToPx(6)));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Empty keys ask for a fresh first page, which replaces everything loaded before.
                loadGames("", "");
            }
        });
        EndlessScrollListener endlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void loadMore() {
                // Nothing is requested until the first page has produced games, because the paging
                // keys come from the last item.
                if (games != null && games.size() != 0) {
                    adapter.setLoading(true);
                    BallGameInfo gameInfo = games.get(games.size() - 1);
                    loadGames(gameInfo.LotteryNumber, gameInfo.EndTime);
                }
            }
        };
        adapter = new HistoryAdapter();
        adapter.createFooter(this, recyclerView);
        adapter.setLoadMoreListener(recyclerView, endlessScrollListener);

        recyclerView.setAdapter(adapter);

        // The spinner is turned on here because this first load is started in code, not by a
        // swipe.
        refreshLayout.setRefreshing(true);
        loadGames("", "");
    }

    /**
     * Requests one page for the code from the launching intent and the current room.
     * lastLotteryNumber also marks the page: an empty value means the first page.
     */
    private void loadGames(final String lastLotteryNumber, String lastEndTime) {
        getTask(1)
                .setUrl(getApiPath())
                .addParam("code", getCode())
                .addParam("lastEndTime", lastEndTime)
                .addParam("roomId", UserSession.getRoomId())
                .addParam("lastLotteryNumber", lastLotteryNumber)
                .addParam("pagecount", 20)
                .send(new HttpRequest.ResponseCallback<RespFootballList>() {
                    @Override
                    public void onSuccess(RespFootballList result, boolean isProguard) {
                        // An empty lastLotteryNumber marks a refresh, so the swipe spinner stops
                        // and the server's list replaces games; otherwise this is a load-more
                        // response.
                        if (lastLotteryNumber.isEmpty()) {
                            refreshLayout.setRefreshing(false);
                            games = result.Data;
                            adapter.setItems(games);
                        } else {
                            adapter.setLoading(false);
                            // An empty or missing next page ends paging by showing the no-more
                            // footer, and games is left unchanged.
                            if (result.Data == null || result.Data.size() == 0) {
                                adapter.showNoMore();
                            } else {
                                games.addAll(result.Data);
                                adapter.setItems(games);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both indicators are reset because the failed request may have been a
                        // refresh or a load-more.
                        refreshLayout.setRefreshing(false);
                        adapter.setLoading(false);
                    }
                });
    }

    /**
     * Server path for the list; overridable so other game types can reuse the paging logic.
     */
    protected String getApiPath() {
        return "Game/GetFootballDataInfo";
    }

    private String getCode() {
        return getIntent().getStringExtra("code");
    }

    /**
     * True picks the football row layout and the home-first score order; false picks the
     * basketball layout and the guest-first order.
     */
    protected boolean isFootballMode() {
        return true;
    }

    protected Class getDetailActivity() {
        return FootballDetailActivity.class;
    }

    /**
     * Returning true shows the extra row with back-to-back and overtime marks; football never
     * shows it.
     */
    protected boolean isSpecialGame(BallGameInfo game) {
        return false;
    }

    protected String getDisplayNumber(BallGameInfo game) {
        return game.ShowNumber;
    }

    /**
     * Binds BallGameInfo rows and reads the activity's overridable hooks for the layout, number
     * text, score order and extra row.
     */
    private class HistoryAdapter extends BaseRecyclerAdapter<BallGameInfo> {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            // Both layouts must contain every id looked up below, because the same holder serves
            // either sport.
            if (isFootballMode()) {
                itemView = LayoutInflater.from(activity).inflate(R.layout.item_football, parent, false);
            } else {
                itemView = LayoutInflater.from(activity).inflate(R.layout.item_basketball, parent, false);
            }
            HistoryViewHolder viewHolder = new HistoryViewHolder(itemView);
            viewHolder.countDownLayout = itemView.findViewById(R.id.llCountDown);
            viewHolder.numberText = (TextView) itemView.findViewById(R.id.tvNumber);
            viewHolder.countDownText = (TextView) itemView.findViewById(R.id.tvCountDown);
            viewHolder.partInText = (TextView) itemView.findViewById(R.id.tvPartIn);
            viewHolder.partInIcon = (ImageView) itemView.findViewById(R.id.ivPartIn);
            viewHolder.closedIcon = (ImageView) itemView.findViewById(R.id.ivClosed);
            viewHolder.homeFlagView = (ImageView) itemView.findViewById(R.id.ivHomeTeam);
            viewHolder.homeTeamText = (TextView) itemView.findViewById(R.id.tvHomeTeam);
            viewHolder.resultText = (TextView) itemView.findViewById(R.id.tvResult);
            viewHolder.visitingTeamText = (TextView) itemView.findViewById(R.id.tvVisitingTeam);
            viewHolder.visitingFlagView = (ImageView) itemView.findViewById(R.id.ivVisitingTeam);
            viewHolder.openSumText = (TextView) itemView.findViewById(R.id.tvOpenSum);
            viewHolder.bettingSumText = (TextView) itemView.findViewById(R.id.tvBettingSum);
            viewHolder.dealSumText = (TextView) itemView.findViewById(R.id.tvDealSum);
            viewHolder.personText = (TextView) itemView.findViewById(R.id.tvPerson);
            viewHolder.openTimeText = (TextView) itemView.findViewById(R.id.tvOpenTime);
            viewHolder.endTimeText = (TextView) itemView.findViewById(R.id.tvEndTime);
            viewHolder.addLayout = itemView.findViewById(R.id.llAdd);
            viewHolder.homeScoreText = (TextView) itemView.findViewById(R.id.tvHome);
            viewHolder.guestScoreText = (TextView) itemView.findViewById(R.id.tvGuest);
            viewHolder.addTimeText = (TextView) itemView.findViewById(R.id.tvAddTime);
            viewHolder.headLayout = (HeadImageLayout) itemView.findViewById(R.id.headLayout);
            return viewHolder;
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, final BallGameInfo gameInfo) {
            HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
            viewHolder.homeTeamText.setText(CommonUtils.truncateName(gameInfo.HometeamName));
            viewHolder.visitingTeamText.setText(CommonUtils.truncateName(gameInfo.GuestteamName));

            viewHolder.numberText.setText(getDisplayNumber(gameInfo));

            viewHolder.personText.setText(gameInfo.Participation + "");
            Glide.with(activity).load(gameInfo.HomeFlagUrl).into(viewHolder.homeFlagView);
            Glide.with(activity).load(gameInfo.GuestFlagUrl).into(viewHolder.visitingFlagView);
            viewHolder.openSumText.setText(StringUtils.formatThousands((long) gameInfo.OpenAmount));
            viewHolder.bettingSumText.setText(StringUtils.formatThousands((long) gameInfo.WagerAmount));
            viewHolder.dealSumText.setText(StringUtils.formatThousands((long) gameInfo.DealAmount));
            viewHolder.openTimeText.setText(gameInfo.StartTime + " 开赛");

            // Football shows home:guest and the other mode shows guest:home. For example,
            // HometeamScore 2 and GuestteamScore 1 give "2 : 1" or "1 : 2".
            if (isFootballMode()) {
                viewHolder.resultText.setText(gameInfo.HometeamScore + " : " + gameInfo.GuestteamScore);
            } else {
                viewHolder.resultText.setText(gameInfo.GuestteamScore + " : " + gameInfo.HometeamScore);
            }

            // Every row here is a finished game, so the end time is always shown with its finished
            // label.
            viewHolder.endTimeText.setVisibility(View.VISIBLE);
            viewHolder.endTimeText.setText(gameInfo.EndTime + " (已结束)");

            // Attend decides whether the participation label shows and which icon is used.
            if (gameInfo.Attend) {
                viewHolder.partInText.setVisibility(View.VISIBLE);
                viewHolder.partInIcon.setImageResource(R.mipmap.ic_part_in);
            } else {
                viewHolder.partInText.setVisibility(View.GONE);
                viewHolder.partInIcon.setImageResource(R.mipmap.ic_un_part_in);
            }

            // Participant avatars appear only when the list is non-empty and the session allows
            // room visibility.
            if (AppUtils.isListEmpty(gameInfo.AttendList)) {
                viewHolder.headLayout.setVisibility(View.GONE);
            } else {
                if (UserSession.isRoomVisible()) {
                    viewHolder.headLayout.setVisibility(View.VISIBLE);
                    viewHolder.headLayout.setList(gameInfo.AttendList);
                } else {
                    viewHolder.headLayout.setVisibility(View.GONE);
                }
            }

            // Each back-to-back or overtime mark is set when its flag is on and cleared otherwise, as
            // rows are recycled; the extra row is hidden for games that are not special.
            if (isSpecialGame(gameInfo)) {
                viewHolder.homeScoreText.setText(gameInfo.HomeSpecial == 1 ? "(背靠背)" : "");
                viewHolder.guestScoreText.setText(gameInfo.GuestSpecial == 1 ? "(背靠背)" : "");
                viewHolder.addTimeText.setText(gameInfo.IsOvertime ? "加时" : "");
                viewHolder.addLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.addLayout.setVisibility(View.GONE);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped game is set to Status 1 before it is passed on, and isFinished
                    // tells the detail screen that the game has ended.
                    gameInfo.Status = 1;
                    // putExtras copies this screen's own extras, such as code, into the detail
                    // intent; any extras keyed info or isFinished would replace the values set
                    // just before.
                    startActivity(new Intent(activity, getDetailActivity())
                            .putExtra("isFinished", true)
                            .putExtra("info", gameInfo)
                            .putExtras(getIntent()));
                }
            });
        }
    }

    /**
     * Keeps every view of a row, looked up once in createItemViewHolder, so binding does no
     * lookups.
     */
    protected class HistoryViewHolder extends RecyclerView.ViewHolder {

        View countDownLayout;
        TextView numberText;
        TextView countDownText;
        TextView partInText;
        ImageView partInIcon;
        ImageView closedIcon;
        ImageView homeFlagView;
        TextView homeTeamText;
        TextView resultText;
        TextView visitingTeamText;
        ImageView visitingFlagView;
        TextView openSumText;
        TextView bettingSumText;
        TextView dealSumText;
        TextView personText;
        TextView openTimeText;
        TextView endTimeText;
        TextView homeScoreText;
        TextView guestScoreText;
        TextView addTimeText;
        View addLayout;
        HeadImageLayout headLayout;

        public HistoryViewHolder(View itemView) {
            super(itemView);
        }
    }
}
