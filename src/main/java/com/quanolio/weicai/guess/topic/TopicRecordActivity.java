/*
 * Shows the user's betting history for guess topics as a paged list that can be pulled to refresh.
 * convertToItems flattens each server record into a header row, one row per chosen option and a
 * spacer footer. All of these rows go into the shared records list, which both the adapter and
 * getItemViewType read. loadRecords either fetches from the start (startId 0, used on create, on
 * swipe and on ExitEvent) or fetches after the last footer's Id when the list scrolls to its end,
 * and then replaces or appends records to match. A RefreshEvent closes the screen.
 */
package com.quanolio.weicai.guess.topic;

import android.graphics.Color;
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
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.model.RespTopicRecord;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TopicRecordActivity extends BaseActivityWithTitleWhite {

    private SwipeRefreshLayout refreshLayout;
    private RecordAdapter recordAdapter;
    /**
     * Mixed Header, Body and Footer rows, kept raw because they share no common type here;
     * getItemViewType reads it by adapter position, so it must hold the same rows in the same
     * order the adapter shows.
     */
    private List records;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_refresh_recycler);
        setBarTitle(R.string.record);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down always restarts from the newest page; startId 0 makes loadRecords
                // replace the list rather than append to it.
                loadRecords(0);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recordAdapter = new RecordAdapter();
        recordAdapter.createFooter(this, recyclerView);
        recordAdapter.setLoadMoreListener(recyclerView, new EndlessScrollListener() {
            @Override
            public void loadMore() {
                // After a load that returned records, the list ends with a Footer, and a Footer
                // carries its record's Id, so this gives the Id of the oldest loaded record to
                // page from.
                RespTopicRecord.Footer footer = (RespTopicRecord.Footer) records.get(records.size() - 1);
                loadRecords(footer.Id);
            }
        });
        recyclerView.setAdapter(recordAdapter);
        // Only starts the spinner for the first load; onSuccess or onError turns it off again.
        refreshLayout.setRefreshing(true);

        loadRecords(0);
        EventBus.getDefault().register(this);
    }

    /**
     * On an ExitEvent the list is reloaded from the start with the spinner shown, dropping any
     * pages already loaded.
     */
    @Subscribe
    public void onLogin(EventModels.ExitEvent event) {
        refreshLayout.setRefreshing(true);
        loadRecords(0);
    }

    @Subscribe
    public void onEvent(EventModels.RefreshEvent event) {
        finish();
    }

    /**
     * Turns each record into options + 2 rows: a Header copying its summary fields, a Body per
     * option carrying the option and its index, and a Footer holding the record Id. Records with 3
     * and 1 options give H, B0, B1, B2, F, H, B0, F, which is eight rows.
     */
    private List convertToItems(List<RespTopicRecord.Bean> beans) {
        List items = new ArrayList();
        for (RespTopicRecord.Bean bean : beans) {
            RespTopicRecord.Header header = new RespTopicRecord.Header();
            header.BetNumber = bean.BetNumber;
            header.Id = bean.Id;
            header.IsOpened = bean.IsOpened;
            header.OrderNo = bean.OrderNo;
            header.Title = bean.Title;
            header.Result = bean.Result;
            header.WinNumber = bean.WinNumber;
            header.OrderCreateTime = bean.OrderCreateTime;
            items.add(header);
            for (int i = 0; i < bean.Options.size(); i++) {
                RespTopicRecord.OptionsBean optionsBean = bean.Options.get(i);
                RespTopicRecord.Body body = new RespTopicRecord.Body();
                // bindBody uses index to show the bet label only on a record's first option row.
                body.index = i;
                body.Option = optionsBean;
                items.add(body);
            }

            // The footer's Id is the paging cursor that loadMore reads.
            items.add(new RespTopicRecord.Footer(bean.Id));
        }
        return items;
    }

    /**
     * startId 0 means a fresh load that replaces records; any other value requests the records
     * after that Id and appends them. The page size is fixed at 20.
     */
    private void loadRecords(final int startId) {
        getTask(1)
                .setUrl("TalkGuess/GetTalkGuessRecordList")
                .addParam("queryType", startId == 0 ? 0 : 1)// 0=新数据，1=历史数据
                .addParam("queryCount", 20)
                .addParam("startId", startId)
                .send(new HttpRequest.ResponseCallback<RespTopicRecord>() {
                    @Override
                    public void onSuccess(RespTopicRecord resp, boolean isCache) {
                        if (startId == 0) {
                            refreshLayout.setRefreshing(false);
                            records = convertToItems(resp.Data);
                            recordAdapter.setItems(records);
                        } else {
                            // Page load: clear the adapter's loading state, append the new rows
                            // and redraw the whole list.
                            recordAdapter.setLoading(false);
                            records.addAll(convertToItems(resp.Data));
                            recordAdapter.notifyDataSetChanged();

                            // This counts records, not flattened rows: 12 records with two options
                            // each give 48 rows but still trigger showNoMore.
                            if (resp.Data.size() < 20) {
                                recordAdapter.showNoMore();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both indicators are cleared because the failed request may have been a
                        // refresh or a page load; records stays unchanged.
                        refreshLayout.setRefreshing(false);
                        recordAdapter.setLoading(false);
                    }
                });
    }

    private class RecordAdapter extends BaseRecyclerAdapter {

        /**
         * View types that getItemViewType returns for the three row classes; both
         * createItemViewHolder and onBindViewHolder switch on them.
         */
        private final int TYPE_HEADER = 1;
        private final int TYPE_BODY = 2;
        private final int TYPE_FOOTER = 3;

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int type) {
            RecyclerView.ViewHolder holder = null;
            switch (type) {
                case TYPE_HEADER: {
                    holder = new HeaderViewHolder(LayoutInflater.from(TopicRecordActivity.this.activity).inflate(
                            R.layout.item_topic_record_head, parent, false));
                    break;
                }
                case TYPE_BODY: {
                    holder = new BodyViewHolder(LayoutInflater.from(TopicRecordActivity.this.activity).inflate(
                            R.layout.item_topic_record_body, parent, false));
                    break;
                }
                case TYPE_FOOTER: {
                    // The footer row is a plain white strip 15dp high with a 10dp bottom margin
                    // that separates record groups; it shows no data.
                    ImageView view = new ImageView(TopicRecordActivity.this.activity);
                    view.setBackgroundColor(Color.WHITE);
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                            DensityUtil.dpToPx(15));
                    params.bottomMargin = DensityUtil.dpToPx(10);
                    view.setLayoutParams(params);
                    holder = new FooterViewHolder(view);
                    break;
                }
            }
            return holder;
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
            // Footer rows fall through here, since they have nothing to bind.
            switch (getItemViewType(position)) {
                case TYPE_HEADER: {
                    bindHeader((HeaderViewHolder) holder, (RespTopicRecord.Header) item);
                    break;
                }
                case TYPE_BODY: {
                    bindBody((BodyViewHolder) holder, (RespTopicRecord.Body) item);
                    break;
                }
            }
        }

        private void bindHeader(HeaderViewHolder holder, RespTopicRecord.Header item) {
            holder.betMoneyTextView.setText("投注" + item.BetNumber + "猜豆");
            holder.timeTextView.setText(item.OrderCreateTime);
            holder.topicTextView.setText(item.Title);
            holder.idTextView.setText("订单编号：" + item.OrderNo);
            // Unopened records show pending text in both fields. Opened ones show the result, and
            // a WinNumber of 0 reads as not won; any other value shows the amount won.
            if (item.IsOpened) {
                holder.resultTextView.setText("结果：" + item.Result);
                if (item.WinNumber == 0) {
                    holder.statusTextView.setText("未中奖");
                } else {
                    holder.statusTextView.setText("中" + item.WinNumber + "猜豆");
                }
            } else {
                holder.resultTextView.setText("结果：待揭晓");
                holder.statusTextView.setText("待开奖");
            }
        }

        private void bindBody(BodyViewHolder holder, RespTopicRecord.Body item) {
            // Both branches are needed because holders are reused; INVISIBLE rather than GONE
            // keeps the label's space, so later option rows stay aligned with the first.
            if (item.index == 0) {
                holder.betTextView.setVisibility(View.VISIBLE);
            } else {
                holder.betTextView.setVisibility(View.INVISIBLE);
            }
            holder.answerTextView.setText("[" + item.Option.OptionText + "]");
            holder.betMoneyTextView.setText("投注" + item.Option.BetNumber);
            holder.rateTextView.setText("奖励倍数" + StringUtils.formatDecimal(item.Option.OptionOdds));
        }

        @Override
        public int getItemViewType(int position) {
            int type = super.getItemViewType(position);
            // 1001 is the base adapter's type for ordinary data items
            if (type == 1001) {
                // Types other than the base data type of 1001 are returned exactly as the base
                // adapter gave them.
                if (records.get(position) instanceof RespTopicRecord.Header) {
                    type = TYPE_HEADER;
                } else if (records.get(position) instanceof RespTopicRecord.Body) {
                    type = TYPE_BODY;
                } else if (records.get(position) instanceof RespTopicRecord.Footer) {
                    type = TYPE_FOOTER;
                }
            }
            return type;
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView timeTextView;
        private TextView idTextView;
        private TextView betMoneyTextView;
        private TextView statusTextView;
        private TextView topicTextView;
        private TextView resultTextView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            timeTextView = (TextView) itemView.findViewById(R.id.tvTime);
            idTextView = (TextView) itemView.findViewById(R.id.tvId);
            betMoneyTextView = (TextView) itemView.findViewById(R.id.tvBetMoney);
            statusTextView = (TextView) itemView.findViewById(R.id.tvStatus);
            topicTextView = (TextView) itemView.findViewById(R.id.tvTopic);
            resultTextView = (TextView) itemView.findViewById(R.id.tvResult);
        }
    }

    private class BodyViewHolder extends RecyclerView.ViewHolder {
        private TextView betTextView;
        private TextView answerTextView;
        private TextView betMoneyTextView;
        private TextView rateTextView;

        public BodyViewHolder(View itemView) {
            super(itemView);
            betTextView = (TextView) itemView.findViewById(R.id.tv);
            answerTextView = (TextView) itemView.findViewById(R.id.tvAnswer);
            betMoneyTextView = (TextView) itemView.findViewById(R.id.tvBetMoney);
            rateTextView = (TextView) itemView.findViewById(R.id.tvRate);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
