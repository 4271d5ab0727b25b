/*
 * Shows bet records of one kind (the quote or undertake value passed as the "type" argument) in a
 * paged list with pull-to-refresh and load-more on scroll. loadRecords is the only path to the
 * server. An empty lotteryTime replaces the list with the first page, while load-more passes the
 * LotteryTime of the last loaded record and appends the reply. The records list is shared between
 * the request callback, the load-more listener and the adapter. EventBus events trigger a fresh
 * first-page load, and tapping a row opens TradeDetailActivity for that record.
 */
package com.quanolio.weicai.guess.kuaisan;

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
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.model.RespBetRecord;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

public class BetRecordFragment extends BaseFragment {

    /**
     * Argument value for the quote kind; bindItemViewHolder compares betType against it to choose
     * the label pair.
     */
    public static String quoteType = "quote";

    /**
     * Argument value for the undertake kind; any betType other than quoteType gets the second
     * label pair.
     */
    public static String undertakeType = "undertake";

    /**
     * Read from the "type" argument in onViewCreated, sent to the server as "type" and passed on
     * to the detail screen.
     */
    private String betType;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Null until the first page arrives. After that it is the list handed to the adapter, which
     * load-more appends to before handing it over again.
     */
    private List<RespBetRecord.Bean> records;

    private BetRecordAdapter adapter;

    /**
     * Kept as a field so a load-more that returns nothing can call finishLoad(true) on it.
     */
    private EndlessScrollListener loadMoreListener;

