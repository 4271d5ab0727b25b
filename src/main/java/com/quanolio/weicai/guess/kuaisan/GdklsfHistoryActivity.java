/*
 * Shows the paged list of past draws for "gdklsf", with eight numbers per row and a thin divider
 * between rows. The first load and pull-to-refresh call loadHistory with an empty number and
 * replace the list. The scroll listener pages onward using the last row's LotteryNumber and
 * appends the results. Every successful response resets the scroll listener and clears the
 * adapter's loading footer, an empty later page marks the end of the data, and onDestroy cancels
 * the most recent request.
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
import com.quanolio.weicai.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 广东快乐十分的开奖记录页
 */

public class GdklsfHistoryActivity extends BaseActivityWithTitleWhite {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private BaseRecyclerAdapter adapter;
    private EndlessScrollListener scrollListener;
    private HttpRequest.Cancelable request;
    /**
     * Shared with the adapter. A refresh points this field at the response's own list, which later
     * pages then grow.
     */
    private List<RespGpcHistory.Bean> beans = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the layout activity_cqssc_history; initViews needs its lyRefresh and recycler
        // views.
        setContentView(R.layout.activity_cqssc_history);
        initViews();
        setBarTitle("开奖记录");
        // The spinner is turned on by hand because this first load does not come from a pull
        // gesture.
        refreshLayout.setRefreshing(true);
        loadHistory("");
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
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // The divider starts 15 dp (converted by DensityUtil) to the right of the list's left
            // padding and runs to its right padding.
            private final int leftPadding = DensityUtil.dpToPx(15f);
            // The divider is one pixel tall, and getItemOffsets reserves the same height so the
            // line never overlaps the next row.
            private final int dividerHeight = 1;
            private Paint paint;

            {
                paint = new Paint();
                paint.setColor(0xffeeeeee);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // Only attached children are drawn, and the loop stops before the last one. With 5
                // visible children, dividers go under children 0 to 3.
                int count = parent.getChildCount();
                int left = parent.getPaddingLeft() + leftPadding;
                int right = parent.getWidth() - parent.getPaddingRight();
                for (int i = 0; i < count - 1; i++) {
                    View child = parent.getChildAt(i);
                    // Each line is drawn from the child's bottom edge into the 1 px gap that
                    // getItemOffsets left below it.
                    int top = child.getBottom();
                    int bottom = top + dividerHeight;
                    c.drawRect(left, top, right, bottom, paint);
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets the 1 px bottom offset, including the one with no line drawn
                // under it.
                outRect.bottom = dividerHeight;
            }
        });
        scrollListener = new EndlessScrollListener(manager) {
            @Override
            public void loadMore() {
                // No cursor exists until the first page has arrived, so paging is skipped.
                if (beans.isEmpty()) {
                    return;
                }
                // The footer enters its loading state before the request is sent, and onSuccess
                // clears it.
                adapter.setLoading(true);
                String lastNumber = beans.get(beans.size() - 1).LotteryNumber;
                loadHistory(lastNumber);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        adapter = new HistoryAdapter();
        adapter.setItems(beans);
        adapter.createFooter(this, recyclerView);
        recyclerView.setAdapter(adapter);
    }

    private void loadHistory(final String number) {
        // An empty number means the newest 20 rows and a full replace. Otherwise up to 20 rows
        // after that draw are appended.
        final List<RespGpcHistory.Bean> sentBeans = beans;
        request = ProviderFactory.createApiService()
                .setUrl("Game/GetKuaileshifenLotteryResult")
                .addParam("code", "gdklsf")
                .addParam("lotterynumber", number)
                .addParam("pagecount", 20)
                .send(new HttpRequest.ResponseCallback<RespGpcHistory>() {
                    @Override
                    public void onSuccess(RespGpcHistory data, boolean partial) {
                        // A page sent before the list was replaced by a refresh is dropped.
                        if (!number.isEmpty() && sentBeans != beans) {
                            return;
                        }
                        // The reset runs before the branch, so both refresh and append leave the
                        // listener ready for the next page.
                        scrollListener.reset();
                        adapter.setLoading(false);
                        if (number.isEmpty()) {
                            // A refresh takes the response list as it is, and all earlier pages
                            // are dropped.
                            beans = data.Data != null ? data.Data : new ArrayList<RespGpcHistory.Bean>();
                            adapter.setItems(beans);
                            refreshLayout.setRefreshing(false);
                        } else {
                            // For an empty page, the footer switches to no-more and
                            // finishLoad(true) records the end on the listener as well.
                            if (AppUtils.isListEmpty(data.Data)) {
                                adapter.showNoMore();
                                scrollListener.finishLoad(true);
                            } else {
                                beans.addAll(data.Data);
                                adapter.setItems(beans);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure stops the pull spinner and resets the listener; rows already
                        // shown are kept.
                        refreshLayout.setRefreshing(false);
                        adapter.setLoading(false);
                        scrollListener.reset();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.cancel();
        }
    }

    private class HistoryAdapter extends BaseRecyclerAdapter<RespGpcHistory.Bean> {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int type) {
            View itemView = LayoutInflater.from(GdklsfHistoryActivity.this.activity).inflate(R.layout.item_gdklsf_history, recyclerView, false);
            HistoryViewHolder vh = new HistoryViewHolder(itemView);
            vh.weekNum = (TextView) itemView.findViewById(R.id.tvWeekNum);
            vh.number1 = (TextView) itemView.findViewById(R.id.tvNumber1);
            vh.number2 = (TextView) itemView.findViewById(R.id.tvNumber2);
            vh.number3 = (TextView) itemView.findViewById(R.id.tvNumber3);
            vh.number4 = (TextView) itemView.findViewById(R.id.tvNumber4);
            vh.number5 = (TextView) itemView.findViewById(R.id.tvNumber5);
            vh.number6 = (TextView) itemView.findViewById(R.id.tvNumber6);
            vh.number7 = (TextView) itemView.findViewById(R.id.tvNumber7);
            vh.number8 = (TextView) itemView.findViewById(R.id.tvNumber8);
            return vh;
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, RespGpcHistory.Bean item) {
            HistoryViewHolder vh = (HistoryViewHolder) holder;
            vh.weekNum.setText(item.ShowNumber);
            // Each of the eight results goes through StringUtils.padTwoDigits, matched in order to
            // tvNumber1 through tvNumber8.
            vh.number1.setText(StringUtils.padTwoDigits(item.Result1));
            vh.number2.setText(StringUtils.padTwoDigits(item.Result2));
            vh.number3.setText(StringUtils.padTwoDigits(item.Result3));
            vh.number4.setText(StringUtils.padTwoDigits(item.Result4));
            vh.number5.setText(StringUtils.padTwoDigits(item.Result5));
            vh.number6.setText(StringUtils.padTwoDigits(item.Result6));
            vh.number7.setText(StringUtils.padTwoDigits(item.Result7));
            vh.number8.setText(StringUtils.padTwoDigits(item.Result8));
        }
    }

    /**
     * Declared on the activity rather than inside the adapter. It only caches the nine views found
     * when a row is created.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView weekNum;
        private TextView number1;
        private TextView number2;
        private TextView number3;
        private TextView number4;
        private TextView number5;
        private TextView number6;
        private TextView number7;
        private TextView number8;

        public HistoryViewHolder(View itemView) {
            super(itemView);
        }
    }
}
