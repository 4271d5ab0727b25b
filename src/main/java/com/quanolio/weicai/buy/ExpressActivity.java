/*
 * Shows the delivery packages of one order. onCreate inflates the layout, wires a vertical
 * RecyclerView to ExpressAdapter, then requests the order's deliveries once. The success callback
 * writes the package count into numberView and hands the delivery list to the adapter. The adapter
 * binds one row per package and passes the tapped package's bean on to ExpressDetailActivity.
 * initViews must run before loadExpress because the callback writes into numberView and adapter.
 */
package com.quanolio.weicai.buy;

import android.content.Intent;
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
import com.quanolio.weicai.model.RespExpressDetail;

/**
 * 查看物流
 */

public class ExpressActivity extends BaseActivityWithTitleWhite {

    private TextView numberView;
    private RecyclerView recyclerView;
    private ExpressAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express);
        setBarTitle("查看物流");
        initViews();
        loadExpress();
    }

    /**
     * Asks the server for the order's deliveries, using the launching intent's "id" extra as the
     * order id, or 0 when it is absent. The error branch does nothing, so the views keep whatever
     * they showed before.
     */
    private void loadExpress() {
        getTask(1).setUrl("MALL/GetOrderDeliver")
                .addParam("orderId", getIntent().getLongExtra("id", 0))
                .send(new HttpRequest.ResponseCallback<RespExpressDetail>() {
                    @Override
                    public void onSuccess(RespExpressDetail resp, boolean fromCache) {
                        // The count is DeliverCount exactly as the server sends it; it is not
                        // recomputed from the size of DeliverList.
                        numberView.setText("共" + resp.Data.DeliverCount + "个包裹");
                        adapter.setItems(resp.Data.DeliverList);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    private void initViews() {
        numberView = (TextView) findViewById(R.id.tvNumber);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        adapter = new ExpressAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Row adapter over RespExpressDetail.DeliverListBean items. Items given to setItems come back
     * to bindItemViewHolder as Object, so the casts there depend on setItems having received
     * DeliverList.
     */
    private class ExpressAdapter extends BaseRecyclerAdapter {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new ExpressViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_express, parent, false));
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object data) {
            // item is final because the click listener below captures it. Picture, name and
            // details come from GoodsFirst only, while carrier and tracking number come from the
            // package bean itself.
            final RespExpressDetail.DeliverListBean item = ((RespExpressDetail.DeliverListBean) data);
            ExpressViewHolder expressViewHolder = (ExpressViewHolder) holder;
            Glide.with(activity).load(item.GoodsFirst.Cover).into(expressViewHolder.picView);
            expressViewHolder.nameView.setText(item.GoodsFirst.ModelName);
            expressViewHolder.orderIdView.setText(item.DeliverCompanyName + ": " + item.DeliverNo);
            expressViewHolder.typeView.setText(item.GoodsFirst.ModelDetails);
            expressViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole bean, including its Details list, travels as the "info" extra, and
                    // ExpressDetailActivity reads it back with getParcelableExtra, so
                    // DeliverListBean must stay Parcelable.
                    startActivity(new Intent(activity, ExpressDetailActivity.class).putExtra("info", item));
                }
            });
            // Maps the server's state codes to labels, and codes other than 0–4 and 201 set no
            // text. ExpressDetailActivity repeats the same mapping for its header, so a new code
            // has to be added in both places.
            switch (item.DeliverState) {
                case 0:
                    expressViewHolder.statusView.setText("无轨迹");
                    break;
                case 201:
                    expressViewHolder.statusView.setText("到达派件城市");
                    break;
                case 1:
                    expressViewHolder.statusView.setText("已揽收");
                    break;
                case 2:
                    expressViewHolder.statusView.setText("在途中");
                    break;
                case 3:
                    expressViewHolder.statusView.setText("签收");
                    break;
                case 4:
                    expressViewHolder.statusView.setText("问题件");
                    break;
            }
        }
    }

    /**
     * Looks the row's views up once, when the holder is created, so binding only sets text and
     * images.
     */
    private class ExpressViewHolder extends RecyclerView.ViewHolder {

        private TextView orderIdView;
        private ImageView picView;
        private TextView nameView;
        private TextView typeView;
        private TextView statusView;

        public ExpressViewHolder(View itemView) {
            super(itemView);
            orderIdView = (TextView) itemView.findViewById(R.id.tvOrderId);
            picView = (ImageView) itemView.findViewById(R.id.ivPic);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            typeView = (TextView) itemView.findViewById(R.id.tvType);
            statusView = (TextView) itemView.findViewById(R.id.tvStatus);
        }
    }
}
