/*
 * Shows a group's standings as two RecyclerViews with one row per team. The left list holds rank,
 * team name and flag; the right list holds the statistics columns. Both adapters read the same
 * rows list by position, so the rows at the same position in both lists describe the same team.
 * onViewCreated sets up both lists with empty data and calls loadScores, whose success callback
 * swaps in the server list and notifies both adapters together. The group id comes from the
 * arguments set in newInstance.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseFragment;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.model.RespFootballRaceScore;

import java.util.ArrayList;

public class FootballRaceScoreFragment extends BaseFragment {
    private RecyclerView leftList;
    private RecyclerView rightList;
    private RankingAdapter leftAdapter;
    private ScoreAdapter rightAdapter;
    /**
     * Shared by both adapters. It starts empty, so both lists show nothing until the load returns,
     * and it is replaced rather than filled in place.
     */
    private ArrayList<RespFootballRaceScore.Bean> rows = new ArrayList<>();

    /**
     * groupId is read back from the arguments when loadScores builds its request.
     */
    public static FootballRaceScoreFragment newInstance(int groupId) {
        Bundle args = new Bundle();
        args.putInt("groupId", groupId);
        FootballRaceScoreFragment fragment = new FootballRaceScoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_race_score, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        leftList = (RecyclerView) view.findViewById(R.id.recyclerLeft);
        rightList = (RecyclerView) view.findViewById(R.id.recyclerRight);
        HorizontalScrollView hScrollView = (HorizontalScrollView) view.findViewById(R.id.hScroll);
        hScrollView.setHorizontalFadingEdgeEnabled(false);
        hScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        leftList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rightList.setLayoutManager(new LinearLayoutManager(getActivity()));
        leftAdapter = new RankingAdapter();
        rightAdapter = new ScoreAdapter();
        leftList.setAdapter(leftAdapter);
        rightList.setAdapter(rightAdapter);

        // Both adapters are attached before the load starts, so the callback only has to notify
        // them.
        loadScores();
    }

    private void loadScores() {
        getTask(1)
                .setUrl("GAME/GetFootballTeamCupScoreByGroup")
                .addParam("groupid", getArguments().getInt("groupId"))
                .send(new HttpRequest.ResponseCallback<RespFootballRaceScore>() {
                    @Override
                    public void onSuccess(RespFootballRaceScore resp, boolean cancel) {
                        // The cast requires Data to be an ArrayList at run time. Both adapters are
                        // notified after the swap, so both report the same item count.
                        rows = (ArrayList<RespFootballRaceScore.Bean>) resp.Data;
                        leftAdapter.notifyDataSetChanged();
                        rightAdapter.notifyDataSetChanged();
                    }

                    // Failures leave rows as they were.
                    @Override
                    public void onError(Throwable error) {
                    }
                });
    }

    /**
     * Left column showing rank, name and flag. Its holder gets its views here, not in the holder's
     * constructor.
     */
    private class RankingAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_ranking1, parent, false);
            RankingViewHolder holder = new RankingViewHolder(view);
            holder.rankText = (TextView) view.findViewById(R.id.tvRanking);
            holder.teamNameText = (TextView) view.findViewById(R.id.tvTeamName);
            holder.flagIcon = (ImageView) view.findViewById(R.id.ivIcon);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RankingViewHolder viewHolder = (RankingViewHolder) holder;
            // Colors follow list position, not the Ranking value: first row red3, second orange,
            // the rest app_text. The else branch is needed because holders are reused, and a
            // holder that showed the first row would otherwise stay red.
            if (position==0){
                viewHolder.rankText.setTextColor(getActivity().getResources().getColor(R.color.red3));
            }else if (position==1){
                viewHolder.rankText.setTextColor(getActivity().getResources().getColor(R.color.orange));
            }else{
                viewHolder.rankText.setTextColor(getActivity().getResources().getColor(R.color.app_text));
            }
            // The rank is followed by a period, so Ranking 3 shows as 3 and a dot.
            viewHolder.rankText.setText(rows.get(position).Ranking + ".");
            viewHolder.teamNameText.setText(rows.get(position).TeamName);
            Glide.with(getActivity()).load(rows.get(position).TeamFlagUrl).into(viewHolder.flagIcon);
        }

        @Override
        public int getItemCount() {
            // The null check covers a response whose Data was null.
            return rows == null ? 0 : rows.size();
        }
    }

    private class RankingViewHolder extends RecyclerView.ViewHolder {
        private TextView rankText;
        private TextView teamNameText;
        private ImageView flagIcon;

        public RankingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Right block with one row of numbers per team, in the same order as the left list. Text
     * colors alternate between blue and app_text across the columns and are set again on every
     * bind.
     */
    private class ScoreAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ScoreRowViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_race_score, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ScoreRowViewHolder viewHolder = (ScoreRowViewHolder) holder;
            RespFootballRaceScore.Bean scoreItem = rows.get(position);
            viewHolder.scoreText.setTextColor(getActivity().getResources().getColor(R.color.blue));
            // Appending an empty string turns each value into text. If a field is an int, passing
            // it straight to setText would make TextView treat it as a string resource id.
            viewHolder.scoreText.setText(scoreItem.Score + "");
            viewHolder.numberText.setTextColor(getActivity().getResources().getColor(R.color.app_text));
            // numberText repeats the Ranking already shown in the left column.
            viewHolder.numberText.setText(scoreItem.Ranking + "");
            viewHolder.winText.setTextColor(getActivity().getResources().getColor(R.color.blue));
            viewHolder.winText.setText(scoreItem.WinCount + "");
            viewHolder.equalText.setTextColor(getActivity().getResources().getColor(R.color.app_text));
            viewHolder.equalText.setText(scoreItem.DrawCount + "");
            viewHolder.loseText.setTextColor(getActivity().getResources().getColor(R.color.blue));
            viewHolder.loseText.setText(scoreItem.LoseCount + "");
            viewHolder.goalsForText.setTextColor(getActivity().getResources().getColor(R.color.app_text));
            // GetScore goes to tvInBall, LoseScore to tvLoseBall and NetScore to tvBall.
            viewHolder.goalsForText.setText(scoreItem.GetScore + "");
            viewHolder.goalsAgainstText.setTextColor(getActivity().getResources().getColor(R.color.blue));
            viewHolder.goalsAgainstText.setText(scoreItem.LoseScore + "");
            viewHolder.netText.setTextColor(getActivity().getResources().getColor(R.color.app_text));
            viewHolder.netText.setText(scoreItem.NetScore + "");
        }

        @Override
        public int getItemCount() {
            return rows == null ? 0 : rows.size();
        }
    }

    private class ScoreRowViewHolder extends RecyclerView.ViewHolder {
        private TextView numberText;
        private TextView scoreText;
        private TextView winText;
        private TextView equalText;
        private TextView loseText;
        private TextView goalsForText;
        private TextView goalsAgainstText;
        private TextView netText;

        /**
         * Unlike RankingViewHolder, this holder finds its own views in its constructor.
         */
        public ScoreRowViewHolder(View itemView) {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.tvNumber);
            scoreText = (TextView) itemView.findViewById(R.id.tvScore);
            winText = (TextView) itemView.findViewById(R.id.tvWin);
            equalText = (TextView) itemView.findViewById(R.id.tvEqual);
            loseText = (TextView) itemView.findViewById(R.id.tvLose);
            goalsForText = (TextView) itemView.findViewById(R.id.tvInBall);
            goalsAgainstText = (TextView) itemView.findViewById(R.id.tvLoseBall);
            netText = (TextView) itemView.findViewById(R.id.tvBall);
        }
    }
}
