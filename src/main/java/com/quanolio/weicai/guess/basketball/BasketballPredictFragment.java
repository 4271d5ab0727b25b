/*
 * Adds basketball standings to the prediction screen inherited from FootballPredictionFragment.
 * onViewCreated inflates a standings block and puts it at the top of the fragment's root
 * LinearLayout. loadHistory requests the match history, using the match code and week number from
 * the host activity's intent. A successful reply is kept in rankingData, fills the home and guest
 * standings rows, and is handed to the inherited history views. Clicks on the detail links open
 * ranking or history activities, but only after that data has arrived. Team ids and names come
 * from the host, which must be a BallDetailActivity.
 */
package com.quanolio.weicai.guess.basketball;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.guess.BallDetailActivity;
import com.quanolio.weicai.guess.football.FootballPredictionFragment;
import com.quanolio.weicai.model.RespBasketRanking;

import java.util.List;

public class BasketballPredictFragment extends FootballPredictionFragment {

    /**
     * Holds the Data of the last successful history response. It stays null until loadHistory
     * succeeds, and onSafeClick ignores every detail click while it is null.
     */
    private RespBasketRanking.Bean rankingData;
    private TextView tvRankingDetail;
    /**
     * Views ending in 1 or named tvHome* belong to the home row and are filled by showHomeRanking.
     * Views ending in 2 or named tvGuest* belong to the guest row and are filled by
     * showGuestRanking. All of them are bound in onViewCreated.
     */
    private TextView tvHomeTeam;
    private TextView tvHomeRanking;
    private TextView tvHomeWin;
    private TextView tvHomeLose;
    private TextView tvHomeOrGuest1;
    private TextView tvHomeOrGuestTip1;
    private TextView tvEastOrWest1;
    private TextView tvEastOrWestTip1;
    private TextView tvHomeTen;
    private TextView tvHomeContinueWin;
    private TextView tvGuestTeam;
    private TextView tvGuestRanking;
    private TextView tvGuestWin;
    private TextView tvGuestLose;
    private TextView tvGuestContinueWin;
    private TextView tvGuestTen;
    private TextView tvEastOrWest2;
    private TextView tvHomeOrGuest2;
    private TextView tvHomeOrGuestTip2;
    private TextView tvEastOrWestTip2;

    /**
     * The arguments bundle stays empty, because the match code, week number and team names are
     * read from the host activity rather than from fragment arguments.
     */
    public static BasketballPredictFragment newInstance() {
        Bundle args = new Bundle();
        BasketballPredictFragment fragment = new BasketballPredictFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Overrides a FootballPredictionFragment hook; this fragment answers false to both hooks.
     */
    @Override
    protected boolean isFootballLayout() {
        return false;
    }

    @Override
    protected boolean showsDraw() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the fragment's root view to be a LinearLayout; any other root type
        // throws ClassCastException here.
        LinearLayout llRoot = (LinearLayout) view;
        // attachToRoot is false so llRoot only supplies the layout params. The view is added by
        // hand at index 0 further down.
        View predictionLayout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_basketball_predict, llRoot, false);

        tvRankingDetail = (TextView) predictionLayout.findViewById(R.id.tvRankingDetail);

        tvHomeTeam = (TextView) predictionLayout.findViewById(R.id.tvHomeTeam);
        tvHomeRanking = (TextView) predictionLayout.findViewById(R.id.tvHomeRanking);
        tvHomeWin = (TextView) predictionLayout.findViewById(R.id.tvHomeWin);
        tvHomeLose = (TextView) predictionLayout.findViewById(R.id.tvHomeLose);
        tvHomeOrGuest1 = (TextView) predictionLayout.findViewById(R.id.tvHomeOrGuest1);
        tvHomeOrGuestTip1 = (TextView) predictionLayout.findViewById(R.id.tvHomeOrGuestTip1);
        tvHomeOrGuestTip2 = (TextView) predictionLayout.findViewById(R.id.tvHomeOrGuestTip2);
        tvEastOrWest1 = (TextView) predictionLayout.findViewById(R.id.tvEastOrWest1);
        tvEastOrWestTip1 = (TextView) predictionLayout.findViewById(R.id.tvEastOrWestTip1);
        tvEastOrWestTip2 = (TextView) predictionLayout.findViewById(R.id.tvEastOrWestTip2);
        tvHomeTen = (TextView) predictionLayout.findViewById(R.id.tvHomeTen);
        tvHomeContinueWin = (TextView) predictionLayout.findViewById(R.id.tvHomeContinueWin);

