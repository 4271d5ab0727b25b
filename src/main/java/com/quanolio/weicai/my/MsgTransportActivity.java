/*
 * Sets up the logistics message screen on the shared list base. It sets the title and supplies a
 * row layout and a holder with views for date, title, picture, name, order id and tracking id.
 * Refresh and load-more have empty bodies, getData returns null, and bindViewHolder sets no
 * fields.
 */
package com.quanolio.weicai.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.common.ListActivityWithTitleWhite;

import java.util.List;

/**
 * 物流消息
 */

public class MsgTransportActivity extends ListActivityWithTitleWhite {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBarTitle("物流消息");
    }

    @Override
    protected void refreshData() {
    }

    @Override
    protected void onLoadMore() {
    }

    @Override
    protected List getData() {
        return null;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_msg_transport;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View v) {
        // Each row's views are looked up once here and kept on the holder.
        TransportViewHolder vh = new TransportViewHolder(v);
        vh.dateText = (TextView) v.findViewById(R.id.tvDate);
        vh.titleText = (TextView) v.findViewById(R.id.tvTitle);
        vh.picView = (ImageView) v.findViewById(R.id.ivPic);
        vh.nameText = (TextView) v.findViewById(R.id.tvName);
        vh.orderIdText = (TextView) v.findViewById(R.id.tvOrderId);
        vh.transportIdText = (TextView) v.findViewById(R.id.tvTransportId);
        return vh;
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position, Object data) {

    }

    /**
     * Plain holder for the row's view references; they are filled in by createViewHolder, not by
     * the constructor.
     */
    private class TransportViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView titleText;
        ImageView picView;
        TextView nameText;
        TextView orderIdText;
        TextView transportIdText;

        public TransportViewHolder(View v) {
            super(v);
        }
    }

}
