/*
 * Fetches the list of message types from the server and shows each one as a row with an icon.
 * Tapping a row opens MsgGuessActivity with that type's code in the "type" extra. onCreate sets up
 * the recycler and adapter before sending the request, so the callback can always hand its rows to
 * typeAdapter. The loading indicator is hidden whether the request succeeds or fails.
 */
package com.quanolio.weicai.my;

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
import com.quanolio.weicai.model.RespMessageType;

import java.util.List;

public class MessageActivity2 extends BaseActivityWithTitleWhite {

    private MessageTypeAdapter typeAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recycler);
        setBarTitle("消息");
        initRecycler();
        showLoading();
        loadMessageTypes();
    }

    private void loadMessageTypes(){
        getTask(1)
                .setUrl("Message/GetMessageType")
                .send(new HttpRequest.ResponseCallback<RespMessageType>() {
                    @Override
                    public void onSuccess(RespMessageType resp, boolean cache) {
                        hideLoading();
                        // Data.List becomes the adapter's items in the order the server returns
                        // them.
                        List<RespMessageType.ListBean> datas = resp.Data.List;
                        typeAdapter.setItems(datas);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                    }
                });
    }

    @Override
    public void onSafeClick(View v) {
        super.onSafeClick(v);
    }

    private void initRecycler(){
        RecyclerView recycler = (RecyclerView)findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setLayoutManager(new LinearLayoutManager(this));
        typeAdapter = new MessageTypeAdapter();
        recycler.setAdapter(typeAdapter);
    }

    private class MessageTypeViewHolder extends RecyclerView.ViewHolder{

        private ImageView iconView;
        private TextView typeText;
        public MessageTypeViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView)itemView.findViewById(R.id.ivIcon);
            typeText = (TextView)itemView.findViewById(R.id.tvType);
        }
    }

    private class MessageTypeAdapter extends BaseRecyclerAdapter{
        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new MessageTypeViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_message_type,parent,false));
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position, Object itemData) {
            MessageTypeViewHolder viewHolder2 = (MessageTypeViewHolder) viewHolder;
            // Declared final so the click listener captures the bean for this binding. A recycled
            // row gets a new listener on each bind and so opens its current item.
            final RespMessageType.ListBean bean = (RespMessageType.ListBean)itemData;
            viewHolder2.typeText.setText(bean.MessageTypeName);
            // Glide loads the icon asynchronously; targeting the view replaces any earlier request
            // still bound to it.
            Glide.with(activity).load(bean.IconUrl).into(viewHolder2.iconView);
            viewHolder2.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The type's code travels as the "type" extra for the opened list.
                    startActivity(new Intent(activity, MsgGuessActivity.class).putExtra("type", bean.MessageTypeCode));

                }
            });
        }
    }
}
