/*
 * Shows a match's history for its two teams in three blocks: the head-to-head record, the home
 * team's recent record and the guest team's recent record. onViewCreated binds the views and calls
 * loadHistory. Its success callback stores the response in history and passes each of the three
 * TeamHistoryInfo parts to a show method, which sets a title, feeds a TrendView and lists up to
 * three matches. Team ids and names are read from the hosting BallDetailActivity's game info, so
 * the fragment must be attached to that activity. Two protected hooks, isFootballLayout and
 * showsDraw, both return true here; a subclass can override them to switch to the basketball
 * layouts and to hide draws.
 */
package com.quanolio.weicai.guess.football;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseFragment;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.guess.BallDetailActivity;
import com.quanolio.weicai.guess.HistoryVsActivity;
import com.quanolio.weicai.model.RespTeamHistory;
import com.quanolio.weicai.model.TeamHistoryInfo;

import java.util.ArrayList;
import java.util.List;

public class FootballPredictionFragment extends BaseFragment {
    private TextView vsTitle;
    private TrendView vsTrend;
    private TextView hostTitle;
    private TrendView hostTrend;
    private TextView guestTitle;
    private TrendView guestTrend;
    private LinearLayout vsContainer;
    private LinearLayout hostContainer;
    private LinearLayout guestContainer;

    /**
     * Response data kept for the two detail links. It stays null until loadHistory succeeds, so a
     * tap before then does nothing.
     */
    private RespTeamHistory.Bean history;

    /**
     * Takes no parameters: the match is read from the host activity, not from the arguments
     * bundle.
     */
    public static FootballPredictionFragment newInstance() {
        Bundle args = new Bundle();
        FootballPredictionFragment fragment = new FootballPredictionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // isFootballLayout picks the layout. Both layouts must provide every id looked up in
        // onViewCreated.
        return isFootballLayout() ? inflater.inflate(R.layout.fragment_prediction, container, false) :
                inflater.inflate(R.layout.fragment_basketball_prediction, container, false);
    }

    /**
     * Hook for subclasses. Returning false selects the basketball fragment and row layouts, and
     * each row then prints the guest score first.
     */
    protected boolean isFootballLayout() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Both detail links use this fragment as their listener, and onSafeClick handles their
        // ids.
        view.findViewById(R.id.tvVsDetail).setOnClickListener(this);
        view.findViewById(R.id.tvRecentDetail).setOnClickListener(this);
        vsTitle = (TextView) view.findViewById(R.id.tvTitleVs);
        vsTrend = (TrendView) view.findViewById(R.id.trendViewVs);
        hostTitle = (TextView) view.findViewById(R.id.tvTitleHost);
        hostTrend = (TrendView) view.findViewById(R.id.trendViewHost);
        guestTitle = (TextView) view.findViewById(R.id.tvTitleGuest);
        guestTrend = (TrendView) view.findViewById(R.id.trendViewGuest);
        // When a subclass turns showsDraw off, draws are hidden on all three trends. This is set
        // before loadHistory runs, so the flag is in place before any data arrives.
        if (!showsDraw()) {
            vsTrend.setShowEqual(false);
            hostTrend.setShowEqual(false);
            guestTrend.setShowEqual(false);
        }

        vsContainer = (LinearLayout) view.findViewById(R.id.llVs);
        hostContainer = (LinearLayout) view.findViewById(R.id.llHost);
        guestContainer = (LinearLayout) view.findViewById(R.id.llGuest);

