/*
 * Shows a football standings table as two lists that scroll together vertically: a left column of
 * ranking and team name, and a right column of statistics inside a horizontal scroll view. Both
 * adapters read the same beans list, which comes from the fragment arguments under "list", so row
 * N on each side is the same bean. Each list's scroll listener repeats its vertical movement on
 * the other list with scrollBy. While doing so it strips the other list's listeners so the copied
 * scroll does not echo back. The stripped listener is re-added once the driving list goes idle.
 */
package com.quanolio.weicai.guess.football;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseFragment;
import com.quanolio.weicai.model.RespFootballRaceScore;

import java.util.ArrayList;

public class RaceScoreFragment extends BaseFragment {

    private RecyclerView leftRecycler;
    private RecyclerView rightRecycler;

    /**
     * Replaced in onViewCreated by the argument list; both adapters and their item counts read
     * this one field.
     */
    private ArrayList<RespFootballRaceScore.Bean> beans = new ArrayList<>();

    /**
     * Stores the list under "list", the key onViewCreated reads back; a null list ends up as an
     * empty table there.
     */
    public static RaceScoreFragment newInstance(ArrayList<RespFootballRaceScore.Bean> list) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("list", list);
        RaceScoreFragment fragment = new RaceScoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_race_score, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        leftRecycler = (RecyclerView) root.findViewById(R.id.recyclerLeft);
        rightRecycler = (RecyclerView) root.findViewById(R.id.recyclerRight);
        // Fading edges and overscroll glow are turned off on the horizontal scroller that holds
        // the statistics column.
        HorizontalScrollView hScroll = (HorizontalScrollView) root.findViewById(R.id.hScroll);
        hScroll.setHorizontalFadingEdgeEnabled(false);
        hScroll.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
        beans = getArguments().getParcelableArrayList("list");
        // A missing list falls back to empty, so both getItemCount methods return 0 instead of
        // failing.
        if (beans == null) {
            beans = new ArrayList<>();
        }
        leftRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        rightRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Left holds ranking and name, right holds the statistics; listeners are attached after
        // the adapters so both lists start at offset zero.
        leftRecycler.setAdapter(new RankingAdapter());
        rightRecycler.setAdapter(new RaceScoreAdapter());
        leftRecycler.addOnScrollListener(leftScrollListener);
        rightRecycler.addOnScrollListener(rightScrollListener);
    }

    /**
     * Caches the eight statistic cells of one right-hand row.
     */
    private class RaceScoreViewHolder extends RecyclerView.ViewHolder {

        private TextView ranking;
        private TextView score;
        private TextView winCount;
        private TextView drawCount;
        private TextView loseCount;
        private TextView getScore;
        private TextView loseScore;
        private TextView netScore;

        public RaceScoreViewHolder(View itemView) {
            super(itemView);
            ranking = (TextView) itemView.findViewById(R.id.tvNumber);
            score = (TextView) itemView.findViewById(R.id.tvScore);
            winCount = (TextView) itemView.findViewById(R.id.tvWin);
            drawCount = (TextView) itemView.findViewById(R.id.tvEqual);
            loseCount = (TextView) itemView.findViewById(R.id.tvLose);
            getScore = (TextView) itemView.findViewById(R.id.tvInBall);
            loseScore = (TextView) itemView.findViewById(R.id.tvLoseBall);
            netScore = (TextView) itemView.findViewById(R.id.tvBall);
        }
    }

    /**
     * Binds position N to the same bean as the left adapter. Rows are kept aligned only by
     * mirroring pixel offsets, so both row layouts need the same height.
     */
    private class RaceScoreAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return beans.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RaceScoreViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_race_score, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RaceScoreViewHolder raceScoreHolder = (RaceScoreViewHolder) holder;
            RespFootballRaceScore.Bean bean = beans.get(position);
            // Appending "" turns each number into text; an int passed straight to setText would be
            // taken as a string resource id.
            raceScoreHolder.ranking.setText(bean.Ranking + "");
            raceScoreHolder.score.setText(bean.Score + "");
            raceScoreHolder.winCount.setText(bean.WinCount + "");
            raceScoreHolder.loseCount.setText(bean.LoseCount + "");
            raceScoreHolder.drawCount.setText(bean.DrawCount + "");
            raceScoreHolder.getScore.setText(bean.GetScore + "");
            raceScoreHolder.loseScore.setText(bean.LoseScore + "");
            raceScoreHolder.netScore.setText(bean.NetScore + "");
        }
    }

    /**
     * Its two fields are filled by RankingAdapter.onCreateViewHolder, not by this constructor.
     */
    private class RankingViewHolder extends RecyclerView.ViewHolder {

        private TextView rankingText;
        private TextView teamNameText;

        public RankingViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class RankingAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            // Gives the same value as beans.size(); an empty list yields 0.
            return beans.isEmpty() ? 0 : beans.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_ranking1, parent, false);
            RankingViewHolder holder = new RankingViewHolder(convertView);
            holder.rankingText = (TextView) convertView.findViewById(R.id.tvRanking);
            holder.teamNameText = (TextView) convertView.findViewById(R.id.tvTeamName);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RankingViewHolder rankingHolder = (RankingViewHolder) holder;
            rankingHolder.rankingText.setText(beans.get(position).Ranking + "");
            rankingHolder.teamNameText.setText(beans.get(position).TeamName);
        }
    }

    /**
     * Drives the right list from the left one; the right list's listener does the reverse.
     */
    private RecyclerView.OnScrollListener leftScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Horizontal-only events (dy 0) are ignored because only vertical position is shared.
            // Example: dragging the left list 30 px down gives dy 30, and the right list is
            // scrolled 30 px too.
            if (dy != 0) {
                // Without removing the right listener first, its onScrolled would scroll the left
                // list by the same dy and the two would keep feeding each other.
                rightRecycler.clearOnScrollListeners();
                rightRecycler.scrollBy(dx, dy);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The right list's listener comes back only once this list stops. It is removed first,
            // so a second idle event leaves it registered only once.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                rightRecycler.removeOnScrollListener(rightScrollListener);
                rightRecycler.addOnScrollListener(rightScrollListener);
            }
        }
    };

    /**
     * Mirror of leftScrollListener: right-list movement is copied to the left list.
     */
    private RecyclerView.OnScrollListener rightScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy != 0) {
                leftRecycler.clearOnScrollListeners();
                leftRecycler.scrollBy(dx, dy);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Restores the left list's listener once this list stops; removing it first prevents a
            // double registration on repeated idle events.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                leftRecycler.removeOnScrollListener(leftScrollListener);
                leftRecycler.addOnScrollListener(leftScrollListener);
            }
        }
    };
}
