/*
 * Loads one group's fixtures of a given type from the server and lists them. onViewCreated sets up
 * the list and loads with the groupId and type given to newInstance, and refresh reloads with new
 * values once the view exists. Each load shows the loading indicator. Its callback hides the
 * indicator and, on success, passes the list to ScheduleAdapter, which draws each fixture with
 * shortened team names and either VS or the score.
 */
package com.quanolio.weicai.guess.football;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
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
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.model.RespRaceList;
import com.quanolio.weicai.model.ScheduleListBean;

import java.util.List;

public class FootballScheduleFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private ScheduleAdapter adapter;
    /**
     * Last loaded list, set only on success.
     */
    private List<ScheduleListBean> schedules;

    public static FootballScheduleFragment newInstance(int groupId, int type) {
        Bundle args = new Bundle();
        args.putInt("groupId", groupId);
        args.putInt("type", type);
        FootballScheduleFragment fragment = new FootballScheduleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Ignored until onViewCreated has set recyclerView, so an early call has no effect and the
     * first load uses the arguments. The new values are not written into the arguments, so a
     * recreated view loads the original groupId and type again.
     */
    public void refresh(int groupid, int type) {
        if (recyclerView != null) {
            showLoading();
            loadSchedules(groupid, type);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_recycler2, container, false);
    }

    private void loadSchedules(int groupid, int type) {
        getTask(1)
                .setUrl("Game/GetFootballScheduleListByGroup")
                .addParam("groupid", groupid)
                .addParam("type", type)
                .send(new HttpRequest.ResponseCallback<RespRaceList>() {
                    @Override
                    public void onSuccess(RespRaceList resp, boolean cancel) {
                        // The indicator is hidden on success and on error alike, so every
                        // showLoading has a matching hideLoading.
                        hideLoading();
                        schedules = resp.Data;
                        adapter.setItems(schedules);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                    }
                });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        adapter = new ScheduleAdapter();
        recyclerView.setAdapter(adapter);
        // The first load uses the groupId and type stored by newInstance.
        showLoading();
        loadSchedules(getArguments().getInt("groupId"), getArguments().getInt("type"));
    }

    private class ScheduleAdapter extends BaseRecyclerAdapter {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new ScheduleViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_football_race, parent, false));
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object resp) {
            ScheduleViewHolder scheduleHolder = (ScheduleViewHolder) holder;
            ScheduleListBean schedule = (ScheduleListBean) resp;

            // Both the home and the guest name are cut with truncateName, so the two sides are
            // shortened alike.
            scheduleHolder.homeNameText.setText(CommonUtils.truncateName(schedule.HometeamName));
            scheduleHolder.guestNameText.setText(CommonUtils.truncateName(schedule.GuestteamName));
            Glide.with(getActivity()).load(schedule.HomeFlagUrl).into(scheduleHolder.homeIcon);
            Glide.with(getActivity()).load(schedule.GuestFlagUrl).into(scheduleHolder.guestIcon);
            // StartTime is followed by a fixed suffix label.
            scheduleHolder.startTimeText.setText(schedule.StartTime + " 开赛");
            // Only the home score is tested. Null gives VS with overText hidden; any other value
            // shows both scores, for example 2 : 1, with overText shown. Both branches set the
            // visibility because holders are reused.
            if (schedule.HometeamScore == null) {
                scheduleHolder.overText.setVisibility(View.GONE);
                scheduleHolder.scoreText.setText("VS");
            } else {
                scheduleHolder.scoreText.setText(schedule.HometeamScore + " : " + schedule.GuestteamScore);
                scheduleHolder.overText.setVisibility(View.VISIBLE);
            }

        }
    }

    private class ScheduleViewHolder extends RecyclerView.ViewHolder {
        private TextView startTimeText;
        private ImageView homeIcon;
        private TextView homeNameText;
        private TextView scoreText;
        private TextView guestNameText;
        private ImageView guestIcon;
        private TextView overText;

        public ScheduleViewHolder(View itemView) {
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
