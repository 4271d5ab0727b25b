/*
 * Shows one or two lists of past matches taken from Intent extras: the parcelable "info" always
 * fills the first list, and an optional "info2" fills the second. Whether "info2" is present
 * decides the bar title and the second container's visibility. Each list gets its own
 * HistoryAdapter, given the id of the team from whose side win or loss is judged ("homeId" for the
 * first list, "guestId" for the second). The adapter consults isHomeFirst for both the row layout
 * and the score order, and it returns true here.
 */
package com.quanolio.weicai.guess;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.common.DividerDecoration;
import com.quanolio.weicai.model.TeamHistoryInfo;

import java.util.List;

public class HistoryVsActivity extends BaseActivityWithTitleWhite {
    private View container;
    private TextView titleView, titleView2;
    private RecyclerView recycler, recycler2;

    private TeamHistoryInfo homeHistory, guestHistory;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_vs);
        // homeHistory has no null check; initViews reads its Title and List directly, so the
        // launching intent must carry "info".
        homeHistory = getIntent().getParcelableExtra("info");
        guestHistory = getIntent().getParcelableExtra("info2");
        // A null "info2" picks the head-to-head title and later hides the second container; a
        // present one picks the recent-form title.
        if (guestHistory == null) {
            setBarTitle("历史对阵详情");
        } else {
            setBarTitle("近期战绩详情");
        }
        initViews();
    }

    /**
     * Protected hook called from HistoryAdapter: true selects item_history_vs and puts the home
     * score first, false selects item_basketball_history_vs and puts the guest score first.
     */
    protected boolean isHomeFirst() {
        return true;
    }

    private void initViews() {
        container = findViewById(R.id.container);
        titleView = (TextView) findViewById(R.id.tvTitle);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        titleView2 = (TextView) findViewById(R.id.tvTitle2);
        recycler2 = (RecyclerView) findViewById(R.id.recycler2);
        titleView.setText(homeHistory.Title);
        recycler.addItemDecoration(new DividerDecoration());
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // getIntExtra defaults to 0, so without a "homeId" extra every row compares its HometeamId
        // with 0 when choosing the result label.
        recycler.setAdapter(new HistoryAdapter(homeHistory.List, getIntent().getIntExtra("homeId", 0)));
        recycler.setNestedScrollingEnabled(false);
        if (guestHistory == null) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            titleView2.setText(guestHistory.Title);
            recycler2.setNestedScrollingEnabled(false);
            recycler2.setLayoutManager(new LinearLayoutManager(this));
            recycler2.addItemDecoration(new DividerDecoration());
            recycler2.setAdapter(new HistoryAdapter(guestHistory.List, getIntent().getIntExtra("guestId", 0)));
        }
    }

    /**
     * homeId is the team whose result is shown, not necessarily the match's home team; the second
     * list is built with the guest team's id.
     */
    private class HistoryAdapter extends RecyclerView.Adapter {
        List<TeamHistoryInfo.ListBean> items;
        private int homeId;

        public HistoryAdapter(List<TeamHistoryInfo.ListBean> items, int homeId) {
            this.homeId = homeId;
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            // isHomeFirst does not depend on position or viewType, so every row in both lists uses
            // the same layout.
            if (isHomeFirst()) {
                view = LayoutInflater.from(activity).inflate(R.layout.item_history_vs, parent, false);
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.item_basketball_history_vs, parent, false);
            }
            HistoryViewHolder holder = new HistoryViewHolder(view);
            holder.dateView = (TextView) view.findViewById(R.id.tvDate);
            holder.addTimeView = (TextView) view.findViewById(R.id.tvAddTime);
            holder.guestNameView = (TextView) view.findViewById(R.id.tvGuestName);
            holder.hostNameView = (TextView) view.findViewById(R.id.tvHostName);
            holder.hostView = (TextView) view.findViewById(R.id.tvHost);
            holder.hostLogo = (ImageView) view.findViewById(R.id.ivHost);
            holder.resultView = (TextView) view.findViewById(R.id.tvResult);
            holder.guestLogo = (ImageView) view.findViewById(R.id.ivGuest);
            holder.guestView = (TextView) view.findViewById(R.id.tvGuest);
            holder.statusView = (TextView) view.findViewById(R.id.tvStatus);
            holder.addLayout = view.findViewById(R.id.llAdd);
            return holder;
        }

        /**
         * True when the match went to overtime or either side's Special flag is any nonzero value;
         * this decides whether the llAdd row is shown.
         */
        protected boolean isSpecialMatch(TeamHistoryInfo.ListBean item) {
            return item.IsOvertime || item.HomeSpecial != 0 || item.GuestSpecial != 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TeamHistoryInfo.ListBean item = items.get(position);
            HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
            viewHolder.dateView.setText(item.Date);
            viewHolder.hostNameView.setText(item.HometeamName);
            viewHolder.guestNameView.setText(item.GuestteamName);
            if (isHomeFirst()) {
                viewHolder.resultView.setText(item.HometeamScore + "  :  " + item.GuestteamScore);
            } else {
                viewHolder.resultView.setText(item.GuestteamScore + "  :  " + item.HometeamScore);
            }
            Glide.with(activity).load(item.HomeFlagUrl).into(viewHolder.hostLogo);
            Glide.with(activity).load(item.GuestFlagUrl).into(viewHolder.guestLogo);
            // The row becomes visible for any special case, but each label is written only for
            // IsOvertime or for a Special value of exactly 1.
            if (isSpecialMatch(item)) {
                viewHolder.addLayout.setVisibility(View.VISIBLE);
                viewHolder.addLayout.setVisibility(View.VISIBLE);
                viewHolder.hostView.setText("");
                viewHolder.guestView.setText("");
                viewHolder.addTimeView.setText("");
                if (item.HomeSpecial == 1) {
                    viewHolder.hostView.setText("(背靠背)");
                }
                if (item.GuestSpecial == 1) {
                    viewHolder.guestView.setText("(背靠背)");
                }
                if (item.IsOvertime) {
                    viewHolder.addTimeView.setText("加时");
                }
            } else {
                viewHolder.addLayout.setVisibility(View.GONE);
            }
            // WinState is read from the match's home side: with the viewpoint team at home, 1
            // shows 胜 and 2 shows 负; otherwise the two are swapped. Example: homeId 7, HometeamId
            // 3, WinState 1 takes the else branch and shows 负 on the blue sign. Any value other
            // than 1 or 2 shows 平 in both branches.
            if (homeId == item.HometeamId) {
                if (item.WinState == 1) {
                    viewHolder.statusView.setText("胜");
                    viewHolder.statusView.setBackgroundResource(R.mipmap.sign_orange);
                } else if (item.WinState == 2) {
                    viewHolder.statusView.setText("负");
                    viewHolder.statusView.setBackgroundResource(R.mipmap.sign_blue);
                } else {
                    viewHolder.statusView.setText("平");
                    viewHolder.statusView.setBackgroundResource(R.mipmap.sign_green);
                }
            } else {
                if (item.WinState == 1) {
                    viewHolder.statusView.setText("负");
                    viewHolder.statusView.setBackgroundResource(R.mipmap.sign_blue);
                } else if (item.WinState == 2) {
                    viewHolder.statusView.setText("胜");
                    viewHolder.statusView.setBackgroundResource(R.mipmap.sign_orange);
                } else {
                    viewHolder.statusView.setText("平");
                    viewHolder.statusView.setBackgroundResource(R.mipmap.sign_green);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Plain field holder; onCreateViewHolder fills every field once per inflated row, and
     * onBindViewHolder only writes to the views.
     */
    private class HistoryViewHolder extends RecyclerView.ViewHolder {
        View addLayout;
        TextView dateView, addTimeView, guestNameView, hostNameView, hostView, guestView, resultView, statusView;
        ImageView hostLogo, guestLogo;

        public HistoryViewHolder(View itemView) {
            super(itemView);
        }
    }
}
