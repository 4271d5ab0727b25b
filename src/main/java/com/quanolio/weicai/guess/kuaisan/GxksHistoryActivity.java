/*
 * Shows a paged list of past draw results for the "gxks" code, with each result drawn as three
 * dice images and a sum. Pulling to refresh calls loadHistory with an empty number, which fetches
 * the first page and replaces records. Scrolling to the end passes the last record's LotteryNumber
 * as a cursor, and the next page is appended. The request callback, the scroll listener and the
 * adapter all share the records field. initViews must run before the first load because the
 * callback uses adapter and refreshLayout.
 */
package com.quanolio.weicai.guess.kuaisan;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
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
import com.quanolio.weicai.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class GxksHistoryActivity extends BaseActivityWithTitleWhite {
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Indexed by die face minus one, so face 1 maps to disc1 at index 0 and face 6 maps to disc6
     * at index 5.
     */
    private int[] discImages = {R.mipmap.disc1, R.mipmap.disc2, R.mipmap.disc3, R.mipmap.disc4, R.mipmap.disc5, R.mipmap.disc6};
    /**
     * Holds only the most recently sent request, because each loadHistory call overwrites it, and
     * onDestroy cancels that one.
     */
    private HttpRequest.Cancelable request;
    /**
     * A refresh replaces this list wholesale and paging appends to it; its last element supplies
     * the cursor for the next page.
     */
    private List<RespGpcHistory.Bean> records = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gxks_history);
        initViews();
        setBarTitle("\u5f00\u5956\u8bb0\u5f55");
        // The spinner is switched on by hand for the first load; the empty-number branch of
        // onSuccess switches it off.
        refreshLayout.setRefreshing(true);
        loadHistory("");
    }

    /**
     * An empty lotteryNumber means "first page"; any other value asks for the 20 records after
     * that number. For example, if the last loaded record has LotteryNumber N, the next call sends
     * lotterynumber=N.
     */
    private void loadHistory(final String lotteryNumber) {
        request = ProviderFactory.createApiService().setUrl("Game/GetLotteryResult")
                .addParam("code", "gxks")
                .addParam("lotterynumber", lotteryNumber)
                .addParam("pagecount", 20)
                .send(new HttpRequest.ResponseCallback<RespGpcHistory>() {
                    @Override
                    public void onSuccess(RespGpcHistory data, boolean isFromCache) {
                        // The branch depends on the argument captured when this request was sent,
                        // not on the current list, so a refresh and a page load are told apart
                        // even if both are in flight.
                        if (lotteryNumber.isEmpty()) {
                            // The field is reassigned rather than filled in place, so loadMore,
                            // which reads the field, appends later pages to this new list.
                            records = data.Data != null ? data.Data : new ArrayList<RespGpcHistory.Bean>();
                            adapter.setItems(records);
                            refreshLayout.setRefreshing(false);
                        } else {
                            // The footer's loading state is cleared first, whether the page turns
                            // out to have items or not.
                            adapter.setLoading(false);
                            // A page whose cursor is no longer the last loaded record belongs to a
                            // list that a refresh has since replaced, so it is dropped.
                            if (records.isEmpty() || !lotteryNumber.equals(records.get(records.size() - 1).LotteryNumber)) {
                                return;
                            }
                            if (!AppUtils.isListEmpty((List) data.Data)) {
                                records.addAll((List) data.Data);
                                adapter.setItems(records);
                            } else {
                                // A page with no items marks the end of the history, so the footer
                                // shows "no more" instead of loading.
                                adapter.showNoMore();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // It is not known here which kind of load failed, so both the pull spinner
                        // and the footer loading state are reset.
                        refreshLayout.setRefreshing(false);
                        adapter.setLoading(false);
                    }
                });
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.lyRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistory("");
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Indents each divider from the left by 15 dp after the padding; the right edge stops
            // at the padding.
            private final int dividerMargin = DensityUtil.dp2px(15.0F);
            private final int dividerHeight = 1;
            private Paint dividerPaint = new Paint();

            {
                dividerPaint.setColor(0xffeeeeee);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                int childCount = parent.getChildCount();
                int left = parent.getPaddingLeft() + dividerMargin;
                int right = parent.getWidth() - parent.getPaddingRight();
                // The loop stops at childCount - 1, so the last visible child gets no line; with 5
                // children, 4 dividers are drawn.
                for (int i = 0; i < childCount - 1; i++) {
                    View child = parent.getChildAt(i);
                    // Draws into the 1 px gap that getItemOffsets reserves below each child.
                    c.drawRect(left, child.getBottom(), right, child.getBottom() + dividerHeight, dividerPaint);
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Reserves dividerHeight pixels under every item so the divider does not overlap
                // the next row.
                outRect.bottom = dividerHeight;
            }
        });
        EndlessScrollListener loadMoreListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void loadMore() {
                // Before the first page arrives there is no record to use as a cursor, so nothing
                // is requested.
                if (!records.isEmpty()) {
                    adapter.setLoading(true);
                    loadHistory(records.get(records.size() - 1).LotteryNumber);
                }
            }
        };
        adapter = new HistoryAdapter();
        // The adapter starts on the initial empty list; a refresh later hands it the replaced
        // list.
        adapter.setItems(records);
        adapter.createFooter(this, recyclerView);
        adapter.setLoadMoreListener(recyclerView, loadMoreListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the latest request is cancelled, and the null check covers the case where no
        // request was ever stored.
        if (request != null) request.cancel();
    }

    private class HistoryAdapter extends BaseRecyclerAdapter<RespGpcHistory.Bean> {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // The view is inflated against recyclerView with attachToRoot false, so layout params
            // apply and RecyclerView does the attaching itself.
            View view = LayoutInflater.from(GxksHistoryActivity.this.activity).inflate(R.layout.item_gxks_history, recyclerView, false);
            HistoryViewHolder holder = new HistoryViewHolder(view);
            holder.weekNumView = (TextView) view.findViewById(R.id.tvWeekNum);
            holder.dice1View = (ImageView) view.findViewById(R.id.ivDice1);
            holder.dice2View = (ImageView) view.findViewById(R.id.ivDice2);
            holder.dice3View = (ImageView) view.findViewById(R.id.ivDice3);
            holder.sumView = (TextView) view.findViewById(R.id.tvSum);
            return holder;
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, RespGpcHistory.Bean data) {
            HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
            // Each Result value is expected to be between 1 and 6; for example, Result1 = 4
            // selects discImages[3], which is disc4.
            viewHolder.dice1View.setImageResource(discImages[data.Result1 - 1]);
            viewHolder.dice2View.setImageResource(discImages[data.Result2 - 1]);
            viewHolder.dice3View.setImageResource(discImages[data.Result3 - 1]);
            // A fixed label prefix followed by the sum, concatenated as a string.
            viewHolder.sumView.setText("\u548c\u503c" + data.SumResult);
            viewHolder.weekNumView.setText(data.ShowNumber);
        }
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView weekNumView;
        ImageView dice1View;
        ImageView dice2View;
        ImageView dice3View;
        TextView sumView;


        public HistoryViewHolder(View itemView) {
            super(itemView);
        }

    }
}
