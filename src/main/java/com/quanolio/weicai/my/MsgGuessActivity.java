/*
 * Shows a paged list of messages whose type comes from the intent extra "type", fetched 20 at a
 * time from Message/GetMessageDetails. ListActivityWithTitleWhite provides the list and calls back
 * refreshData, onLoadMore and the holder hooks; this class supplies the request and the row
 * binding. An empty lastTime loads the first page and replaces the list. Load-more passes the Time
 * of the last message and appends the result.
 */
package com.quanolio.weicai.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.ListActivityWithTitleWhite;
import com.quanolio.weicai.model.RespMsgList;

import java.util.List;

public class MsgGuessActivity extends ListActivityWithTitleWhite {
    /**
     * Null until the first page arrives; getData returns this reference as it stands.
     */
    private List<RespMsgList.Bean> messages;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBarTitle(getTitleText());
        loadMessages("");
    }

    private String getTitleText() {
        String title = "";
        // Any type other than these three leaves the title empty.
        switch (getMessageType()) {
            case "GUESSMESSAGE"://竞猜消息
                title = "竞猜消息";
                break;
            case "PERSONALMESSAGE"://个人消息
                title = "个人消息";
                break;
            case "SYSTEMMESSAGE"://系统消息
                title = "系统消息";
                break;
        }
        return title;
    }

    //消息类型
    private String getMessageType() {
        return getIntent().getStringExtra("type");
    }

    private void loadMessages(String lastTime) {
        getTask(1)
                .setUrl("Message/GetMessageDetails")
                .addParam("MessageTypeCode", getMessageType())
                .addParam("lastTime", lastTime)
                .addParam("pageCount", 20)
                .send(new HttpRequest.ResponseCallback<RespMsgList>() {
                    @Override
                    public void onSuccess(RespMsgList data, boolean isUpdated) {
                        // An empty lastTime means a first load or a refresh, so the list is
                        // replaced; otherwise the page is appended.
                        if (lastTime.isEmpty()) {
                            hideLoading();
                            messages = data.Data;
                            getAdapter().setItems(messages);
                        } else {
                            getAdapter().setLoading(false);
                            messages.addAll(data.Data);
                            getAdapter().notifyDataSetChanged();
                            // Only appended pages are checked; fewer than 20 rows means there is
                            // no further page.
                            if (data.Data.size() < 20) {
                                getAdapter().showNoMore();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        hideLoading();
                        getAdapter().setLoading(false);
                    }
                });
    }

    @Override
    protected void onLoadMore() {
        // Continues after the Time of the last message held.
        loadMessages(messages.get(messages.size() - 1).Time);
    }

    @Override
    protected void refreshData() {
        // A refresh starts over with an empty lastTime, which replaces the list.
        loadMessages("");
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position, Object data) {
        GuessViewHolder vh = (GuessViewHolder) holder;
        // Fields are read from messages by position, not from the data argument.
        vh.contentText.setText(messages.get(position).Content);
        vh.titleText.setText(messages.get(position).Title);
        vh.dateText.setText(messages.get(position).Time);
    }

    @Override
    protected List getData() {
        return messages;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_msg_guess;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View v) {
        GuessViewHolder vh = new GuessViewHolder(v);
        // The views are looked up here and stored on the holder, because its constructor keeps
        // only the row view.
        vh.dateText = (TextView) v.findViewById(R.id.tvDate);
        vh.titleText = (TextView) v.findViewById(R.id.tvTitle);
        vh.contentText = (TextView) v.findViewById(R.id.tvContent);
        return vh;
    }

    private class GuessViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView titleText;
        TextView contentText;

        public GuessViewHolder(View v) {
            super(v);
        }
    }

}
