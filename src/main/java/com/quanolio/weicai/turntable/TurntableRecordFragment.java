/*
 * Shows a paged list of wheel prize records for the "type" given to newInstance. The first page
 * loads once, after the view is ready and while the fragment is visible. Pull-to-refresh requests
 * page 0 again. Scrolling to the end requests the next 20 using the last record's LogId as
 * minLogId. A page-0 response replaces the list given to the adapter, and later pages are appended
 * or show a no-more footer. Subclasses can change the item layout, view holder and binding.
 */
package com.quanolio.weicai.turntable;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseFragment;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.DividerDecoration;
import com.quanolio.weicai.common.EndlessScrollListener;
import com.quanolio.weicai.model.RespTurntableRecord;
import com.quanolio.weicai.util.DensityUtil;

import java.util.List;

public class TurntableRecordFragment extends BaseFragment {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecordAdapter adapter;
    private List<RespTurntableRecord.Bean> records;

    /**
     * The three flags gate loadIfVisible; userVisible starts true so a fragment that never gets a
     * visibility hint still loads.
     */
    private boolean needLoad = true;
    private boolean userVisible = true;
    private boolean ready = false;

    public static TurntableRecordFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        TurntableRecordFragment fragment = new TurntableRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lucky_record, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(DensityUtil.dpToPx(6.0F)));

        adapter = new RecordAdapter();
        adapter.createFooter(getActivity(), recyclerView);
        adapter.setEmptyView(createEmptyView());
        adapter.setLoadMoreListener(recyclerView, new EndlessScrollListener(layoutManager) {
            @Override
            public void loadMore() {
                // Paging needs a last record to read LogId from, so it is skipped while the list
                // is null or empty.
                if(!(getRecords() == null || getRecords().isEmpty())) {
                    TurntableRecordFragment.this.loadMore();
                }
            }
        });

        recyclerView.setAdapter(adapter);

        // The spinner shows until the first-page response or an error clears it.
        refreshLayout.setRefreshing(true);
        needLoad = true;
        ready = true;

        loadIfVisible();
    }

    // 仅在首次、页面可见且视图就绪时加载第一页
    public void loadIfVisible() {
        // needLoad is cleared before the request, so later visibility changes do not reload;
        // refresh goes through reload instead.
        if(needLoad && userVisible && ready) {
            needLoad = false;
            requestRecords(0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        loadIfVisible();
    }

    private View createEmptyView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.layout_empty, recyclerView, false);
    }

    public void requestRecords(final int minLogId) {
        getTask(1)
                .setUrl("Turntable/GetPriceRecord")
                .addParam("type", getArguments().getInt("type"))
                .addParam("minLogId", minLogId)
                .addParam("pageCount", 20)
                .send(new HttpRequest.ResponseCallback<RespTurntableRecord>() {
                    @Override
                    public void onSuccess(RespTurntableRecord t, boolean fromCache) {
                        // minLogId 0 marks a first page (initial load or refresh), which replaces
                        // the records list.
                        if(minLogId == 0) {
                            refreshLayout.setRefreshing(false);
                            records = t.Data;
                            setRecords(records);
                        } else {
                            adapter.setLoading(false);
                            // An empty later page means the end was reached and shows the no-more
                            // footer instead of appending.
                            if(t.Data.isEmpty()) {
                                adapter.showNoMore();
                            } else {
                                // Later pages are appended to records, the list paging reads its
                                // last LogId from, then the adapter redraws.
                                records.addAll(t.Data);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both indicators are reset because the failed request could have been a
                        // first page or a later one.
                        refreshLayout.setRefreshing(false);
                        adapter.setLoading(false);
                    }
                });
    }

    protected void setRecords(List records) {
        adapter.setItems(records);
    }

    protected RecordAdapter getAdapter() {
        return adapter;
    }

    protected void reload() {
        requestRecords(0);
    }

    protected void loadMore() {
        // Example: if the last record has LogId 5120, the next request sends minLogId 5120 with
        // pageCount 20.
        requestRecords(records.get(records.size() - 1).LogId);
    }

    protected List getRecords() {
        return records;
    }

    protected int getItemLayoutId() {
        return R.layout.item_turntable_record;
    }

    protected RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new RecordViewHolder(itemView);
    }

    /**
     * The prize row is shown for a win and hidden otherwise; both branches set it because holders
     * are reused for other rows.
     */
    protected void bindRecord(RecyclerView.ViewHolder holder, int position, RespTurntableRecord.Bean bean) {
        RecordViewHolder viewHolder = (RecordViewHolder) holder;
        viewHolder.costView.setText("花费：" + bean.DrainMoney);
        viewHolder.dateView.setText(bean.TurnTime);
        viewHolder.typeView.setText(bean.TurntableName);
        if(bean.IsPrize) {
            viewHolder.winMoneyView.setVisibility(View.VISIBLE);
            viewHolder.winMoneyView.setText("中：" + bean.PrizeName);
            viewHolder.winStatusView.setText("中奖");
        } else {
            viewHolder.winMoneyView.setVisibility(View.GONE);
            viewHolder.winStatusView.setText("未中奖");
        }
    }

    private class RecordViewHolder extends RecyclerView.ViewHolder {
        private TextView typeView;
        private TextView dateView;
        private TextView costView;
        private TextView winMoneyView;
        private TextView winStatusView;

        public RecordViewHolder(View itemView) {
            super(itemView);
            typeView = (TextView) itemView.findViewById(R.id.tvType);
            dateView = (TextView) itemView.findViewById(R.id.tvDate);
            costView = (TextView) itemView.findViewById(R.id.tvCost);
            winMoneyView = (TextView) itemView.findViewById(R.id.tvWinMoney);
            winStatusView = (TextView) itemView.findViewById(R.id.tvWinStatus);
        }
    }

    /**
     * Delegates inflation and binding to the fragment's overridable methods, so subclasses change
     * rows without replacing the adapter.
     */
    private class RecordAdapter extends BaseRecyclerAdapter<RespTurntableRecord.Bean> {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity()).inflate(getItemLayoutId(), parent, false);
            return TurntableRecordFragment.this.createViewHolder(itemView);
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, RespTurntableRecord.Bean bean) {
            bindRecord(holder, position, bean);
        }
    }
}
