/*
 * Paged list of the user's lucky-draw records of one type, first loaded once the view exists and
 * the page is visible. requestRecords(0) fetches the first 20 and replaces the list;
 * pull-to-refresh does the same. Scrolling to the end asks for the page after the last shown
 * record's DealId and appends it, or shows the no-more footer when that page is empty. Item
 * creation and binding run through the fragment's protected methods, which RecordAdapter delegates
 * to.
 */
package com.quanolio.weicai.buy;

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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseFragment;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.DividerDecoration;
import com.quanolio.weicai.common.EndlessScrollListener;
import com.quanolio.weicai.model.RespLuckBase;
import com.quanolio.weicai.model.RespLuckInfo;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.StringUtils;

import java.util.List;

public class LuckyRecordFragment extends BaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * The first load runs once the view exists and the page is visible; loadPending prevents a
     * second one. userVisible starts true, so it can run from onViewCreated with no visibility
     * callback.
     */
    private boolean loadPending = true;
    private boolean userVisible = true;
    private boolean viewReady;
    private RecordAdapter adapter;
    /**
     * Null until the first page arrives; afterwards it is the list that later pages are appended
     * to.
     */
    private List<RespLuckInfo> records;

    /**
     * The type is stored in the arguments and sent as the "type" parameter on every request.
     */
    public static LuckyRecordFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        LuckyRecordFragment fragment = new LuckyRecordFragment();
        fragment.setArguments(bundle);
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
                refresh();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(DensityUtil.dp2px(5.0f)));
        adapter = new RecordAdapter();
        adapter.createFooter(getActivity(), recyclerView);
        adapter.setEmptyView(createEmptyView());
        adapter.setLoadMoreListener(recyclerView, new EndlessScrollListener(layoutManager) {
            @Override
            public void loadMore() {
                // Paging needs a last record for its DealId, so it is skipped while the list is
                // null or empty.
                if (getRecords() != null && !getRecords().isEmpty()) {
                    LuckyRecordFragment.this.loadMore();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The spinner stays until the first page or an error arrives.
        refreshLayout.setRefreshing(true);
        // Each new view resets the flag, so a recreated view loads once again.
        loadPending = true;
        viewReady = true;
        loadIfVisible();
    }

    /**
     * 条件满足时才真正去获取数据
     */
    public void loadIfVisible() {
        // The flag is cleared before the request, so later visibility changes do not start it
        // again; refresh and paging call requestRecords directly and bypass this check.
        if (loadPending && userVisible && viewReady) {
            loadPending = false;
            requestRecords(0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onViewCreated; viewReady then holds the load back until the
        // view exists.
        userVisible = isVisibleToUser;
        loadIfVisible();
    }

    private View createEmptyView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.layout_empty, recyclerView, false);
    }

    /**
     * A dealId of 0 asks for the first page; otherwise it is the last shown record's DealId and
     * the server is asked for the page after it.
     */
    public void requestRecords(final int dealId) {
        getTask(1)
                .setUrl("Luck/GetLuckRecord")
                .addParam("type", getArguments().getInt("type"))
                .addParam("pageCount", 20)
                .addParam("dealId", dealId)
                .send(new HttpRequest.ResponseCallback<RespLuckBase>() {
                    @Override
                    public void onSuccess(RespLuckBase resp, boolean cache) {
                        if (dealId == 0) {
                            refreshLayout.setRefreshing(false);
                            // The first page replaces records with the response list, which later
                            // pages are appended to.
                            records = resp.Data;
                            setRecords(records);
                        } else {
                            getAdapter().setLoading(false);
                            // An empty page ends paging with the no-more footer; otherwise the
                            // rows are appended and the whole list is set on the adapter again.
                            if (resp.Data.isEmpty()) {
                                getAdapter().showNoMore();
                            } else {
                                records.addAll(resp.Data);
                                setRecords(records);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Both indicators are cleared whichever request failed.
                        refreshLayout.setRefreshing(false);
                        getAdapter().setLoading(false);

                    }
                });
    }

    protected void setRecords(List records) {
        adapter.setItems(records);
    }

    protected RecordAdapter getAdapter() {
        return adapter;
    }

    protected void refresh() {
        requestRecords(0);
    }

    protected void loadMore() {
        // Example: if the last shown record has DealId 1234, the next request sends dealId=1234.
        requestRecords(records.get(records.size() - 1).DealId);
    }

    protected List getRecords() {
        return records;
    }

    /**
     * Delegates layout, holder creation and binding to the fragment's protected methods, so a
     * subclass can override them.
     */
    private class RecordAdapter extends BaseRecyclerAdapter<RespLuckInfo> {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getActivity()).inflate(getItemLayoutId(), parent, false);
            return LuckyRecordFragment.this.createViewHolder(v);
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position, RespLuckInfo luckInfo) {
            bindRecord(viewHolder, position, luckInfo);
        }

    }

    private class LuckyRecordHolder extends RecyclerView.ViewHolder {
        TextView weekNumText;
        TextView statusText;
        TextView nameText;
        TextView sendText;
        TextView costText;
        TextView dateText;
        TextView countText;
        TextView totalCostText;

        ImageView statusIcon;
        ImageView picImage;

        View statusContainer;

        public LuckyRecordHolder(View v) {
            super(v);
        }
    }

    protected int getItemLayoutId() {
        return R.layout.item_lucky_record;
    }

    protected RecyclerView.ViewHolder createViewHolder(View v) {
        LuckyRecordHolder holder = new LuckyRecordHolder(v);
        holder.weekNumText = (TextView) v.findViewById(R.id.tvWeekNum);
        holder.statusText = (TextView) v.findViewById(R.id.tvStatus);

        holder.nameText = (TextView) v.findViewById(R.id.tvName);
        holder.sendText = (TextView) v.findViewById(R.id.tvCaidouSend);
        holder.costText = (TextView) v.findViewById(R.id.tvCost);
        holder.dateText = (TextView) v.findViewById(R.id.tvDate);
        holder.countText = (TextView) v.findViewById(R.id.tvCount);
        holder.totalCostText = (TextView) v.findViewById(R.id.tvTotalCost);
        holder.statusIcon = (ImageView) v.findViewById(R.id.ivStatus);
        holder.picImage = (ImageView) v.findViewById(R.id.ivPic);

        // The remark row, hidden when the record has no remark.
        holder.statusContainer = v.findViewById(R.id.llSend);
        return holder;
    }

    /**
     * Holders are recycled, so every field is set on every bind; the remark row and the win icon
     * set visibility in both branches for the same reason.
     */
    protected void bindRecord(RecyclerView.ViewHolder viewHolder, int position, final RespLuckInfo luckInfo) {
        LuckyRecordHolder holder = (LuckyRecordHolder) viewHolder;

        if (StringUtils.isEmpty(luckInfo.Remark)) {
            holder.statusContainer.setVisibility(View.GONE);
        } else {
            holder.statusContainer.setVisibility(View.VISIBLE);
            holder.sendText.setText(luckInfo.Remark);
        }
        holder.costText.setText(StringUtils.formatThousands((long) luckInfo.RequireBonusOnce));
        holder.countText.setText("共" + luckInfo.AttendCount + "份");
        holder.dateText.setText(luckInfo.AttendTime);
        holder.nameText.setText(luckInfo.LuckName);
        holder.weekNumText.setText(luckInfo.ShowNumber);
        // Total is the per-share cost times the share count, e.g. 500 × 3 = 1500, formatted like
        // the per-share cost.
        holder.totalCostText.setText(StringUtils.formatThousands((long) (luckInfo.RequireBonusOnce * luckInfo.AttendCount)));
        Glide.with(getActivity())
                .load(luckInfo.SmallImgUrl)
                .into(holder.picImage);

        if (luckInfo.IsWin) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageResource(R.mipmap.winning_icon);
        } else {
            holder.statusIcon.setVisibility(View.GONE);
        }
        // Statuses 2 and 3 show the same label.
        switch (luckInfo.Status) {
            case 1:
                holder.statusText.setText("进行中");
                break;
            case 2:
            case 3:
                holder.statusText.setText("待开奖");
                break;
            case 4:
                holder.statusText.setText("已开奖");
                break;
            case 5:
                holder.statusText.setText("申请退回");
                break;
            case 6:
                holder.statusText.setText("结算完成");
                break;
            case 7:
                holder.statusText.setText("已退回");
                break;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The whole record goes to the detail screen as the "info" extra.
                startActivity(new Intent(getActivity(), LuckyDetailActivity.class)
                        .putExtra("info", luckInfo));
            }
        });
    }
}
