/*
 * Lists fixtures handed in through the arguments, with no network request. newInstance stores the
 * list as a parcelable ArrayList, so ScheduleListBean must be Parcelable. onViewCreated reads the
 * list back and gives it to ScheduleListAdapter before attaching the adapter. Rows use the same
 * item layout as FootballScheduleFragment but show team names in full.
 */
package com.quanolio.weicai.guess.football;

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
import com.quanolio.weicai.base.BaseFragment;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.common.DividerDecoration;
import com.quanolio.weicai.model.ScheduleListBean;

import java.util.ArrayList;
import java.util.List;

public class ScheduleListFragment extends BaseFragment {

    /**
     * Set once from the arguments and used only to fill the adapter.
     */
    private List<ScheduleListBean> schedules;

    public static ScheduleListFragment newInstance(ArrayList<ScheduleListBean> list) {
        Bundle args = new Bundle();
        // The list travels in the bundle, so it is still there when the fragment is recreated from
        // its arguments.
        args.putParcelableArrayList("list", list);
        ScheduleListFragment fragment = new ScheduleListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_recycler2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration());
        ScheduleListAdapter adapter = new ScheduleListAdapter();
        // Items are set before the adapter is attached, so the list already has them when it first
        // lays out.
        schedules = getArguments().getParcelableArrayList("list");
        adapter.setItems(schedules);
        recyclerView.setAdapter(adapter);
    }

    private class ScheduleListAdapter extends BaseRecyclerAdapter {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new ScheduleListViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_football_race, parent, false));
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object resp) {
            ScheduleListViewHolder scheduleHolder = (ScheduleListViewHolder) holder;
            ScheduleListBean schedule = (ScheduleListBean) resp;

            // Names are shown in full here; FootballScheduleFragment shortens them.
            scheduleHolder.homeNameText.setText(schedule.HometeamName);
            scheduleHolder.guestNameText.setText(schedule.GuestteamName);
            Glide.with(getActivity()).load(schedule.HomeFlagUrl).into(scheduleHolder.homeIcon);
            Glide.with(getActivity()).load(schedule.GuestFlagUrl).into(scheduleHolder.guestIcon);
            scheduleHolder.startTimeText.setText(schedule.StartTime + " 开赛");
            // A null home score gives VS with overText hidden; any other value shows both scores
            // and overText. Setting the visibility in both branches keeps a reused holder from
            // showing the previous row's state.
            if (schedule.HometeamScore == null) {
                scheduleHolder.overText.setVisibility(View.GONE);
                scheduleHolder.scoreText.setText("VS");
            } else {
                scheduleHolder.scoreText.setText(schedule.HometeamScore + " : " + schedule.GuestteamScore);
                scheduleHolder.overText.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Same views and ids as the row holder in FootballScheduleFragment.
     */
    private class ScheduleListViewHolder extends RecyclerView.ViewHolder {
        private TextView startTimeText;
        private ImageView homeIcon;
        private TextView homeNameText;
        private TextView scoreText;
        private TextView guestNameText;
        private ImageView guestIcon;
        private TextView overText;

        public ScheduleListViewHolder(View itemView) {
            super(itemView);
            startTimeText = (TextView) itemView.findViewById(R.id.tvStartTime);
            homeIcon = (ImageView) itemView.findViewById(R.id.ivHome);
            homeNameText = (TextView) itemView.findViewById(R.id.tvHome);
            scoreText = (TextView) itemView.findViewById(R.id.tvScore);
            guestNameText = (TextView) itemView.findViewById(R.id.tvGuest);
            guestIcon = (ImageView) itemView.findViewById(R.id.ivGuest);
            overText = (TextView) itemView.findViewById(R.id.tvOver);
        }
    }
}
