/*
 * Shows a paged list of draw results for the game code "cqssc". Each row has five numbers and
 * big/small and single/double markers. The first load and pull-to-refresh both call loadTrend with
 * an empty lottery number, and that call replaces the whole list. Scrolling near the end calls
 * loadTrend with the last row's LotteryNumber, and the next page is appended. The beans list is
 * shared with the adapter and handed back through setItems after each response, and the pending
 * request is kept so onDestroy can cancel it.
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

/**
 * 重庆时时彩的走势页
 */

public class CqsscTrendActivity extends BaseActivityWithTitleWhite {
    private RecyclerView rv;
    private SwipeRefreshLayout rl;

    private CqsscTrendAdapter adapter;
    private EndlessScrollListener scrollListener;
    /**
     * These are the rows the adapter shows. Each refresh points this field at the server's list,
     * or at a new empty list when none comes back, so later pages are appended to that list.
     */
    private List<RespGpcHistory.Bean> beans = new ArrayList<>();
    /**
     * Each load overwrites this field, so only the most recent request can be cancelled in
     * onDestroy.
     */
    private HttpRequest.Cancelable call;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cqssc_trend);
        setBarTitle("走势图");
        initViews();
        // The spinner is turned on by hand because this first load does not start from a pull
        // gesture, which is what normally shows it.
        rl.setRefreshing(true);
        loadTrend("");
    }

    private void initViews() {
        rl = (SwipeRefreshLayout) findViewById(R.id.lyRefresh);
        rl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTrend("");
            }
        });
        rv = (RecyclerView) findViewById(R.id.lvList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rv.setLayoutManager(manager);
        scrollListener = new EndlessScrollListener(manager) {
            @Override
            public void loadMore() {
                // There is nothing to page from until the first page has arrived. The last row's
                // LotteryNumber is the cursor: with 20 rows loaded, row 20's number is sent and up
                // to 20 more rows come back.
                if (beans.size() != 0) {
                    String number = beans.get(beans.size() - 1).LotteryNumber;
                    loadTrend(number);
                }
            }
        };
        adapter = new CqsscTrendAdapter();
        adapter.setItems(beans);
        adapter.createFooter(this, rv);
        // The scroll listener is handed to the adapter together with the list, rather than being
        // added to the RecyclerView here.
        adapter.setLoadMoreListener(rv, scrollListener);
        rv.setAdapter(adapter);
    }

    /**
     * An empty number asks for the newest page and replaces the list. Any other number asks for up
     * to 20 rows after that draw, which are then appended.
     */
    private void loadTrend(final String number) {
        if (number.isEmpty() && call != null) {
            call.cancel();
        }
        call = ProviderFactory.createApiService()
                .setUrl("Game/GetShishicaiLotteryTrend")
                .addParam("code", "cqssc")
                .addParam("lotterynumber", number)
                .addParam("pagecount", 20)
                .send(new HttpRequest.ResponseCallback<RespGpcHistory>() {
                    @Override
                    public void onSuccess(RespGpcHistory data, boolean partial) {
                        // The empty number marks a refresh, so only this branch stops the
                        // pull-to-refresh spinner.
                        if (number.isEmpty()) {
                            rl.setRefreshing(false);
                            beans = data.Data != null ? data.Data : new ArrayList<RespGpcHistory.Bean>();
                            adapter.setItems(beans);
                        } else {
                            adapter.setLoading(false);
                            // An empty or missing page switches the footer to its no-more state
                            // and leaves the current rows unchanged.
                            if (AppUtils.isListEmpty(data.Data)) {
                                adapter.showNoMore();
                            } else {
                                beans.addAll(data.Data);
                                adapter.setItems(beans);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On any failure, refresh or paging, both the spinner and the footer's
                        // loading state are cleared, and rows already shown stay.
                        rl.setRefreshing(false);
                        adapter.setLoading(false);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (call != null) {
            call.cancel();
        }
    }

    private class CqsscTrendAdapter extends BaseRecyclerAdapter<RespGpcHistory.Bean> {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int type) {
            // The row is inflated against parent with attachToRoot false, so the RecyclerView
            // attaches it itself using the right layout params.
            View itemView = LayoutInflater.from(CqsscTrendActivity.this.activity).inflate(R.layout.item_cqssc_trend, parent, false);
            TrendViewHolder vh = new TrendViewHolder(itemView);
            vh.weekNum = (TextView) itemView.findViewById(R.id.tvWeekNum);
            vh.number1 = (TextView) itemView.findViewById(R.id.tvNumber1);
            vh.number2 = (TextView) itemView.findViewById(R.id.tvNumber2);
            vh.number3 = (TextView) itemView.findViewById(R.id.tvNumber3);
            vh.number4 = (TextView) itemView.findViewById(R.id.tvNumber4);
            vh.number5 = (TextView) itemView.findViewById(R.id.tvNumber5);
            vh.bigIcon = (ImageView) itemView.findViewById(R.id.ivBig);
            vh.smallIcon = (ImageView) itemView.findViewById(R.id.ivSmall);
            vh.singleIcon = (ImageView) itemView.findViewById(R.id.ivSingle);
            vh.doubleIcon = (ImageView) itemView.findViewById(R.id.ivDouble);
            return vh;
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, RespGpcHistory.Bean item) {
            TrendViewHolder vh = (TrendViewHolder) holder;
            vh.weekNum.setText(item.ShowNumber);
            vh.number1.setText(String.valueOf(item.Result1));
            vh.number2.setText(String.valueOf(item.Result2));
            vh.number3.setText(String.valueOf(item.Result3));
            vh.number4.setText(String.valueOf(item.Result4));
            vh.number5.setText(String.valueOf(item.Result5));
            // equalsIgnoreCase is called on the literal, so a null BigOrSmall does not throw. Null
            // or any value other than "big" shows the small marker.
            if ("big".equalsIgnoreCase(item.BigOrSmall)) {
                vh.bigIcon.setVisibility(View.VISIBLE);
                vh.smallIcon.setVisibility(View.INVISIBLE);
            } else {
                vh.bigIcon.setVisibility(View.INVISIBLE);
                vh.smallIcon.setVisibility(View.VISIBLE);
            }
            // The same rule applies to SingleOrDouble: anything but "single", null included, shows
            // the double marker.
            if ("single".equalsIgnoreCase(item.SingleOrDouble)) {
                vh.singleIcon.setVisibility(View.VISIBLE);
                vh.doubleIcon.setVisibility(View.INVISIBLE);
            } else {
                vh.singleIcon.setVisibility(View.INVISIBLE);
                vh.doubleIcon.setVisibility(View.VISIBLE);
            }
            // Rows alternate between two backgrounds: position 0 is white, 1 is tinted, 2 is white
            // again. Both branches set a colour, so a recycled row never keeps the stripe from its
            // previous position.
            if (position % 2 == 1) {
                vh.itemView.setBackgroundColor(0xFFFEF3EC);
            } else {
                vh.itemView.setBackgroundColor(0xffffffff);
            }
        }

        /**
         * Caches the ten views found when the row is created, so binding does no findViewById
         * calls per row.
         */
        class TrendViewHolder extends RecyclerView.ViewHolder {
            TextView weekNum;
            TextView number1;
            TextView number2;
            TextView number3;
            TextView number4;
            TextView number5;

            ImageView bigIcon;
            ImageView smallIcon;
            ImageView singleIcon;
            ImageView doubleIcon;

            public TrendViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
