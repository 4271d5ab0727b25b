/*
 * Shows a paged list of the user's game records of one type (from the "type" argument) for one
 * lottery code, fetched from "Game/GetMyGameRecord" 20 at a time. A pull-to-refresh, a
 * lottery-code change or an ExitEvent reloads from the start by sending an empty lotteryTime.
 * Scrolling to the end sends the last loaded record's LotteryTime as a cursor, and the reply is
 * appended to the shared records list. Each row's labels depend on recordType, and its state text
 * depends on a status switch. Tapping a row opens TradeDetailActivity with that record.
 */
package com.quanolio.weicai.my;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseFragment;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.DividerDecoration;
import com.quanolio.weicai.common.EndlessScrollListener;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.guess.kuaisan.TradeDetailActivity;
import com.quanolio.weicai.model.RespBetRecord;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BetRecordFragment extends BaseFragment {

    /**
     * Values for newInstance's type argument; rows compare recordType only against QUOTE_TYPE, so
     * any other value gets the betting labels.
     */
    public static String UNDERTAKE_TYPE = "undertake";
    public static String QUOTE_TYPE = "quote";
    /**
     * Backs the adapter: it is replaced on refresh, appended on load-more and null until the first
     * successful load. Its last element's LotteryTime is the paging cursor.
     */
    private List<RespBetRecord.Bean> records;
    private EndlessScrollListener loadMoreListener;
    private BetRecordAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Sent as "Code" on every request until setLotteryCode replaces it.
     */
    private String lotteryCode = "all";
    private String recordType; // 记录类型：开盘(quote) 或投注

    /**
     * The type is stored in the arguments under "type" so onViewCreated can read it back into
     * recordType.
     */
    public static BetRecordFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        BetRecordFragment fragment = new BetRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bet_record, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be read before the first loadRecords call below, which sends recordType as the
        // "type" parameter.
        recordType = getArguments().getString("type");
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords("");
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(DensityUtil.dp2px(6)));
        // Does nothing until at least one record is loaded, because the cursor comes from the last
        // record; e.g. with 20 loaded, the request carries records.get(19).LotteryTime.
        loadMoreListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void loadMore() {
                if (records == null || records.isEmpty()) {
                    return;
                }
                adapter.setLoading(true);
                loadRecords(records.get(records.size() - 1).LotteryTime);
            }
        };
        adapter = new BetRecordAdapter();
        adapter.createFooter(getActivity(), recyclerView);
        adapter.setLoadMoreListener(recyclerView, loadMoreListener);
        recyclerView.setAdapter(adapter);

        // setRefreshing(true) does not fire onRefresh, so the initial load is started by hand on
        // the next line.
        refreshLayout.setRefreshing(true);
        loadRecords("");// 空字符串表示刷新
        // The guard matters because onViewCreated can run again for the same instance while it
        // stays registered until onDestroy, and EventBus rejects a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * An ExitEvent reloads the first page with the current code and type.
     */
    @Subscribe
    public void onLogin(EventModels.ExitEvent event) {
        loadRecords("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Before onViewCreated the adapter is null, so only the code is stored and the initial load
     * picks it up; afterwards the list reloads from the first page.
     */
    public void setLotteryCode(String code) {
        this.lotteryCode = code;
        if (adapter != null) {
            loadRecords("");// 空字符串表示刷新
        }
    }

    /**
     * An empty lotteryTime means refresh (replace the list), and any other value means load the
     * page after that cursor (append); the callback branches on the same value.
     */
    private void loadRecords(final String lotteryTime) {
        // Code 为彩种编码，type 为记录类型
        getTask(1).setUrl("Game/GetMyGameRecord")
                .addParam("Code", lotteryCode)
                .addParam("type", recordType)
                .addParam("lotteryTime", lotteryTime)
                .addParam("pagecount", 20)
                .send(new HttpRequest.ResponseCallback<RespBetRecord>() {
                    @Override
                    public void onSuccess(RespBetRecord respBetRecord, boolean fromCache) {
                        // The refresh path replaces the list outright, so an empty or null Data
                        // just clears it; setItems also resets the paging state in
                        // loadMoreListener.
                        if (lotteryTime.isEmpty()) {//刷新操作
                            refreshLayout.setRefreshing(false);
                            records = respBetRecord.Data;
                            adapter.setItems(records);
                        } else {//加载更多的结果
                            // The footer's loading state is cleared before branching, so it is
                            // cleared whether data arrived or not.
                            adapter.setLoading(false);
                            if (!AppUtils.isListEmpty(respBetRecord.Data)) {
                                // records is non-null here because loadMore returns early when
                                // nothing is loaded; e.g. 20 existing plus 15 returned gives 35
                                // items.
                                records.addAll(respBetRecord.Data);
                                adapter.setItems(records);
                            } else {//没有更多的内容啦
                                // An empty or null page shows the no-more footer and calls
                                // finishLoad(true) on the scroll listener.
                                adapter.showNoMore();
                                loadMoreListener.finishLoad(true);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Both indicators are cleared on any failure, whether from a refresh or a
                        // load-more, and records is left unchanged.
                        refreshLayout.setRefreshing(false);
                        adapter.setLoading(false);
                    }
                });
    }

    /**
     * All fields are looked up once in createItemViewHolder and reused when the holder is rebound.
     */
    private class BetRecordViewHolder extends RecyclerView.ViewHolder {

        TextView weekNumView;
        TextView dateView;
        TextView teamView;
        TextView playTypeView;
        TextView winMoneyView;
        TextView stateView;
        LinearLayout typeLayout;
        TextView openMoneyView;
        TextView dealSumView;
        TextView tipView;
        View winLayout;
        TextView playTypeNameView; // 默认为投注，开盘的时候显示开盘
        TextView openMoneyNameView; // 开盘金额 投注/开盘
        ImageView roomIcon;

        public BetRecordViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class BetRecordAdapter extends BaseRecyclerAdapter<RespBetRecord.Bean> {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ball_record, parent, false);
            BetRecordViewHolder holder = new BetRecordViewHolder(view);
            holder.weekNumView = (TextView) view.findViewById(R.id.tvWeekNum);
            holder.teamView = (TextView) view.findViewById(R.id.tvTeam);
            holder.dateView = (TextView) view.findViewById(R.id.tvDate);
            holder.stateView = (TextView) view.findViewById(R.id.tvState);
            holder.winMoneyView = (TextView) view.findViewById(R.id.tvWinMoney);
            holder.typeLayout = (LinearLayout) view.findViewById(R.id.llType);
            holder.playTypeView = (TextView) view.findViewById(R.id.tvPlayType);
            holder.playTypeNameView = (TextView) view.findViewById(R.id.tvPlayTypeName);
            holder.openMoneyView = (TextView) view.findViewById(R.id.tvOpenMoney);
            holder.openMoneyNameView = (TextView) view.findViewById(R.id.tvOpenMoneyName);
            holder.dealSumView = (TextView) view.findViewById(R.id.tvDealSum);
            holder.tipView = (TextView) view.findViewById(R.id.tvTip);
            holder.roomIcon = (ImageView) view.findViewById(R.id.ivRoom);
            holder.winLayout = view.findViewById(R.id.llWin);
            return holder;
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int i, final RespBetRecord.Bean bean) {
            BetRecordViewHolder holder = (BetRecordViewHolder) viewHolder;
            holder.dateView.setText(bean.LotteryTime);
            holder.weekNumView.setText(bean.ShowNumber);
            // The cast to long drops any fraction before formatting, e.g. 1234.9 shows as 1234.
            holder.openMoneyView.setText(StringUtils.formatThousands((long) bean.Money));
            holder.dealSumView.setText(StringUtils.formatThousands((long) bean.DealMoney));
            holder.winLayout.setVisibility(View.GONE);
            holder.stateView.setVisibility(View.VISIBLE);
            if (bean.RoomId == 0) {
                holder.roomIcon.setVisibility(View.GONE);
            } else {
                holder.roomIcon.setVisibility(View.VISIBLE);
            }
            // With a Remark, the team line shows the Remark and BettingType moves to its own view.
            // Without one, BettingType takes the team line and the play-type view is hidden. Each
            // space becomes four, e.g. "A B" becomes "A    B".
            if (bean.Remark != null) {//判断盘口匹配的主题是什么
                holder.playTypeNameView.setBackgroundResource(R.drawable.solid_round_blue);
                holder.playTypeView.setVisibility(View.VISIBLE);
                holder.teamView.setText(bean.Remark);
                holder.playTypeView.setText(bean.BettingType.replace(" ", "    "));
            } else {
                holder.playTypeNameView.setBackgroundResource(R.drawable.solid_round_orange);
                holder.playTypeView.setVisibility(View.GONE);
                holder.teamView.setText(bean.BettingType.replace(" ", "    "));
            }
            // The badge and amount labels follow the fragment's recordType, not any field of the
            // record.
            if (QUOTE_TYPE.equals(recordType)) {
                holder.playTypeNameView.setText("开盘");
                holder.openMoneyNameView.setText("开盘金额");
            } else {
                holder.playTypeNameView.setText("投注");
                holder.openMoneyNameView.setText("投注金额");
            }
            setStatusView(bean, holder);
            // The theme extra is 1 when Remark is present and 2 otherwise; recordType and the
            // whole bean go along as "type" and "info".
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // theme 决定 TradeDetailActivity 界面的主题
                    startActivity(new Intent(getActivity(), TradeDetailActivity.class)
                            .putExtra("theme", bean.Remark == null ? 2 : 1)
                            .putExtra("type", recordType)
                            .putExtra("info", bean));
                }
            });
        }

        /**
         * Statuses 5 and 9 show the result block: a WinMoney of zero or more is orange with a "+"
         * prefix (0 gives "+0"), and a negative one is green with its own minus sign. The tip
         * prints Tax to two decimals, e.g. 0.05, and FeeMoney through %d, so it must be an
         * integral type. Other listed codes only set the state text, and unlisted codes set none.
         */
        private void setStatusView(RespBetRecord.Bean record, BetRecordViewHolder holder) {
            switch (record.Status) {// 根据状态显示文字
                case 9:
                case 5:
                    holder.winLayout.setVisibility(View.VISIBLE);
                    holder.stateView.setText("已开奖");
                    if (record.WinMoney >= 0) {
                        holder.winMoneyView.setTextColor(getResources().getColor(R.color.orange));
                        holder.winMoneyView.setText("+" + StringUtils.formatThousands((long) record.WinMoney));
                    } else {
                        holder.winMoneyView.setTextColor(getResources().getColor(R.color.text_green_light));
                        holder.winMoneyView.setText(StringUtils.formatThousands((long) record.WinMoney));
                    }
                    holder.tipView.setText(String.format("税率%.2f 手续费%d", record.Tax, record.FeeMoney));
                    break;
                case 1:
                    holder.stateView.setText("可投注");
                    break;
                case 2:
                    holder.stateView.setText("暂停投注");
                    break;
                case 3:
                    holder.stateView.setText("关闭投注，等待开奖");
                    break;
                case 4:
                    holder.stateView.setText("正在开奖");
                    break;
                case 6:
                case 7:
                    holder.stateView.setText("退款中");
                    break;
                case 8:
                    holder.stateView.setText("退款成功");
                    break;
            }
        }

    }
}
