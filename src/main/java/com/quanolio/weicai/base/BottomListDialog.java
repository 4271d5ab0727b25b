/*
 * Bottom sheet listing the strings given to newInstance, which stores them in the fragment
 * arguments. onViewCreated builds a vertical list with dividers and a cancel label that dismisses
 * the dialog; each row is a centered TextView 44 dp tall. Tapping a row reports its index to the
 * listener set through setItemSelectListener and then dismisses, so the callback runs before the
 * dialog closes.
 */
package com.quanolio.weicai.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.util.DensityUtil;

public class BottomListDialog extends BottomDialog {

    private RecyclerView recyclerView;
    private TextView cancelView;

    public static BottomListDialog newInstance(String[] items) {

        Bundle bundle = new Bundle();
        bundle.putStringArray("items", items);
        BottomListDialog dialog = new BottomListDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_bottom_list;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler);
        cancelView = (TextView) v.findViewById(R.id.tvCancel);
        cancelView.setOnClickListener(v1 -> dismiss());

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // Reads the array under the same key that newInstance wrote.
        StringItemAdapter adapter = new StringItemAdapter(getArguments().getStringArray("items"));
        recyclerView.setAdapter(adapter);
    }

    private class StringItemAdapter extends RecyclerView.Adapter {

        String[] items;

        public StringItemAdapter(String[] items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView tvItem = new TextView(getActivity());
            // Row height is converted from dp, so rows are 44 dp tall at any screen density.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(44.0F));
            tvItem.setLayoutParams(params);
            tvItem.setGravity(Gravity.CENTER);
            tvItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tvItem.setTextColor(getActivity().getResources().getColor(R.color.red3));
            return new ItemViewHolder(tvItem);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder vh = (ItemViewHolder) holder;
            vh.textView.setText(items[position]);
            // The click handler is attached only if a listener was set before the row is bound;
            // otherwise rows get no handler.
            if (itemSelectListener != null) {
                vh.textView.setOnClickListener(v -> {
                    // position is captured at bind time; the items array never changes during the
                    // dialog's life, so the index stays valid.
                    itemSelectListener.onItemSelected(position);
                    dismiss();
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.length;
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }
    }

    OnItemSelectListener itemSelectListener;

    /**
     * Returns the dialog so calls can be chained into show, though the return type is
     * DialogFragment.
     */
    public DialogFragment setItemSelectListener(OnItemSelectListener listener){
        this.itemSelectListener = listener;
        return this;
    }

    public interface OnItemSelectListener{
        void onItemSelected(int position);
    }

}
