/*
 * Shows the missions of one type, each with a button that starts the mission, shows it in
 * progress, or claims its prize. The type argument from newInstance goes with every GetMissionInfo
 * request. The response is kept in tasks, which getItems returns to BaseRecyclerFragment, and is
 * also passed to setItems. Pull to refresh, ExitEvent and LogoutEvent all reload the list, and a
 * successful prize claim itself posts a LogoutEvent so the rows are rebuilt from fresh data. A
 * RefreshEvent closes the host activity.
 */
package com.quanolio.weicai.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.ActionRouter;
import com.quanolio.weicai.common.BaseRecyclerFragment;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.model.RespTask;
import com.quanolio.weicai.util.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TaskFragment extends BaseRecyclerFragment<RespTask.Bean> {

    public static TaskFragment newInstance(int type){
        Bundle args = new Bundle();
        args.putInt("type",type);
        TaskFragment fragment = new TaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The last mission list received; it is null until the first successful response.
     */
    private List<RespTask.Bean> tasks;

    /**
     * Re-read from the arguments on every load.
     */
    private int type;


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showLoading();
        loadTasks();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventModels.RefreshEvent msg) {
        // Closes the whole host activity, not only this fragment.
        getActivity().finish();
    }

    @Subscribe
    public void onEvent(EventModels.ExitEvent msg) {
        // Unlike the LogoutEvent handler, this reload shows the loading indicator first.
        showLoading();
        loadTasks();
    }

    @Subscribe
    public void onEvent(EventModels.LogoutEvent msg) {
        // Reloads without the loading indicator. This fragment's own prize claims also trigger it.
        loadTasks();
    }


    private void loadTasks(){
        type = getArguments().getInt("type");
        ProviderFactory.createApiService()
                .setUrl("Account/GetMissionInfo")
                .addParam("type",type)
                .send(new HttpRequest.ResponseCallback<RespTask>() {
                    @Override
                    public void onSuccess(RespTask t, boolean fresh) {
                        // Kept so that getItems can return the list this response delivered.
                        tasks = t.Data;
                        showLoading(false);
                        setItems(t.Data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load only stops the refresh animation and leaves the current
                        // items in place.
                        showLoading(false);
                    }
                });
    }

    @Override
    protected void onRefreshData() {
        loadTasks();
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected List getItems() {
        return tasks;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_task;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView) {
        TaskHolder holder = new TaskHolder(itemView);
        // Child views are looked up once per holder, so bindItem only sets values on them.
        holder.icon = (ImageView) itemView.findViewById(R.id.ivIcon);
        holder.titleText = (TextView) itemView.findViewById(R.id.tvTitle);
        holder.sendText = (TextView) itemView.findViewById(R.id.tvSend);
        holder.actionText = (TextView) itemView.findViewById(R.id.tvAction);
        return holder;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int pos, final RespTask.Bean bean) {
        final TaskHolder h = (TaskHolder) holder;
        h.sendText.setText(bean.Description);
        h.titleText.setText(bean.MissionName);
        Glide.with(this).load(bean.IconUrl).into(h.icon);
        // State: 0 not started, 1 in progress, 2 prize ready, 3 prize taken
        switch (bean.State){
            case 0:
                h.actionText.setText("开始任务");
                h.actionText.setBackgroundResource(R.drawable.stroke_round_rect_red);
                h.actionText.setTextColor(getResources().getColor(R.color.red3));
                // Every case sets or clears the click listener because holders are recycled.
                // Without the null in cases 1 and 3, a row could keep the start or claim action of
                // an earlier item.
                h.actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Routes bean.Action only when isFastClick returns false, so rapid repeat
                        // taps are ignored.
                        if (!isFastClick())
                            ActionRouter.route(bean.Action);
                    }
                });
                break;
            case 1:
                h.actionText.setBackgroundResource(R.drawable.stroke_round_rect_grey);
                h.actionText.setTextColor(getResources().getColor(R.color.app_text2));
                h.actionText.setText("进行中");
                h.actionText.setOnClickListener(null);
                break;
            case 2:
                h.actionText.setBackgroundResource(R.drawable.stroke_round_rect_red);
                h.actionText.setTextColor(getResources().getColor(R.color.red3));
                h.actionText.setText("去领取");
                h.actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Claims the prize for this mission; roundIndex and missionId tell the
                        // server which mission round it is for.
                        getTask(1).setUrl("Account/GetMissionPrize")
                                .addParam("roundIndex",bean.MissionRoundIndex)
                                .addParam("missionId",bean.MissionId)
                                .send(new HttpRequest.ResponseCallback<BaseResp>() {
                                    @Override
                                    public void onSuccess(BaseResp t, boolean fresh) {
                                        ToastUtils.showToast("领取成功");
                                        // Posting LogoutEvent makes every registered TaskFragment,
                                        // this one included, reload, so the rows are rebuilt from
                                        // fresh data.
                                        EventBus.getDefault().post(new EventModels.LogoutEvent());
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }
                                });
                    }
                });
                break;
            case 3:
                h.actionText.setBackgroundResource(R.drawable.stroke_round_rect_grey);
                h.actionText.setTextColor(getResources().getColor(R.color.app_text2));
                h.actionText.setText("已领取");
                h.actionText.setOnClickListener(null);
                break;
        }
    }

    /**
     * Caches the icon and three text views of one mission row.
     */
    private class TaskHolder extends RecyclerView.ViewHolder{

        ImageView icon;
        TextView titleText;
        TextView sendText;
        TextView actionText;


        public TaskHolder(View itemView) {
            super(itemView);
        }
    }
}
