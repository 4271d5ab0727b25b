/*
 * Shows a bottom sheet with a single-choice list of refund reasons, and lets the caller read the
 * choice back after the user confirms. The reasons and checked arrays line up by index and are
 * shared between the dialog and its inner adapter. A row tap clears every flag, sets its own flag
 * and redraws the list, while getCheckedIndex and getSelectedReason read the same flags. The first
 * reason starts checked, so a reason can be read even if the user never taps a row.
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

public class RefundReasonDialog2 extends BottomDialog implements View.OnClickListener{

    private RecyclerView recyclerView;
    private TextView confirmButton;

    /**
     * Parallel to checked: entry i here is labelled by the row whose flag is checked[i], so both
     * arrays must keep the same length.
     */
    private String[] reasons = new String[]{"产品质量原因","其他"};
    private boolean[] checked = new boolean[]{true,false};

    private ReasonAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_refund_reason;
    }

    @Override
    protected int getDialogHeight() {
        // Sheet height is 65% of the screen height, truncated to int; for example, a 1280 px
        // screen gives 832 px.
        return (int) (0.65f * DensityUtil.getScreenHeight());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView)view.findViewById(R.id.recycler);
        confirmButton = (TextView)view.findViewById(R.id.tvConfirm);
        confirmButton.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ReasonAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Scans from index 0 and returns the first set flag. If no flag is set it falls back to 0, so
     * getSelectedReason gets an index inside reasons as long as reasons is non-empty.
     */
    public int getCheckedIndex(){
        for(int i=0;i<checked.length;i++){
            if(checked[i]){
                return i;
            }
        }
        return 0;
    }

    public String getSelectedReason(){
        return reasons[getCheckedIndex()];
    }

    /**
     * Leaves exactly one flag set. index must lie in 0..checked.length-1, or the array write
     * throws. Only the flags change here; rows show the new state the next time the adapter binds
     * them.
     */
    public void selectReason(int index){
        for(int i=0;i<checked.length;i++){
            checked[i] = false;
        }

        checked[index] = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvConfirm:
                dismiss();
                break;
            case R.id.ivClose:
                dismiss();
                break;
        }
    }

    private class ReasonAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ReasonViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_refund_reason,parent,false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ReasonViewHolder holder1 = (ReasonViewHolder)holder;
            final String reason = reasons[position];
            holder1.typeView.setText(reason);
            if(checked[position]){
                holder1.checkView.setImageResource(R.mipmap.circular_sel);
            }else{
                holder1.checkView.setImageResource(R.mipmap.circular_nor);
            }

            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every flag before setting the tapped one keeps the list
                    // single-choice. notifyDataSetChanged rebinds all rows, so the previously
                    // selected row switches back to the unselected icon.
                    for(int i=0;i<checked.length;i++){
                        checked[i] = false;
                    }

                    checked[position] = true;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return reasons.length;
        }
    }

    private class ReasonViewHolder extends RecyclerView.ViewHolder{
        private TextView typeView;
        private ImageView checkView;
        public ReasonViewHolder(View itemView) {
            super(itemView);
            typeView = (TextView)itemView.findViewById(R.id.tvType);
            checkView = (ImageView)itemView.findViewById(R.id.ivCheck);
        }
    }
}