        // Runs last because its callback writes into the views and containers found above.
        loadHistory();
    }

    /**
     * Hook for subclasses. Returning false hides draws on the three TrendViews.
     */
    protected boolean showsDraw() {
        return true;
    }

    @Override
    protected void onSafeClick(View v) {
        // The head-to-head link sends only the home id and the against history. The recent link
        // sends both ids and both teams' records, under info and info2.
        switch (v.getId()) {
            case R.id.tvVsDetail:
                if (history != null) {
                    startActivity(new Intent(getActivity(), HistoryVsActivity.class)
                            .putExtra("homeId", homeTeamId())
                            .putExtra("info", history.AgainstHistory));
                }
                break;

            case R.id.tvRecentDetail:
                if (history != null) {
                    startActivity(new Intent(getActivity(), HistoryVsActivity.class)
                            .putExtra("homeId", homeTeamId())
                            .putExtra("guestId", guestTeamId())
                            .putExtra("info", history.HomeRecordHistory)
                            .putExtra("info2", history.GuestRecordHistory));
                }
                break;

        }
    }

    protected void loadHistory() {
        getTask(1)
                .setUrl("Game/GetFootballMatchHistory")
                .addParam("homeTeamId", homeTeamId())
                .addParam("guestTeamId", guestTeamId())
                .send(new HttpRequest.ResponseCallback<RespTeamHistory>() {
                    @Override
                    public void onSuccess(RespTeamHistory resp, boolean cancel) {
                        // The response is kept for the detail links before the three blocks are
                        // filled from the same data.
                        history = resp.Data;
                        showVsHistory(resp.Data.AgainstHistory);
                        showHostHistory(resp.Data.HomeRecordHistory);
                        showGuestHistory(resp.Data.GuestRecordHistory);
                    }

                    // Errors are dropped, so history keeps its previous value and the blocks are
                    // not filled.
                    @Override
                    public void onError(Throwable error) {
                    }
                });
    }

    /**
     * Head-to-head block. The trend is computed from the home team's side, and no name is
     * highlighted because compareTeamName is null.
     */
    protected void showVsHistory(TeamHistoryInfo againstHistory) {
        vsTitle.setText(againstHistory.Title);
        vsTrend.setData(buildTrendItems(againstHistory.List, homeTeamId()));
        fillRecentMatches(vsContainer, againstHistory.List, null);
    }

    /**
     * The trend is computed from the guest team's side, and rows highlight the guest team's name.
     */
    protected void showGuestHistory(TeamHistoryInfo guestRecordHistory) {
        guestTitle.setText(guestRecordHistory.Title);
        guestTrend.setData(buildTrendItems(guestRecordHistory.List, guestTeamId()));
        fillRecentMatches(guestContainer, guestRecordHistory.List, guestTeamName());
    }

    /**
     * The trend is computed from the home team's side, and rows highlight the home team's name.
     */
    protected void showHostHistory(TeamHistoryInfo homeRecordHistory) {
        hostTitle.setText(homeRecordHistory.Title);
        hostTrend.setData(buildTrendItems(homeRecordHistory.List, homeTeamId()));
        fillRecentMatches(hostContainer, homeRecordHistory.List, homeTeamName());
    }

    @NonNull
    private List<TrendView.TrendPoint> buildTrendItems(List<TeamHistoryInfo.ListBean> bean, int id) {
        List<TrendView.TrendPoint> items = new ArrayList<>();
        for (int i = bean.size() - 1; i >= 0; i--) {
            TeamHistoryInfo.ListBean obj = bean.get(i);
            // isHome compares only with HometeamId, so any match where id is not the home team is
            // read as a guest match. Example: with id 7, HometeamId 9 and WinState 1, isHome is
            // false and result is 2; with HometeamId 7, the same WinState gives 0. A WinState
            // other than 1 or 2 gives 1 either way.
            boolean isHome = id == obj.HometeamId;
            // result code is mirrored when the team played as guest
            int result = isHome ? (obj.WinState == 1 ? 0 : obj.WinState == 2 ? 2 : 1)
                    : (obj.WinState == 1 ? 2 : obj.WinState == 2 ? 0 : 1);
            items.add(new TrendView.TrendPoint(isHome, result));
        }
        return items;
    }

    /**
     * Adds one row for each of at most the first three matches: a list of 5 gives 3 rows, and a
     * list of 2 gives 2. Rows are appended to container without removing earlier children. When
     * compareTeamName is set, each side's name is colored app_text if it equals that name and
     * app_text3 otherwise. When it is null, the row keeps the layout's colors.
     */
    private void fillRecentMatches(LinearLayout container, List<TeamHistoryInfo.ListBean> listBeen, String compareTeamName) {
        int maxSize = listBeen.size() >= 3 ? 3 : listBeen.size();
        for (int i = 0; i < maxSize; i++) {
            TeamHistoryInfo.ListBean bean = listBeen.get(i);
            View inflateView = null;
            if (isFootballLayout()) {
                // With attach set to false, vsContainer only supplies layout params. The row is
                // added to container at the end of the loop.
                inflateView = LayoutInflater.from(getActivity()).inflate(R.layout.item_prediction, vsContainer, false);
            } else {
                inflateView = LayoutInflater.from(getActivity()).inflate(R.layout.item_prediction_basketball, vsContainer, false);
            }
            TextView date = (TextView) inflateView.findViewById(R.id.tvDate);
            TextView hostName = (TextView) inflateView.findViewById(R.id.tvHost);
            ImageView host = (ImageView) inflateView.findViewById(R.id.ivHost);
            TextView result = (TextView) inflateView.findViewById(R.id.tvResult);
            ImageView guest = (ImageView) inflateView.findViewById(R.id.ivGuest);
            TextView guestName = (TextView) inflateView.findViewById(R.id.tvGuest);

            if (compareTeamName != null) {
                if (bean.HometeamName.equals(compareTeamName)) {
                    hostName.setTextColor(getResources().getColor(R.color.app_text));
                } else {
                    hostName.setTextColor(getResources().getColor(R.color.app_text3));
                }
                if (bean.GuestteamName.equals(compareTeamName)) {
                    guestName.setTextColor(getResources().getColor(R.color.app_text));
                } else {
                    guestName.setTextColor(getResources().getColor(R.color.app_text3));
                }
            }

            date.setText(bean.Date);
            hostName.setText(bean.HometeamName);
            guestName.setText(bean.GuestteamName);
            // Basketball rows print the guest score before the home score. With home 2 and guest
            // 1, a football row shows 2  :  1 and a basketball row shows 1  :  2.
            if (isFootballLayout()) {
                result.setText(bean.HometeamScore + "  :  " + bean.GuestteamScore);
            } else {
                result.setText(bean.GuestteamScore + "  :  " + bean.HometeamScore);
            }
            // Glide is bound to this fragment, so the flag loads follow the fragment's lifecycle.
            Glide.with(this).load(bean.HomeFlagUrl).into(host);
            Glide.with(this).load(bean.GuestFlagUrl).into(guest);
            container.addView(inflateView);
        }
    }

    /**
     * Each of these accessors casts the host to BallDetailActivity and reads its game info on
     * every call. They therefore need the fragment to be attached, because getActivity returns
     * null once it is detached.
     */
    protected int homeTeamId() {
        return ((BallDetailActivity) getActivity()).getGameInfo().HometeamId;
    }

    protected String homeTeamName() {
        return ((BallDetailActivity) getActivity()).getGameInfo().HometeamName;
    }

    protected int guestTeamId() {
        return ((BallDetailActivity) getActivity()).getGameInfo().GuestteamId;
    }

    protected String guestTeamName() {
        return ((BallDetailActivity) getActivity()).getGameInfo().GuestteamName;
    }
}
