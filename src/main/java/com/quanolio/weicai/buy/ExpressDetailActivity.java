/*
 * Shows one package's tracking history from the bean passed in the "info" extra, with no network
 * request. onCreate captures today's and yesterday's dates as text and reads the bean. initHeader
 * then builds a header with the picture, address, carrier, phone and status, and attaches it to a
 * new DetailAdapter. Only after that are the bean's Details handed to the adapter. Each tracking
 * row shows its description, a date shortened by formatDate, and the first five characters of its
 * time.
 */
package com.quanolio.weicai.buy;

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
import com.quanolio.weicai.model.RespExpressDetail;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 物流记录详情
 */

public class ExpressDetailActivity extends BaseActivityWithTitleWhite {

    private RecyclerView recyclerView;
    private DetailAdapter adapter;
    private RespExpressDetail.DeliverListBean deliver;
    private TextView statusView;
    private TextView expressIdView;
    private TextView phoneView;
    private TextView addressView;
    private ImageView picView;
    /**
     * Both dates are in yyyy-MM-dd and are computed only once, when onCreate runs. formatDate
     * compares each row's date against these two strings.
     */
    private String todayDate;
    private String yesterdayDate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recycler2);
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls the month and year over as needed, so on the first day of a year this
        // gives the last day of the previous year.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        todayDate = format.format(new Date());
        yesterdayDate = format.format(calendar.getTime());
        // Must be read before initHeader, because the header is filled from this bean's fields.
        deliver = getIntent().getParcelableExtra("info");
        setBarTitle("查看物流");
        initHeader();
        // adapter is only created inside initHeader, so this call must stay after it.
        adapter.setItems(deliver.Details);
    }

    private void initHeader() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setBackgroundColor(0xffffffff);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The RecyclerView is passed only for layout params, with attach false. The view then
        // becomes the adapter's header, so it scrolls together with the tracking rows.
        View header = LayoutInflater.from(this).inflate(R.layout.activity_express_detail, recyclerView, false);
        statusView = (TextView) header.findViewById(R.id.tvStatus);
        expressIdView = (TextView) header.findViewById(R.id.tvExpressId);
        addressView = (TextView) header.findViewById(R.id.tvAddress);
        phoneView = (TextView) header.findViewById(R.id.tvPhone);
        picView = (ImageView) header.findViewById(R.id.ivPic);
        Glide.with(this).load(deliver.GoodsFirst.Cover).into(picView);
        addressView.setText(deliver.Address);
        expressIdView.setText(deliver.DeliverCompanyName + ": " + deliver.DeliverNo);
        phoneView.setText("官方电话: " + deliver.DeliverCompanyPhone);
        switch (deliver.DeliverState) {
            case 0:
                statusView.setText("无轨迹");
                break;
            case 201:
                statusView.setText("到达派件城市");
                break;
            case 1:
                statusView.setText("已揽收");
                break;
            case 2:
                statusView.setText("在途中");
                break;
            case 3:
                statusView.setText("签收");
                break;
            case 4:
                statusView.setText("问题件");
                break;
        }
        adapter = new DetailAdapter();
        adapter.addHeaderView(header);
        recyclerView.setAdapter(adapter);
    }

    private class DetailAdapter extends BaseRecyclerAdapter {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new DetailViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_express_detail, parent, false));
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object data) {
            RespExpressDetail.DetailsBean item = (RespExpressDetail.DetailsBean) data;
            DetailViewHolder detailViewHolder = (DetailViewHolder) holder;
            detailViewHolder.addressView.setText(item.Description);
            detailViewHolder.dateView.setText(formatDate(item.Date));
            // Times longer than five characters keep only their first five, so HH:mm:ss becomes
            // HH:mm. Values of five characters or fewer set no text on timeView.
            if (item.Time.length() > 5)
                detailViewHolder.timeView.setText(item.Time.substring(0, 5));
        }
    }

    /**
     * Returns the label for a row date. An exact match with todayDate or yesterdayDate gives the
     * matching word. Otherwise the first five characters are dropped, so a yyyy-MM-dd value shows
     * as MM-dd. Strings of five characters or fewer come back unchanged.
     */
    private String formatDate(String date) {
        if (todayDate.equals(date)) {
            date = "今天";
        } else if (yesterdayDate.equals(date)) {
            date = "昨天";
        } else if (date.length() > 5) {
            date = date.substring(5);
        }
        return date;
    }

    /**
     * Looks up a tracking row's views once, when the holder is created.
     */
    private class DetailViewHolder extends RecyclerView.ViewHolder {

        private TextView dateView;
        private TextView timeView;
        private TextView statusView;
        private TextView addressView;

        public DetailViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.tvDate);
            timeView = (TextView) itemView.findViewById(R.id.tvTime);
            statusView = (TextView) itemView.findViewById(R.id.tvStatus);
            addressView = (TextView) itemView.findViewById(R.id.tvAddress);
        }
    }
}