    /**
     * Use this factory rather than the constructor: onViewCreated calls getArguments(), which is
     * null on an instance created without these arguments.
     */
    public static BetRecordFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        BetRecordFragment fragment = new BetRecordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    // An empty lotteryTime reloads the first page; otherwise loads the page after that time.
    private void loadRecords(final String  lotteryTime) {
        // Asks for 20 records per call. Code comes from the host activity's "code" intent extra,
        // so the host must carry that extra.
        ProviderFactory.createApiService().setUrl("Game/GetMyGameRecord")
                .addParam("Code", getActivity().getIntent().getStringExtra("code"))
                .addParam("type", betType)
                .addParam("lotteryTime", lotteryTime)
                .addParam("pagecount", 20)
                .send(new HttpRequest.ResponseCallback<RespBetRecord>() {
                    @Override
                    public void onSuccess(RespBetRecord resp, boolean fromCache) {
                        // lotteryTime must be non-null because isEmpty is called on it; the
                        // refresh path passes "".
                        if (lotteryTime.isEmpty()) {
                            refreshLayout.setRefreshing(false);
                            // The first page replaces the whole list, so a refresh discards every
                            // page that load-more had appended earlier.
                            records = resp.Data;
                            adapter.setItems(records);
                        } else {
                            adapter.setLoading(false);
                            // When AppUtils.isListEmpty reports the page empty, the footer
                            // switches to its no-more state and finishLoad(true) is called on the
                            // scroll listener instead of appending.
                            if (!AppUtils.isListEmpty(resp.Data)) {
                                records.addAll(resp.Data);
                                adapter.setItems(records);
                            } else {
                                adapter.showNoMore();
                                loadMoreListener.finishLoad(true);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Both indicators are cleared whichever kind of load failed, so neither
                        // the swipe spinner nor the footer stays on after an error.
                        refreshLayout.setRefreshing(false);
                        adapter.setLoading(false);
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        return inflater.inflate(R.layout.fragment_bet_record, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be read before the first loadRecords call below, which sends it as a request
        // parameter.
        betType = getArguments().getString("type");

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords("");
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);

        // 6 dp converted to pixels is passed to DividerDecoration as the gap between record rows.
        recyclerView.addItemDecoration(new DividerDecoration(DensityUtil.dpToPx(6)));

        loadMoreListener = new EndlessScrollListener(manager) {
            @Override
            public void loadMore() {
                // Load-more needs an anchor, and with no records yet there is no last LotteryTime,
                // so the call is skipped. With 20 records loaded, the 20th record's LotteryTime is
                // sent and the next page is appended.
                if (!(records == null || records.isEmpty())) {
                    adapter.setLoading(true);
                    loadRecords(records.get(records.size() - 1).LotteryTime);
                }
            }
        };

        // The adapter has to exist before loadRecords runs, because the request callbacks call
        // adapter methods.
        adapter = new BetRecordAdapter();
        adapter.createFooter(getActivity(), recyclerView);
        adapter.setLoadMoreListener(recyclerView, loadMoreListener);
        recyclerView.setAdapter(adapter);

        // The spinner is turned on by hand for the initial load because onRefresh fires only on a
        // user swipe; onSuccess or onError turns it off again.
        refreshLayout.setRefreshing(true);
        loadRecords("");

        // Registration happens in onViewCreated and unregistration in onDestroyView, so the
        // pairing holds each time the view is created.
        EventBus.getDefault().register(this);
    }

    /**
     * An ExitEvent reloads the first page and shows the spinner while it loads.
     */
    @Subscribe
    public void onLogin(EventModels.ExitEvent event) {
        refreshLayout.setRefreshing(true);
        loadRecords("");
    }

    /**
     * A CloseEvent reloads the first page without turning the spinner on; the setRefreshing(false)
     * in the callback is then a no-op.
     */
    @Subscribe
    public void onEvent(EventModels.CloseEvent event) {
        loadRecords("");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The view fields are filled in by createItemViewHolder rather than by this constructor, so a
     * holder is only complete when built there.
     */
    private class BetRecordHolder extends RecyclerView.ViewHolder {

        TextView weekNumText;

        TextView teamText;

        TextView dateText;

        TextView stateText;

        TextView winMoneyText;

        LinearLayout typeLayout;

        TextView playTypeText;

        TextView playTypeNameText;

        TextView openMoneyText;

        TextView openMoneyNameText;

        TextView dealSumText;

        TextView tipText;

        View winLayout;

        ImageView roomImage;

        public BetRecordHolder(View itemView) {
            super(itemView);
        }
    }

    private class BetRecordAdapter extends BaseRecyclerAdapter<RespBetRecord.Bean> {


        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ball_record, parent, false);
            BetRecordHolder holder = new BetRecordHolder(view);
            holder.weekNumText = (TextView) view.findViewById(R.id.tvWeekNum);
            holder.teamText = (TextView) view.findViewById(R.id.tvTeam);
            holder.dateText = (TextView) view.findViewById(R.id.tvDate);
            holder.stateText = (TextView) view.findViewById(R.id.tvState);
            holder.winMoneyText = (TextView) view.findViewById(R.id.tvWinMoney);
            holder.typeLayout = (LinearLayout) view.findViewById(R.id.llType);
            holder.playTypeText = (TextView) view.findViewById(R.id.tvPlayType);
            holder.playTypeNameText = (TextView) view.findViewById(R.id.tvPlayTypeName);
            holder.openMoneyText = (TextView) view.findViewById(R.id.tvOpenMoney);
            holder.openMoneyNameText = (TextView) view.findViewById(R.id.tvOpenMoneyName);
            holder.dealSumText = (TextView) view.findViewById(R.id.tvDealSum);
            holder.tipText = (TextView) view.findViewById(R.id.tvTip);
            holder.winLayout = view.findViewById(R.id.llWin);
            holder.roomImage = (ImageView) view.findViewById(R.id.ivRoom);
            return holder;
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position, final RespBetRecord.Bean item) {
            // Holders reaching here are expected to come from createItemViewHolder; a holder of
            // any other type makes this cast throw ClassCastException.
            final BetRecordHolder viewHolder = (BetRecordHolder) holder;
            viewHolder.dateText.setText(item.LotteryTime);
            viewHolder.weekNumText.setText(item.ShowNumber);
            // The cast to long drops any fractional part of a floating amount, so 1500.75 is
            // formatted as 1500.
            viewHolder.openMoneyText.setText(StringUtils.formatThousands((long) item.Money));
            viewHolder.dealSumText.setText(StringUtils.formatThousands((long) item.DealMoney));
            // Reset on every bind because holders are recycled: bindStatus turns the win panel on
            // only for statuses 5 and 9, and without this reset a recycled row would keep the
            // previous row's panel.
            viewHolder.winLayout.setVisibility(View.GONE);
            viewHolder.stateText.setVisibility(View.VISIBLE);

            // RoomId 0 hides the room icon; any other id shows it.
            if (item.RoomId == 0) {
                viewHolder.roomImage.setVisibility(View.GONE);
            } else {
                viewHolder.roomImage.setVisibility(View.VISIBLE);
            }

            // The host must be a BetRecordActivity, or this cast throws. Theme 1 shows Remark on
            // the team line and the bet type in its own field; other themes put the bet type on
            // the team line and hide that field.
            if (((BetRecordActivity) getActivity()).getThemeCode() == 1) {
                viewHolder.playTypeNameText.setBackgroundResource(R.drawable.solid_round_blue);
                viewHolder.playTypeText.setVisibility(View.VISIBLE);
                viewHolder.teamText.setText(item.Remark);
                // Each single space becomes four, which widens the gaps: "A B" becomes "A    B".
                // BettingType must be non-null here.
                viewHolder.playTypeText.setText(item.BettingType.replace(" ", "    "));
            } else {
                viewHolder.playTypeNameText.setBackgroundResource(R.drawable.solid_round_orange);
                viewHolder.playTypeText.setVisibility(View.GONE);
                viewHolder.teamText.setText(item.BettingType.replace(" ", "    "));
            }

            // Calling equals on quoteType tolerates a null betType; anything other than the quote
            // kind falls to the else branch.
            if (quoteType.equals(betType)) {
                viewHolder.playTypeNameText.setText("开盘");
                viewHolder.openMoneyNameText.setText("开盘金额");
            } else {
                viewHolder.playTypeNameText.setText("投注");
                viewHolder.openMoneyNameText.setText("投注金额");
            }

            bindStatus(item, viewHolder);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen receives the theme code, the record kind and the record
                    // itself under "info".
                    startActivity(new Intent(getActivity(), TradeDetailActivity.class)
                            .putExtra("theme", ((BetRecordActivity) getActivity()).getThemeCode())
                            .putExtra("type", betType)
                            .putExtra("info", item));
                }
            });
        }

        /**
         * Maps Status to the state label. Statuses 5 and 9 share one label and also reveal the win
         * panel, and 6 and 7 share one label. A status outside 1 to 9 matches no case and sets no
         * text.
         */
        private void bindStatus(RespBetRecord.Bean item, BetRecordHolder viewHolder) {
            switch (item.Status) {
                case 1:
                    viewHolder.stateText.setText("可投注");
                    break;
                case 2:
                    viewHolder.stateText.setText("暂停投注");
                    break;
                case 3:
                    viewHolder.stateText.setText("关闭投注，等待开奖");
                    break;
                case 4:
                    viewHolder.stateText.setText("正在开奖");
                    break;
                case 5:
                case 9:
                    viewHolder.winLayout.setVisibility(View.VISIBLE);
                    viewHolder.stateText.setText("已开奖");
                    // Zero counts as a win here: a WinMoney of 0 shows in orange with a + prefix,
                    // while negative amounts show in green without the added +.
                    if (item.WinMoney >= 0) {
                        viewHolder.winMoneyText.setTextColor(getResources().getColor(R.color.orange));
                        viewHolder.winMoneyText.setText("+" + StringUtils.formatThousands((long) item.WinMoney));
                    } else {
                        viewHolder.winMoneyText.setTextColor(getResources().getColor(R.color.text_green_light));
                        viewHolder.winMoneyText.setText(StringUtils.formatThousands((long) item.WinMoney));
                    }
                    // %.2f needs Tax to be a float or double and %d needs FeeMoney to be an
                    // integer type, otherwise String.format throws. A Tax of 0.05 prints as 0.05.
                    viewHolder.tipText.setText(String.format("税率%.2f 手续费%d", item.Tax, item.FeeMoney));
                    break;
                case 6:
                case 7:
                    viewHolder.stateText.setText("退款中");
                    break;
                case 8:
                    viewHolder.stateText.setText("退款成功");
                    break;
            }
        }
    }
}