        tvGuestTeam = (TextView) predictionLayout.findViewById(R.id.tvGuestTeam);
        tvGuestRanking = (TextView) predictionLayout.findViewById(R.id.tvGuestRanking);
        tvGuestWin = (TextView) predictionLayout.findViewById(R.id.tvGuestWin);
        tvGuestLose = (TextView) predictionLayout.findViewById(R.id.tvGuestLose);
        tvHomeOrGuest2 = (TextView) predictionLayout.findViewById(R.id.tvHomeOrGuest2);
        tvEastOrWest2 = (TextView) predictionLayout.findViewById(R.id.tvEastOrWest2);
        tvGuestTen = (TextView) predictionLayout.findViewById(R.id.tvGuestTen);
        tvGuestContinueWin = (TextView) predictionLayout.findViewById(R.id.tvGuestContinueWin);

        // The fragment itself is the click listener, so taps on tvRankingDetail arrive in
        // onSafeClick through the inherited click handling.
        tvRankingDetail.setOnClickListener(this);

        // Index 0 places the basketball standings block above everything the root already holds
        // after super.onViewCreated.
        llRoot.addView(predictionLayout, 0);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both names come from the host's getGameInfo(), so the host must be a BallDetailActivity
        // by this point.
        tvHomeTeam.setText(homeTeamName());
        tvGuestTeam.setText(guestTeamName());
    }

    @Override
    protected String homeTeamName() {
        // Casts the host to BallDetailActivity; a fragment attached to any other activity throws
        // ClassCastException here.
        return ((BallDetailActivity) getActivity()).getGameInfo().HometeamName;
    }

    @Override
    protected String guestTeamName() {
        return ((BallDetailActivity) getActivity()).getGameInfo().GuestteamName;
    }

    @Override
    protected void onSafeClick(View v) {
        switch (v.getId()) {
            case R.id.tvRankingDetail:
                // Before the history request succeeds, rankingData is null, so this tap does
                // nothing.
                if (rankingData != null) {
                    Intent intent = new Intent(getActivity(), BasketballRankingActivity.class);
                    intent.putExtra("homeId", homeTeamId());
                    intent.putExtra("guestId", guestTeamId());
                    // The "show" flag tells BasketballRankingActivity whether an "info2" list was
                    // sent. The guest list is attached only when the flag is true, matching the
                    // list choice in showRankings.
                    intent.putExtra("show", rankingData.ShowGuestRankingList);
                    intent.putParcelableArrayListExtra("info", rankingData.HomeRankingList);
                    if (rankingData.ShowGuestRankingList) {
                        intent.putParcelableArrayListExtra("info2", rankingData.GuestRankingList);
                    }
                    startActivity(intent);
                }
                break;
            case R.id.tvVsDetail:
                if (rankingData != null) {
                    // Head-to-head history needs only the home id, since AgainstHistory already
                    // covers both teams.
                    Intent in = new Intent(getActivity(), BasketballHistoryVsActivity.class)
                            .putExtra("homeId", homeTeamId())
                            .putExtra("info", rankingData.AgainstHistory);
                    startActivity(in);
                }
                break;
            case R.id.tvRecentDetail:
                if (rankingData != null) {
                    // Recent form uses the same activity as head-to-head. It is told apart by
                    // carrying both ids and both teams' record lists as "info" and "info2".
                    Intent in = new Intent(getActivity(), BasketballHistoryVsActivity.class)
                            .putExtra("homeId", homeTeamId())
                            .putExtra("guestId", guestTeamId())
                            .putExtra("info", rankingData.HomeRecordHistory)
                            .putExtra("info2", rankingData.GuestRecordHistory);
                    startActivity(in);
                }
                break;
        }
    }

    @Override
    protected void loadHistory() {
        // The history is fetched through request task 1 with the match code and lottery week taken
        // from the host intent. On error, the views and rankingData are left exactly as they were.
        getTask(1).setUrl("Game/GetBasketballMatchHistory")
                .addParam("code", getMatchCode())
                .addParam("lotteryNumber", getWeekNum())
                .send(new HttpRequest.ResponseCallback<RespBasketRanking>() {
                    @Override
                    public void onSuccess(RespBasketRanking response, boolean fromCache) {
                        // rankingData is stored before any view is filled, so the click handlers
                        // and the rows shown always come from the same response.
                        rankingData = response.Data;
                        showRankings(response);
                        showVsHistory(response.Data.AgainstHistory);
                        showHostHistory(response.Data.HomeRecordHistory);
                        showGuestHistory(response.Data.GuestRecordHistory);
                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                });
    }

    private String getMatchCode() {
        // Reads the match code from the host activity's intent; this is null if that intent has no
        // "code" extra.
        return getActivity().getIntent().getStringExtra("code");
    }

    private String getWeekNum() {
        return getActivity().getIntent().getStringExtra("weekNum");
    }

    /**
     * Both lookups are linear searches by TeamId that stop at the first match. For example, home
     * id 12 found at index 3 calls showHomeRanking with that entry and ends the loop. If no entry
     * matches, that row keeps its previous text.
     */
    protected void showRankings(RespBasketRanking response) {
        int homeTeamId = homeTeamId();
        for (int i = 0; i < response.Data.HomeRankingList.size(); i++) {
            RespBasketRanking.RankingBean bean = response.Data.HomeRankingList.get(i);
            if (bean.TeamId == homeTeamId) {
                showHomeRanking(bean);
                break;
            }
        }
        int guestTeamId = guestTeamId();
        // The guest team is looked up in its own list only when the server provides one
        List<RespBasketRanking.RankingBean> list;
        if (response.Data.ShowGuestRankingList) {
            list = response.Data.GuestRankingList;
        } else {
            // In the fallback both teams are searched in the same home list, so the guest must
            // appear in it for its row to be filled.
            list = response.Data.HomeRankingList;
        }
        for (int i = 0; i < list.size(); i++) {
            RespBasketRanking.RankingBean bean = list.get(i);
            if (bean.TeamId == guestTeamId) {
                showGuestRanking(bean);
                break;
            }
        }
    }

    /**
     * The sign of ContinueWinCount encodes the streak: zero or positive means a winning streak
     * ("连胜") and negative means a losing streak ("连败"). For example, -3 shows "3连败", while 0 shows
     * "0连胜".
     */
    private void showHomeRanking(RespBasketRanking.RankingBean bean) {
        if (bean.ContinueWinCount >= 0) {
            tvHomeContinueWin.setText(bean.ContinueWinCount + "连胜");
        } else {
            tvHomeContinueWin.setText(-bean.ContinueWinCount + "连败");
        }

        tvHomeLose.setText("" + bean.LoseCount);
        tvHomeWin.setText("" + bean.WinCount);
        tvHomeRanking.setText("" + bean.Ranking);

        // The label names the conference the team does not belong to: LocationId 1 gives "对西部" and
        // any other value gives "对东部". The loop below fills in the record against that conference.
        if (bean.LocationId == 1) {
            tvEastOrWestTip1.setText("对西部");
        } else {
            tvEastOrWestTip1.setText("对东部");
        }
        // The last entry with IsMyLocation false wins. For example, the list [own 20-10, other
        // 15-5] shows "15-5". If every entry is the team's own conference, tvEastOrWest1 keeps its
        // old text.
        for (int i = 0; i < bean.LocationScoreList.size(); i++) {
            RespBasketRanking.LocationScore score = bean.LocationScoreList.get(i);
            if (!score.IsMyLocation) {
                tvEastOrWest1.setText(score.LocationWinCount + "-" + score.LocationLoseCount);
            }
        }
        // The home row shows the team's home-court record as wins-losses; the guest row uses its
        // away record instead.
        tvHomeOrGuest1.setText(bean.HomeWinCount + "-" + bean.HomeLoseCount);
        tvHomeTen.setText(bean.Near10WinCount + "-" + bean.Near10LoseCount);
    }

    /**
     * Mirrors showHomeRanking for the guest row. The one difference is that tvHomeOrGuest2 shows
     * GuestWinCount-GuestLoseCount rather than the home-court record.
     */
    private void showGuestRanking(RespBasketRanking.RankingBean bean) {
        if (bean.ContinueWinCount >= 0) {
            tvGuestContinueWin.setText(bean.ContinueWinCount + "连胜");
        } else {
            tvGuestContinueWin.setText(-bean.ContinueWinCount + "连败");
        }
        tvGuestLose.setText("" + bean.LoseCount);
        tvGuestWin.setText("" + bean.WinCount);
        tvGuestRanking.setText("" + bean.Ranking);
        if (bean.LocationId == 1) {
            tvEastOrWestTip2.setText("对西部");
        } else {
            tvEastOrWestTip2.setText("对东部");
        }
        for (int i = 0; i < bean.LocationScoreList.size(); i++) {
            RespBasketRanking.LocationScore score = bean.LocationScoreList.get(i);
            if (!score.IsMyLocation) {
                tvEastOrWest2.setText(score.LocationWinCount + "-" + score.LocationLoseCount);
            }
        }
        tvHomeOrGuest2.setText(bean.GuestWinCount + "-" + bean.GuestLoseCount);
        tvGuestTen.setText(bean.Near10WinCount + "-" + bean.Near10LoseCount);
    }
}
