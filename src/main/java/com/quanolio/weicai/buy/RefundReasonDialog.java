/*
 * Bottom dialog, 65% of the screen high, listing five fixed refund reasons with a single choice.
 * The checked array runs parallel to reasons; the first entry starts checked, and each change
 * clears every entry before setting the tapped row or the one passed to selectReason. Confirming
 * only dismisses the dialog, and callers read the choice through getSelectedIndex or
 * getSelectedReason.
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

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BottomDialog;
import com.quanolio.weicai.util.DensityUtil;

/**
 * 描述:退款原因对话框
 */

public class RefundReasonDialog extends BottomDialog implements View.OnClickListener {

    private ReasonAdapter adapter;
    private TextView confirmText;
    private RecyclerView recyclerView;

    private String[] reasons = {"不喜欢/不想要", "空包裹", "快递/物流一直未到", "快递/物流无跟踪记录", "货物破损已拒签"};
    /**
     * Parallel to reasons by index.
     */
    private boolean[] checked = {true, false, false, false, false};

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_refund_reason;
    }

    @Override
    protected int getDialogHeight() {
        return (int) (DensityUtil.getScreenHeight() * 0.65f);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        confirmText = (TextView) view.findViewById(R.id.tvConfirm);
        confirmText.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ReasonAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns the first checked index, falling back to 0 when none is checked.
     */
    public int getSelectedIndex() {
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                return i;
            }
        }
        return 0;
    }

    public String getSelectedReason() {
        return reasons[getSelectedIndex()];
    }

    /**
     * An index outside 0 to 4 throws ArrayIndexOutOfBoundsException after every entry has already
     * been cleared.
     */
    public void selectReason(int index) {
        for (int i = 0; i < checked.length; i++) {
            checked[i] = false;
        }
        checked[index] = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvConfirm:
                dismiss();
                break;
            case R.id.ivClose:
                dismiss();
                break;
        }
    }


    private class ReasonAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ReasonHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_refund_reason, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Both icons are set explicitly because holders are recycled. The click handler
            // captures the final position, clears every entry, checks this row and redraws the
            // whole list so the old row's icon flips back.
            ReasonHolder holder2 = (ReasonHolder) holder;
            String reason = reasons[position];
            holder2.typeText.setText(reason);
            if (checked[position]) {
                holder2.checkIcon.setImageResource(R.mipmap.circular_sel);
            } else {
                holder2.checkIcon.setImageResource(R.mipmap.circular_nor);
            }
            holder2.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < checked.length; i++) {
                        checked[i] = false;
                    }
                    checked[position] = true;
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return reasons.length;
        }
    }

    private class ReasonHolder extends RecyclerView.ViewHolder {

        private TextView typeText;

        // 是否选中
        private ImageView checkIcon;

        public ReasonHolder(View itemView) {
            super(itemView);
            typeText = (TextView) itemView.findViewById(R.id.tvType);
            checkIcon = (ImageView) itemView.findViewById(R.id.ivCheck);
        }
    }

}
