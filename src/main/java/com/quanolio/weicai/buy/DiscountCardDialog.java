/*
 * A bottom dialog that lists the user's coupons for multi-select under a spending cap. The caller
 * supplies limit, the coupon list and a listener, either before showing or through
 * CouponListCallback, which fills coupons and adapter after a request. Selecting a coupon sums
 * FullValue over the already selected coupons and refuses if adding it would exceed limit;
 * deselecting is always allowed. The selection lives in each coupon's isSelected, so the caller
 * reads it back from its own list.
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
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.BottomDialog;
import com.quanolio.weicai.model.RespMyMoney;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.ToastUtils;

import java.util.List;

public class DiscountCardDialog extends BottomDialog implements View.OnClickListener {
    private ImageView closeView;
    private RecyclerView recyclerView;
    private TextView confirmView;
    /**
     * Upper bound on the summed FullValue of selected coupons. If it is never set it stays 0, so
     * any coupon with a positive FullValue is refused.
     */
    private float limit;
    CouponAdapter adapter;
    /**
     * Read directly by the binder through position, so it must be the same list that was handed to
     * the adapter.
     */
    List<RespMyMoney.CouponListBean> coupons;
    CouponSelectListener listener;

    public void setLimit(float limit) {
        this.limit = limit;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_discount_card;
    }

    @Override
    protected int getDialogHeight() {
        // Height is 65% of screen width; for example, 1080 px wide gives 702 px.
        return (int) (DensityUtil.getScreenWidth() * 0.65f);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        closeView = view.findViewById(R.id.ivClose);
        recyclerView = view.findViewById(R.id.recycler);
        confirmView = view.findViewById(R.id.tvConfirm);

        closeView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter = new CouponAdapter());
        // Coupons may arrive only after the view exists; CouponListCallback then sets both the
        // field and the adapter items.
        if(coupons != null) {
            adapter.setItems(coupons);
        }
    }


    public void setCoupons(List<RespMyMoney.CouponListBean> coupons) {
        this.coupons = coupons;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvConfirm:
            // Confirm only dismisses, like close; each tap has already updated isSelected and
            // notified the listener.
            case R.id.ivClose:
                dismiss();
                break;
        }
    }

    public void setListener(CouponSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the index in coupons of the coupon just toggled, after the toggle, for both
     * selecting and deselecting.
     */
    interface CouponSelectListener {
        void onCouponSelected(int position);
    }

    private class CouponHolder extends RecyclerView.ViewHolder {
        private TextView typeView;
        private ImageView checkView;

        public CouponHolder(View itemView) {
            super(itemView);
            typeView = itemView.findViewById(R.id.tvType);
            checkView = itemView.findViewById(R.id.ivCheck);
        }
    }

    class CouponAdapter extends BaseRecyclerAdapter {

        private CouponAdapter() {}

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_discount_card, viewGroup, false);
            return new CouponHolder(itemView);
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position, Object o) {
            CouponHolder holder = (CouponHolder) viewHolder;
            // Takes the item from the coupons field by position, not from the adapter's item
            // argument.
            final RespMyMoney.CouponListBean coupon = coupons.get(position);
            holder.typeView.setText(coupon.DenominationName);

            if(coupon.isSelected) {
                holder.checkView.setImageResource(R.mipmap.circular_sel);
            } else {
                holder.checkView.setImageResource(R.mipmap.circular_nor);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //判断金额限制
                    if(!coupon.isSelected) {
                        // Example: with 50 and 30 selected and limit 100, tapping a 30 coupon
                        // gives 80 + 30 = 110 > 100, so it is refused with a toast.
                        int total = 0;
                        for (RespMyMoney.CouponListBean coupon1 : coupons) {
                            total = coupon1.isSelected? coupon1.FullValue+total : total;
                        }
                        if((total+coupon.FullValue) > limit) {
                            ToastUtils.showToast("金额不满足条件");
                            return ;
                        }
                    }

                    coupon.isSelected = !coupon.isSelected;
                    // Rebinds the whole list so every check icon matches isSelected.
                    adapter.notifyDataSetChanged();
                    if (listener != null) {
                        listener.onCouponSelected(position);
                    }
                }
            });
        }
    }
}
