/*
 * Shows the used discount cards handed over by the screen that starts it, in the same two-column
 * grid and card layout as MyDiscountCardActivity. It makes no network call: the list comes only
 * from the "list" parcelable extra read in onCreate, is given to UsedCardAdapter once, and is
 * never refreshed. A buy-card button opens BuyCardActivity.
 */
package com.quanolio.weicai.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.common.GridSpacingDecoration;
import com.quanolio.weicai.model.RespMyMoney;
import com.quanolio.weicai.util.DensityUtil;

import java.util.ArrayList;

/**
 * 已使用的优惠卡
 * */
public class MyDiscountCardUsedActivity extends BaseActivityWithTitleWhite {
    /**
     * Holds the extra exactly as received. MyDiscountCardActivity puts its invalidCoupons field
     * under "list", so this can be null if that screen had not loaded yet.
     */
    private ArrayList<RespMyMoney.CouponListBean> usedCoupons;
    private RecyclerView recyclerView;
    private UsedCardAdapter adapter;
    private TextView toBuyCardView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_discount_card_used);
        setBarTitle("已使用的优惠卡");
        // Must be read before initViews, which hands this list to the adapter.
        usedCoupons = getIntent().getParcelableArrayListExtra("list");
        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        toBuyCardView = (TextView) findViewById(R.id.toBuyCard);
        toBuyCardView.setOnClickListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Nested scrolling is switched off, so the grid does not send its scroll gestures to a
        // nested-scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new UsedCardAdapter();
        // The decoration's span count 2 must match the GridLayoutManager; the 13dp gap is
        // converted to pixels for the current density.
        recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtil.dp2px(13.0F), 2));
        // Items are set before the adapter is attached, and since there is no reload this is the
        // only time they are set.
        adapter.setItems(usedCoupons);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.toBuyCard:
                startActivity(new Intent(this, BuyCardActivity.class));
                break;
        }
    }

    private class UsedCardAdapter extends BaseRecyclerAdapter {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new UsedCardViewHolder(LayoutInflater.from(activity)
                    .inflate(R.layout.item_my_discount_card, parent, false));
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object o) {
            // Binds the same fields with the same time prefix as CardAdapter in
            // MyDiscountCardActivity, so a card looks the same on both screens.
            RespMyMoney.CouponListBean item = (RespMyMoney.CouponListBean) o;
            UsedCardViewHolder realHolder = (UsedCardViewHolder) holder;
            realHolder.sendText.setText(item.SchemeDescribe);
            realHolder.typeText.setText(item.DenominationName);
            realHolder.timeText.setText("购买时间: " + item.TransactionTime);
        }
    }

    /**
     * Keeps the three text views of the shared card layout for bindItem.
     */
    private class UsedCardViewHolder extends RecyclerView.ViewHolder {
        private TextView sendText;
        private TextView typeText;
        private TextView timeText;


        public UsedCardViewHolder(View itemView) {
            super(itemView);
            sendText = (TextView) itemView.findViewById(R.id.tvSend);
            typeText = (TextView) itemView.findViewById(R.id.tvType);
            timeText = (TextView) itemView.findViewById(R.id.tvTime);
        }
    }
}
