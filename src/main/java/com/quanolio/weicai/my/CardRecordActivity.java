/*
 * Shows the user's coupon purchase records from "Account/GetBuyCouponRecord" as a paged list of 20
 * rows, using the last row's TransactionTime as the cursor for the next page. The first request
 * replaces the list and later requests append to it. An error view is shown when a request fails
 * and hidden again on the next success. Each row shows the target phone, denomination and scheme,
 * time and price, and picks its status icon and background from the Status string.
 */
package com.quanolio.weicai.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.DividerDecoration;
import com.quanolio.weicai.common.EndlessScrollListener;
import com.quanolio.weicai.model.RespCardRecord;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.StringUtils;

import java.util.List;

public class CardRecordActivity extends BaseActivityWithTitleWhite {

    private LinearLayout errorView;
    private TextView tryAgainView;
    private RecyclerView recyclerView;
    private CardRecordAdapter adapter;
    /**
     * Null until the first page succeeds; loadMore and later pages read and extend it.
     */
    private List<RespCardRecord.Bean> records;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recycler);
        setBarTitle("购买记录");
        initRecyclerView();
        showLoading();
        loadRecords("");
    }

    /**
     * An empty lastTime requests the first page; otherwise it is the TransactionTime of the last
     * loaded record.
     */
    private void loadRecords(final String lastTime) {
        getTask(1)
                .setUrl("Account/GetBuyCouponRecord")
                .addParam("lastTime", lastTime)
                .addParam("pageCount", 20)
                .send(new HttpRequest.ResponseCallback<RespCardRecord>() {
                    @Override
                    public void onSuccess(RespCardRecord response, boolean cached) {
                        // Hidden on every success, so a page that loads after a failed request
                        // clears the error.
                        errorView.setVisibility(View.GONE);
                        if (lastTime.isEmpty()) {
                            hideLoading();
                            // The first page replaces records, and later pages are added with
                            // addAll followed by notifyDataSetChanged.
                            records = response.Data;
                            adapter.setItems(records);
                        } else {
                            adapter.setLoading(false);
                            records.addAll(response.Data);
                            adapter.notifyDataSetChanged();
                            // A page with fewer than 20 rows, for example 7, tells the footer that
                            // there are no more records.
                            if (response.Data.size() < 20) {
                                adapter.showNoMore();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // On failure, the loading state and the footer spinner are cleared and the
                        // error view is shown over the list.
                        hideLoading();
                        adapter.setLoading(false);
                        errorView.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void initRecyclerView() {
        errorView = (LinearLayout) findViewById(R.id.vError);
        tryAgainView = (TextView) findViewById(R.id.tvTryAgain);
        tryAgainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                showLoading();
                loadRecords("");
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Rows are separated by a divider sized with DensityUtil.dp2px(10.0F).
        recyclerView.addItemDecoration(new DividerDecoration(DensityUtil.dp2px(10.0F)));
        adapter = new CardRecordAdapter();
        adapter.createFooter(this, recyclerView);
        adapter.setLoadMoreListener(recyclerView, new EndlessScrollListener() {
            @Override
            public void loadMore() {
                // Uses the last record's TransactionTime as the cursor, so the next page starts
                // after the oldest row already shown.
                loadRecords(records.get(records.size() - 1).TransactionTime);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * There is a single view type, and every row uses the card record layout.
     */
    private class CardRecordAdapter extends BaseRecyclerAdapter {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new CardRecordViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_card_record, parent, false));
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
            RespCardRecord.Bean bean = (RespCardRecord.Bean) item;
            CardRecordViewHolder h = (CardRecordViewHolder) holder;
            h.accountView.setText(bean.TargetPhone);
            h.typeView.setText(bean.DenominationName + "," + bean.SchemeDescribe);
            h.timeView.setText(bean.TransactionTime);
            // Each known status string sets both the status image and the row background. Any
            // other Status leaves both as the recycled holder last had them.
            switch (bean.Status) {
                case "正在支付":
                    h.statusView.setImageResource(R.mipmap.ic_card_paying);
                    h.itemView.setBackgroundResource(R.mipmap.bg_card_paying);
                    break;
                case "已支付":
                    h.statusView.setImageResource(R.mipmap.ic_card_payed);
                    h.itemView.setBackgroundResource(R.mipmap.bg_card_payed);
                    break;
                case "成功":
                    h.statusView.setImageResource(R.mipmap.ic_card_success);
                    h.itemView.setBackgroundResource(R.mipmap.bg_card_success);
                    break;
                case "订单无效":
                    h.statusView.setImageResource(R.mipmap.ic_card_invaliable);
                    h.itemView.setBackgroundResource(R.mipmap.bg_card_invaliable);
                    break;
            }

            // The price text comes from StringUtils.formatTrimmedDecimal applied to bean.Price.
            h.priceView.setText(StringUtils.formatTrimmedDecimal(bean.Price));
        }
    }

    private class CardRecordViewHolder extends RecyclerView.ViewHolder {

        private TextView priceView;
        private TextView accountView;
        private TextView timeView;
        private TextView typeView;
        private ImageView statusView;

        public CardRecordViewHolder(View itemView) {
            super(itemView);
            priceView = (TextView) itemView.findViewById(R.id.tvPrice);
            accountView = (TextView) itemView.findViewById(R.id.tvAccount);
            timeView = (TextView) itemView.findViewById(R.id.tvTime);
            typeView = (TextView) itemView.findViewById(R.id.tvType);
            // The view with id tvStatus is used as an ImageView for the status icon.
            statusView = (ImageView) itemView.findViewById(R.id.tvStatus);
        }
    }
}
