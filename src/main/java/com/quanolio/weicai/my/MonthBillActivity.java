/*
 * Lists one month's bonus-money records, 20 per page, and pages by the timestamp of the last
 * loaded row. The intent supplies "month" for the title and "date", which is sent as both start
 * and end time with timetype month. The first load passes an empty lastTime and replaces the list.
 * Scrolling to the end calls loadBills with the last row's DataTime, appends that page, and shows
 * the no-more footer once a page returns fewer than 20 rows.
 */
package com.quanolio.weicai.my;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.EndlessScrollListener;
import com.quanolio.weicai.model.RespConsumerDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 某个月份的消费信息详情
 */

public class MonthBillActivity extends BaseActivityWithTitleWhite {
    /**
     * Replaced by the first page's list, which is handed to the adapter; later pages are appended
     * here and then the adapter is notified.
     */
    private List<RespConsumerDetail.Bean> bills = new ArrayList<>();
    private BillAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recycler);
        setBarTitle(getIntent().getStringExtra("month") + "消费明细");
        initRecycler();
        showLoading();
        // An empty lastTime marks the first page.
        loadBills("");
    }

    private void loadBills(String lastTime) {
        String date = getIntent().getStringExtra("date");
        getTask(1)
                .setUrl("Account/GetMoneyDeatils")
                .addParam("starttime", date)
                .addParam("endtime", date)
                .addParam("timetype", "month")
                .addParam("moneytype", "bonus")
                .addParam("lastTime", lastTime)
                .addParam("pageCount", 20)
                .send(new HttpRequest.ResponseCallback<RespConsumerDetail>() {
                    @Override
                    public void onSuccess(RespConsumerDetail data, boolean isUpdated) {
                        // A first load replaces the list and ends the loading indicator; a later
                        // load appends and ends the footer's loading state instead.
                        if (lastTime.isEmpty()) {
                            hideLoading();
                            bills = data.Data;
                            adapter.setItems(bills);
                        } else {
                            adapter.setLoading(false);
                            bills.addAll(data.Data);
                            adapter.notifyDataSetChanged();
                            // Only appended pages are checked: with 20 per page, a page of 13 rows
                            // means there is nothing further, so the no-more footer is shown.
                            if (data.Data.size() < 20) {
                                adapter.showNoMore();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        hideLoading();
                        adapter.setLoading(false);
                    }
                });
    }

    private void initRecycler() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new BillAdapter(this);
        // The footer holds the loading and no-more states that loadBills toggles.
        adapter.createFooter(this, recyclerView);
        adapter.setLoadMoreListener(recyclerView, new EndlessScrollListener() {
            @Override
            public void loadMore() {
                // Paging continues from the DataTime of the last row held.
                loadBills(bills.get(bills.size() - 1).DataTime);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private class BillAdapter extends BaseRecyclerAdapter {
        private LayoutInflater inflater;

        public BillAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new BillViewHolder(inflater.inflate(R.layout.item_consumer, parent, false));
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object data) {
            RespConsumerDetail.Bean bill = (RespConsumerDetail.Bean) data;
            BillViewHolder billHolder = (BillViewHolder) holder;
            // Zero and positive amounts get a "+" prefix, and negatives already print their "-": 5
            // shows "+5猜豆", -3 shows "-3猜豆".
            if (bill.ChangeCount >= 0) {
                billHolder.goldText.setText("+" + bill.ChangeCount + "猜豆");
            } else {
                billHolder.goldText.setText(bill.ChangeCount + "猜豆");
            }
            // Glide.with(activity) ties the image load to the activity's lifecycle.
            Glide.with(activity).load(bill.TagIcon).into(billHolder.iconView);
            billHolder.dateText.setText(bill.Date + " " + bill.Time);
            billHolder.typeText.setText(bill.TagName);
        }

        private class BillViewHolder extends RecyclerView.ViewHolder {
            TextView goldText;
            private ImageView iconView;
            private TextView dateText, typeText;

            public BillViewHolder(View itemView) {
                super(itemView);
                goldText = (TextView) itemView.findViewById(R.id.tvGold);
                iconView = (ImageView) itemView.findViewById(R.id.ivType);
                typeText = (TextView) itemView.findViewById(R.id.tvType);
                dateText = (TextView) itemView.findViewById(R.id.tvDate);
                goldText = (TextView) itemView.findViewById(R.id.tvGold);
            }

        }

    }

}
