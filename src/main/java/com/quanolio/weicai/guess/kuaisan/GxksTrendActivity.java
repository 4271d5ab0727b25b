/*
 * Shows a paged trend table of "gxks" draws, where each row holds the three numbers, the sum, a
 * big or small marker, an odd or even marker and alternating row shading. loadTrend with an empty
 * number loads the first page and replaces records. The scroll listener sends the last record's
 * LotteryNumber to fetch and append the next 20. The callback, the listener and the adapter share
 * records, and request keeps the last call so onDestroy can cancel it.
 */
package com.quanolio.weicai.guess.kuaisan;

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

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.EndlessScrollListener;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.model.RespGpcHistory;
import com.quanolio.weicai.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class GxksTrendActivity extends BaseActivityWithTitleWhite {
    private RecyclerView recyclerView;
    private TrendAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private HttpRequest.Cancelable request;
    /**
     * A refresh reassigns this list and paging appends to it; its last element is the paging
     * cursor.
     */
    private List<RespGpcHistory.Bean> records = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gxks_trend);
        setBarTitle("\u8d70\u52bf\u56fe");
        // Must come before loadTrend, since the callback touches adapter and refreshLayout.
        initViews();
        refreshLayout.setRefreshing(true);
        loadTrend("");
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.lyRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTrend("");
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.lvList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        EndlessScrollListener loadMoreListener = new EndlessScrollListener(manager) {
            @Override
            public void loadMore() {
                // With no records there is no cursor yet, so no page is requested.
                if (!records.isEmpty()){
                    adapter.setLoading(true);
                    // The last loaded record's number tells the server where the next page starts.
                    String lotteryNumber = records.get(records.size() - 1).LotteryNumber;
                    loadTrend(lotteryNumber);
                }
            }
        };
        adapter = new TrendAdapter();
        adapter.setItems(records);
        adapter.createFooter(this, recyclerView);
        adapter.setLoadMoreListener(recyclerView, loadMoreListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * An empty lotteryNumber loads the newest 20 rows; a non-empty one loads the 20 after that
     * number.
     */
    private void loadTrend(final String lotteryNumber) {
        if (lotteryNumber.isEmpty() && request != null) {
            request.cancel();
            adapter.setLoading(false);
        }
        request = ProviderFactory.createApiService().setUrl("Game/GetLotteryTrend")
                .addParam("code", "gxks")
                .addParam("lotterynumber", lotteryNumber)
                .addParam("pagecount", 20)
                .send(new HttpRequest.ResponseCallback<RespGpcHistory>() {

                    @Override
                    public void onSuccess(RespGpcHistory data, boolean isFromCache) {
                        if (lotteryNumber.isEmpty()) {
                            // Reassigning the field, rather than filling it in place, means later
                            // appends and loadMore work on the fresh list.
                            records = data.Data != null ? data.Data : new ArrayList<RespGpcHistory.Bean>();
                            adapter.setItems(records);
                            refreshLayout.setRefreshing(false);
                        } else {
                            adapter.setLoading(false);
                            // Rows are appended only when the page has items; an empty page shows
                            // the "no more" footer.
                            if (!AppUtils.isListEmpty((List) data.Data)) {
                                records.addAll(data.Data);
                                adapter.setItems(records);
                            } else {
                                adapter.showNoMore();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both indicators are cleared because the failed call may have been either
                        // a refresh or a page load.
                        refreshLayout.setRefreshing(false);
                        adapter.setLoading(false);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (request != null) request.cancel();
    }


    private class TrendAdapter extends BaseRecyclerAdapter<RespGpcHistory.Bean> {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Inflated against parent without attaching, so RecyclerView applies its layout params
            // and adds the view itself.
            View view = LayoutInflater.from(GxksTrendActivity.this.activity).inflate(R.layout.item_gxks_trend, parent, false);
            TrendViewHolder viewHolder = new TrendViewHolder(view);
            viewHolder.weekNumText = (TextView) view.findViewById(R.id.tvWeekNum);
            viewHolder.numbersText = (TextView) view.findViewById(R.id.tvNumber);
            viewHolder.sumText = (TextView) view.findViewById(R.id.tvSum);
            viewHolder.bigImage = (ImageView) view.findViewById(R.id.ivBig);
            viewHolder.smallImage = (ImageView) view.findViewById(R.id.ivSmall);
            viewHolder.singleImage = (ImageView) view.findViewById(R.id.ivSingle);
            viewHolder.doubleImage = (ImageView) view.findViewById(R.id.ivDouble);
            return viewHolder;
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, RespGpcHistory.Bean data) {
            TrendViewHolder viewHolder = (GxksTrendActivity.TrendAdapter.TrendViewHolder) holder;
            // Renders the three results separated by spaces, for example 1 3 5.
            viewHolder.numbersText.setText(String.format("%d %d %d", data.Result1, data.Result2, data.Result3));
            viewHolder.weekNumText.setText(data.ShowNumber);
            viewHolder.sumText.setText("" + data.SumResult);
            // Any value other than "big" (case ignored), including null, shows the small marker;
            // INVISIBLE keeps the hidden marker's space so the columns stay aligned.
            if ("big".equalsIgnoreCase(data.BigOrSmall)) {
                viewHolder.bigImage.setVisibility(View.VISIBLE);
                viewHolder.smallImage.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.bigImage.setVisibility(View.INVISIBLE);
                viewHolder.smallImage.setVisibility(View.VISIBLE);
            }
            // Any value other than "single" (case ignored) shows the double marker.
            if ("single".equalsIgnoreCase(data.SingleOrDouble)) {
                viewHolder.singleImage.setVisibility(View.VISIBLE);
                viewHolder.doubleImage.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.singleImage.setVisibility(View.INVISIBLE);
                viewHolder.doubleImage.setVisibility(View.VISIBLE);
            }
            // Odd positions get the tinted background and even positions white; both branches set
            // a colour because holders are recycled and would otherwise keep an old one.
            if (position % 2 == 1) {
                viewHolder.itemView.setBackgroundColor(0xfffef3ec);
            } else {
                viewHolder.itemView.setBackgroundColor(0xffffffff);
            }
        }


        class TrendViewHolder extends RecyclerView.ViewHolder {
            TextView weekNumText;
            TextView numbersText;
            TextView sumText;
            ImageView bigImage;
            ImageView smallImage;
            ImageView singleImage;
            ImageView doubleImage;

            public TrendViewHolder(View itemView) {
                super(itemView);
            }

        }
    }
}
