/*
 * Shows basketball team standings passed in through the launching Intent, as one or two ranking
 * tables. Each table is a pair of RecyclerViews fed the same list: a Ranking1Adapter with rank and
 * team name, and a Ranking2Adapter with the statistics columns, so row N of both describes the
 * same team. onCreate wires empty adapters in initViews, then loadData swaps in the Intent lists.
 * Rows whose TeamId matches the homeId or guestId extra are drawn in blue in both adapters.
 */
package com.quanolio.weicai.guess.basketball;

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
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.model.RespBasketRanking;
import com.quanolio.weicai.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BasketballRankingActivity extends BaseActivityWithTitleWhite{

    /**
     * Ranking and statistics lists for the table shown first, which loadData fills from the "info"
     * extra.
     */
    private RecyclerView recyclerWest1;
    private RecyclerView recyclerWest2;

    private Ranking1Adapter westAdapter1;
    private Ranking2Adapter westAdapter2;
    /**
     * Starts empty so the adapters hold a non-null list before loadData runs; reassigning this
     * field later does not reach the adapters, which is why loadData also calls setItems.
     */
    private List<RespBasketRanking.RankingBean>  westList = new ArrayList<>();
    private Ranking1Adapter eastAdapter1;
    private Ranking2Adapter eastAdapter2;
    /**
     * Filled from the "info2" extra only when the "show" extra is true; otherwise it stays empty
     * and its table is hidden.
     */
    private List<RespBasketRanking.RankingBean>  eastList = new ArrayList<>();
    private RecyclerView recyclerEast1;
    private RecyclerView recyclerEast2;
    private View container;
    private TextView title1;
    private TextView title2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basketball_ranking);
        setBarTitle("球队排行");
        // initViews must precede loadData, which writes to the titles and adapters that initViews
        // creates.
        initViews();
        loadData();
    }

    private void initViews() {
        // Over-scroll effects are turned off on both horizontal scroll views, and the fading edge
        // on the first one only.
        HorizontalScrollView hScroll = (HorizontalScrollView) findViewById(R.id.hScroll);
        HorizontalScrollView hScroll2 = (HorizontalScrollView) findViewById(R.id.hScroll2);
        hScroll.setHorizontalFadingEdgeEnabled(false);
        hScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        hScroll2.setOverScrollMode(View.OVER_SCROLL_NEVER);
        container = findViewById(R.id.container);
        title1 = (TextView)findViewById(R.id.tvTitle1);
        title2 = (TextView)findViewById(R.id.tvTitle2);
        recyclerWest1 = (RecyclerView) findViewById(R.id.recyclerWest1);
        recyclerWest2 = (RecyclerView) findViewById(R.id.recyclerWest2);
        recyclerEast1 = (RecyclerView) findViewById(R.id.recyclerEast1);
        recyclerEast2 = (RecyclerView) findViewById(R.id.recyclerEast2);
        // Nested scrolling is disabled so these lists do not take part in nested scrolling with a
        // scrolling parent.
        recyclerEast1.setNestedScrollingEnabled(false);
        recyclerEast2.setNestedScrollingEnabled(false);
        recyclerWest1.setNestedScrollingEnabled(false);
        recyclerWest2.setNestedScrollingEnabled(false);

        recyclerEast1.setLayoutManager(new LinearLayoutManager(this));
        recyclerEast2.setLayoutManager(new LinearLayoutManager(this));
        recyclerWest1.setLayoutManager(new LinearLayoutManager(this));
        recyclerWest2.setLayoutManager(new LinearLayoutManager(this));

       // Each adapter pair is built on the same list object, so a ranking row and its statistics
       // row line up by position.
       eastAdapter1 = new Ranking1Adapter(eastList);
       westAdapter1  = new Ranking1Adapter(westList);
       eastAdapter2 = new Ranking2Adapter(eastList);
       westAdapter2  = new Ranking2Adapter(westList);
        recyclerEast1.setAdapter(eastAdapter1);
        recyclerWest1.setAdapter(westAdapter1);
        recyclerEast2.setAdapter(eastAdapter2);
        recyclerWest2.setAdapter(westAdapter2);


    }

    /**
     * Requires an "info" parcelable list with at least one entry, since the first entry's
     * LocationName supplies the title; when "show" is true the same holds for "info2". Example: a
     * LocationName X gives the title "X排名".
     */
    private  void loadData(){

        boolean eastExist = getIntent().getBooleanExtra("show",false);
        westList= getIntent().getParcelableArrayListExtra("info");

        // An empty LocationName hides the first title, though its text is still set on the next
        // line.
        if(StringUtils.isEmpty( westList.get(0).LocationName)){
            title1.setVisibility(View.GONE);
        }
        title1.setText( westList.get(0).LocationName+"排名");
        westAdapter1.setItems(westList);
        westAdapter2.setItems(westList);

        // Only when "show" is true is the second list read and its container shown; otherwise the
        // east adapters keep their empty lists.
        if(eastExist){
            container.setVisibility(View.VISIBLE);
            eastList= getIntent().getParcelableArrayListExtra("info2");
            title2.setText( eastList.get(0).LocationName+ "排名");
            eastAdapter1.setItems(eastList);
            eastAdapter2.setItems(eastList);
        }else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Both ids are read from the Intent on every call and default to 0 when absent, so a row is
     * highlighted only if its TeamId equals one of them; with no ids passed, only a TeamId of 0
     * would match.
     */
    private int getHomeId() {
        return getIntent().getIntExtra("homeId", 0);
    }
    private int getGuestId() {
        return  getIntent().getIntExtra("guestId", 0);
    }

    /**
     * Binds the fixed columns, the team's position and name, one row per list entry.
     */
    private class Ranking1Adapter extends RecyclerView.Adapter {
        private List<RespBasketRanking.RankingBean>  items;

        public Ranking1Adapter(List<RespBasketRanking.RankingBean> items) {
            this.items = items;
        }

        /**
         * Replaces the list reference rather than copying it, then redraws every row.
         */
        public void setItems(List<RespBasketRanking.RankingBean>  items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against parent without attaching, so the row gets the parent's layout
            // params while RecyclerView adds it itself.
            View v = LayoutInflater.from(activity).inflate(R.layout.item_ranking1, parent, false);
            Ranking1ViewHolder h = new Ranking1ViewHolder(v);
            h.rankingText = (TextView) v.findViewById(R.id.tvRanking);
            h.teamNameText = (TextView) v.findViewById(R.id.tvTeamName);
            return h;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Ranking1ViewHolder h = (Ranking1ViewHolder) holder;
            // Both branches set colours on every bind because holders are recycled; setting only
            // the blue case would leave the highlight on rows of other teams.
            if (items.get(position).TeamId == getHomeId() || items.get(position).TeamId == getGuestId()) {
                h.rankingText.setTextColor(getResources().getColor(R.color.blue));
                h.teamNameText.setTextColor(getResources().getColor(R.color.blue));
            } else {
                h.rankingText.setTextColor(getResources().getColor(R.color.app_text));
                h.teamNameText.setTextColor(getResources().getColor(R.color.app_text));
            }

            h.rankingText.setText(items.get(position).Ranking + "");
            h.teamNameText.setText(items.get(position).TeamName);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class Ranking1ViewHolder extends RecyclerView.ViewHolder {
        private TextView rankingText;
        private TextView teamNameText;

        public Ranking1ViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Binds the statistics columns for the same rows Ranking1Adapter shows: win and loss counts,
     * scoring averages, streak, last ten, win rate, home and away records, east and west records,
     * and Victories.
     */
    private class Ranking2Adapter extends RecyclerView.Adapter {
        private List<RespBasketRanking.RankingBean> items;

        public Ranking2Adapter(List<RespBasketRanking.RankingBean>  items) {
            this.items = items;
        }

        public void setItems(List<RespBasketRanking.RankingBean>  items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(activity).inflate(R.layout.item_ranking2, parent, false);
            Ranking2ViewHolder h = new Ranking2ViewHolder(v);
            h.winText = (TextView) v.findViewById(R.id.tvWin);
            h.lostText = (TextView) v.findViewById(R.id.tvLost);
            h.winRateText = (TextView) v.findViewById(R.id.tvWinRate);
            h.winDiffText = (TextView) v.findViewById(R.id.tvWinDiff);
            h.avgWinScoreText = (TextView) v.findViewById(R.id.tvAverageWinScore);
            h.avgLostScoreText = (TextView) v.findViewById(R.id.tvAverageLostScore);
            h.homeRecordText = (TextView) v.findViewById(R.id.tvHome);
            h.guestRecordText = (TextView) v.findViewById(R.id.tvGuest);
            h.eastRecordText = (TextView) v.findViewById(R.id.tvEast);
            h.westRecordText = (TextView) v.findViewById(R.id.tvWest);
            h.last10Text = (TextView) v.findViewById(R.id.tvTen);
            h.streakText = (TextView) v.findViewById(R.id.tvContinueWin);
            return h;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RespBasketRanking.RankingBean entity = items.get(position);
            Ranking2ViewHolder h = (Ranking2ViewHolder) holder;
            // Same highlight rule as Ranking1Adapter, applied to all twelve statistic views so the
            // whole row changes colour together.
            if (entity.TeamId == getHomeId() || entity.TeamId == getGuestId()) {
                h.winText.setTextColor(getResources().getColor(R.color.blue));
                h.lostText.setTextColor(getResources().getColor(R.color.blue));
                h.avgWinScoreText.setTextColor(getResources().getColor(R.color.blue));
                h.avgLostScoreText.setTextColor(getResources().getColor(R.color.blue));
                h.streakText.setTextColor(getResources().getColor(R.color.blue));
                h.last10Text.setTextColor(getResources().getColor(R.color.blue));
                h.winRateText.setTextColor(getResources().getColor(R.color.blue));
                h.homeRecordText.setTextColor(getResources().getColor(R.color.blue));
                h.guestRecordText.setTextColor(getResources().getColor(R.color.blue));
                h.eastRecordText.setTextColor(getResources().getColor(R.color.blue));
                h.westRecordText.setTextColor(getResources().getColor(R.color.blue));
                h.winDiffText.setTextColor(getResources().getColor(R.color.blue));
            } else {
                h.winText.setTextColor(getResources().getColor(R.color.app_text));
                h.lostText.setTextColor(getResources().getColor(R.color.app_text));
                h.avgWinScoreText.setTextColor(getResources().getColor(R.color.app_text));
                h.avgLostScoreText.setTextColor(getResources().getColor(R.color.app_text));
                h.streakText.setTextColor(getResources().getColor(R.color.app_text));
                h.last10Text.setTextColor(getResources().getColor(R.color.app_text));
                h.winRateText.setTextColor(getResources().getColor(R.color.app_text));
                h.homeRecordText.setTextColor(getResources().getColor(R.color.app_text));
                h.guestRecordText.setTextColor(getResources().getColor(R.color.app_text));
                h.eastRecordText.setTextColor(getResources().getColor(R.color.app_text));
                h.westRecordText.setTextColor(getResources().getColor(R.color.app_text));
                h.winDiffText.setTextColor(getResources().getColor(R.color.app_text));
            }


            h.winText.setText(entity.WinCount + "");
            h.lostText.setText( entity.LoseCount + "");
            // The cast drops any fractional part, so an average of 104.7 is shown as 104.
            h.avgWinScoreText.setText((int) entity.WinScoreAvg + "");
            h.avgLostScoreText.setText((int) entity.LoseScoreAvg + "");
            // ContinueWinCount is signed: 0 or more is a winning streak, and a negative value is a
            // losing streak shown by its size, so -3 becomes "3连败" and 0 gives "0连胜".
            if (entity.ContinueWinCount >= 0) {
                h.streakText.setText(entity.ContinueWinCount + "连胜");
            } else {
                h.streakText.setText(- entity.ContinueWinCount + "连败");
            }
            // Last ten games are shown as wins-losses, e.g. 7 and 3 give "7-3".
            h.last10Text.setText(entity.Near10WinCount + "-" + entity.Near10LoseCount);
            h.winRateText.setText( entity.WinRate + "");

            h.homeRecordText.setText(entity.HomeWinCount  + "-" +entity.HomeLoseCount);

            h.guestRecordText.setText(entity.GuestWinCount  + "-" +  entity.GuestLoseCount);
            h.eastRecordText.setText("-");
            h.westRecordText.setText("-");
            // LocationId 1 is east, 2 is west; records against the other conference go to the other column
            for (int i = 0; i < entity.LocationScoreList.size(); i++) {
                // An entry for the team's own location fills that location's column, and any other
                // entry fills the opposite column. Example: LocationId 2 with IsMyLocation false
                // writes its win-loss pair into the east column. LocationId values other than 1
                // and 2 write neither column.
                if (entity.LocationScoreList.get(i).IsMyLocation){
                    if (entity.LocationId == 1){
                        h.eastRecordText.setText(entity.LocationScoreList.get(i).LocationWinCount + "-" + entity.LocationScoreList.get(i).LocationLoseCount);
                    }else if (entity.LocationId == 2){
                        h.westRecordText.setText(entity.LocationScoreList.get(i).LocationWinCount + "-" + entity.LocationScoreList.get(i).LocationLoseCount);
                    }
                }else {
                    if (entity.LocationId == 1){
                        h.westRecordText.setText(entity.LocationScoreList.get(i).LocationWinCount + "-" + entity.LocationScoreList.get(i).LocationLoseCount);
                    }else if (entity.LocationId == 2){
                        h.eastRecordText.setText(entity.LocationScoreList.get(i).LocationWinCount + "-" + entity.LocationScoreList.get(i).LocationLoseCount);
                    }
                }
            }

            // Victories is shown as is, in the column looked up as tvWinDiff.
            h.winDiffText.setText(entity.Victories + "");
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Holds the twelve statistics views found once in onCreateViewHolder, so binding avoids
     * repeated findViewById calls.
     */
    private class Ranking2ViewHolder extends RecyclerView.ViewHolder {

        TextView winText;
        TextView lostText;
        TextView avgWinScoreText;
        TextView avgLostScoreText;

        TextView streakText;
        TextView last10Text;


        TextView winRateText;
        TextView homeRecordText;
        TextView guestRecordText;
        TextView eastRecordText;

        TextView westRecordText;
        TextView winDiffText;

        public Ranking2ViewHolder(View v) {
            super(v);
        }
    }
}
