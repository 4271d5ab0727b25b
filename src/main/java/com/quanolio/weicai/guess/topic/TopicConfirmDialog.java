/*
 * Confirmation dialog that lists the bets about to be placed on a topic, each with its option,
 * stake, odds and projected winnings. Callers must call setData, and may set a confirm listener,
 * before the view is created, because onViewCreated reads topic and bets once to fill the views.
 * Confirm runs the listener and then dismisses; cancel only dismisses.
 */
package com.quanolio.weicai.guess.topic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.FullWidthDialog;
import com.quanolio.weicai.model.RespTopicList;
import com.quanolio.weicai.util.StringUtils;

import java.util.List;

public class TopicConfirmDialog extends FullWidthDialog {

    private TextView topicTextView;
    private RecyclerView recyclerView;
    private TextView cancelButton;
    private TextView confirmButton;

    private String topic;
    private List<RespTopicList.Body> bets;
    private View.OnClickListener confirmListener;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_topic_confirm;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        topicTextView = (TextView) view.findViewById(R.id.tvTopic);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        cancelButton = (TextView) view.findViewById(R.id.tvCancel);
        confirmButton = (TextView) view.findViewById(R.id.tvConfirm);

        // topic and bets come from setData; if setData was not called, both are still null here.
        topicTextView.setText(topic);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ConfirmAdapter adapter = new ConfirmAdapter();
        adapter.setItems(bets);
        recyclerView.setAdapter(adapter);

        cancelButton.setOnClickListener(v -> dismiss());
        // The listener runs before dismiss, so it is called while the dialog is still showing;
        // with no listener, confirm just closes the dialog.
        confirmButton.setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
            dismiss();
        });
    }

    public void setData(String topic, List<RespTopicList.Body> bets) {
        this.topic = topic;
        this.bets = bets;
    }

    @Override
    protected int getDialogWidth() {
        // Narrows the dialog to 90% of the base width: 1080 becomes 972, with the cast dropping
        // any fraction.
        return (int) (0.9f * super.getDialogWidth());
    }

    public void setOnConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    private class ConfirmAdapter extends BaseRecyclerAdapter {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int type) {
            return new ConfirmViewHolder(LayoutInflater.from(TopicConfirmDialog.this.getActivity()).inflate(
                    R.layout.item_topic_confirm, parent, false));
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
            ConfirmViewHolder viewHolder = (ConfirmViewHolder) holder;
            RespTopicList.Body body = (RespTopicList.Body) item;
            viewHolder.answerTextView.setText(body.option.OptionText);
            // The stake is truncated to a whole number before thousands formatting.
            viewHolder.betMoneyTextView.setText(StringUtils.formatThousands((long) body.betMoney));
            viewHolder.rateTextView.setText("奖励" + body.option.OptionOdds);
            // The projected win is stake times odds, rounded as in the topic list: 100 at 1.5 gives
            // 150, and 15 at 1.5 gives 22.5, which is shown as 23.
            viewHolder.winMoneyTextView.setText(StringUtils.formatThousands(Math.round(body.betMoney * body.option.OptionOdds)));
        }
    }

    private class ConfirmViewHolder extends RecyclerView.ViewHolder {
        private TextView answerTextView;
        private TextView rateTextView;
        private TextView betMoneyTextView;
        private TextView winMoneyTextView;

        public ConfirmViewHolder(View itemView) {
            super(itemView);
            answerTextView = (TextView) itemView.findViewById(R.id.tvAnswer);
            rateTextView = (TextView) itemView.findViewById(R.id.tvRate);
            betMoneyTextView = (TextView) itemView.findViewById(R.id.tvBetMoney);
            winMoneyTextView = (TextView) itemView.findViewById(R.id.tvWinMoney);
        }
    }
}
