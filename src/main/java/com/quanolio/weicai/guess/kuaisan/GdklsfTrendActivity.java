/*
 * Shows the paged trend list for "gdklsf". Each row has eight numbers, big/small and single/double
 * markers, and an alternating background. The first load and pull-to-refresh call loadTrend with
 * an empty number and replace the list, while scrolling to the end calls it with the last row's
 * LotteryNumber and appends. Every successful response resets the scroll listener and clears the
 * loading footer, an empty later page shows the no-more footer, and onDestroy cancels the most
 * recent request.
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
import com.quanolio.weicai.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 广东快乐十分的走势页
 */

public class GdklsfTrendActivity extends BaseActivityWithTitleWhite {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private TrendAdapter adapter;
    private EndlessScrollListener scrollListener;
    /**
     * Shared with the adapter. After a refresh this is the response's own list, and later pages
     * are added into it.
     */
    private List<RespGpcHistory.Bean> beans = new ArrayList<>();
    /**
     * Each load overwrites this field, so a refresh cancels the page still pending.
     */
    private HttpRequest.Cancelable request;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdklsf_trend);
        setBarTitle("走势图");
        initViews();
        // The spinner is set by hand, since this first load is not started by a pull gesture.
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
        scrollListener = new EndlessScrollListener(manager) {
            @Override
            public void loadMore() {
                // Paging needs the last row's LotteryNumber, so it waits for a first page. With 20
                // rows loaded, row 20's number is sent and up to 20 more arrive.
                if (beans.isEmpty()) {
                    return;
                }
                // The footer spinner is shown before sending, and onSuccess turns it off.
                adapter.setLoading(true);
                String lastNumber = beans.get(beans.size() - 1).LotteryNumber;
                loadTrend(lastNumber);
            }
        };
        // Added directly to the RecyclerView, so its callbacks are driven by scrolling of this
        // list.
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new TrendAdapter();
        adapter.setItems(beans);
        adapter.createFooter(this, recyclerView);
        recyclerView.setAdapter(adapter);
    }

    private void loadTrend(final String number) {
        if (number.isEmpty() && request != null) {
            request.cancel();
        }
        // An empty number fetches the newest page and replaces the list. Otherwise it fetches the
        // page after that draw, at most 20 rows.
        request = ProviderFactory.createApiService()
                .setUrl("Game/GetKuaileshifenLotteryTrend")
                .addParam("code", "gdklsf")
                .addParam("lotterynumber", number)
                .addParam("pagecount", 20)
                .send(new HttpRequest.ResponseCallback<RespGpcHistory>() {
                    @Override
                    public void onSuccess(RespGpcHistory data, boolean partial) {
                        // This runs first, so both branches leave the listener able to trigger the
                        // next page.
                        scrollListener.reset();
                        adapter.setLoading(false);
                        if (number.isEmpty()) {
                            // A refresh takes the response list as it is, and earlier pages are
                            // dropped.
                            beans = data.Data != null ? data.Data : new ArrayList<RespGpcHistory.Bean>();
                            adapter.setItems(beans);
                            refreshLayout.setRefreshing(false);
                        } else {
                            // isListEmpty covers an empty or missing page, after which
                            // finishLoad(true) records the end on the listener.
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
                        // shown stay.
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

    private class TrendAdapter extends BaseRecyclerAdapter<RespGpcHistory.Bean> {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int type) {
            View itemView = LayoutInflater.from(GdklsfTrendActivity.this.activity).inflate(R.layout.item_gdklsf_trend, parent, false);
            TrendViewHolder vh = new TrendViewHolder(itemView);
            vh.weekNum = (TextView) itemView.findViewById(R.id.tvWeekNum);
            vh.number1 = (TextView) itemView.findViewById(R.id.tvNumber1);
            vh.number2 = (TextView) itemView.findViewById(R.id.tvNumber2);
            vh.number3 = (TextView) itemView.findViewById(R.id.tvNumber3);
            vh.number4 = (TextView) itemView.findViewById(R.id.tvNumber4);
            vh.number5 = (TextView) itemView.findViewById(R.id.tvNumber5);
            vh.number6 = (TextView) itemView.findViewById(R.id.tvNumber6);
            vh.number7 = (TextView) itemView.findViewById(R.id.tvNumber7);
            vh.number8 = (TextView) itemView.findViewById(R.id.tvNumber8);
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
            // All eight results go through StringUtils.padTwoDigits, whereas the five-number trend
            // page uses String.valueOf.
            vh.number1.setText(StringUtils.padTwoDigits(item.Result1));
            vh.number2.setText(StringUtils.padTwoDigits(item.Result2));
            vh.number3.setText(StringUtils.padTwoDigits(item.Result3));
            vh.number4.setText(StringUtils.padTwoDigits(item.Result4));
            vh.number5.setText(StringUtils.padTwoDigits(item.Result5));
            vh.number6.setText(StringUtils.padTwoDigits(item.Result6));
            vh.number7.setText(StringUtils.padTwoDigits(item.Result7));
            vh.number8.setText(StringUtils.padTwoDigits(item.Result8));
            // equalsIgnoreCase is called on the literal, so null or any value other than "big"
            // shows the small marker instead of throwing.
            if ("big".equalsIgnoreCase(item.BigOrSmall)) {
                vh.bigIcon.setVisibility(View.VISIBLE);
                vh.smallIcon.setVisibility(View.INVISIBLE);
            } else {
                vh.bigIcon.setVisibility(View.INVISIBLE);
                vh.smallIcon.setVisibility(View.VISIBLE);
            }
            // The same rule applies here: anything but "single", null included, shows the double
            // marker.
            if ("single".equalsIgnoreCase(item.SingleOrDouble)) {
                vh.singleIcon.setVisibility(View.VISIBLE);
                vh.doubleIcon.setVisibility(View.INVISIBLE);
            } else {
                vh.singleIcon.setVisibility(View.INVISIBLE);
                vh.doubleIcon.setVisibility(View.VISIBLE);
            }
            // Both branches set a colour, so a recycled row never keeps the stripe from its
            // previous position. Position 0 is white, 1 is tinted, 2 is white.
            if (position % 2 == 1) {
                vh.itemView.setBackgroundColor(0xFFFEF3EC);
            } else {
                vh.itemView.setBackgroundColor(0xffffffff);
            }
        }

        /**
         * Caches the thirteen views found when the row is created, so binding does no lookups.
         */
        class TrendViewHolder extends RecyclerView.ViewHolder {
            TextView weekNum;
            TextView number1;
            TextView number2;
            TextView number3;
            TextView number4;
            TextView number5;
            TextView number6;
            TextView number7;
            TextView number8;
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
