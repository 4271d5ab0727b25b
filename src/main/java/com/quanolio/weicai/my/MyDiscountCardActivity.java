/*
 * Shows the user's valid discount cards in a two-column grid and keeps the invalid ones for a
 * separate screen. loadCoupons fetches Account/GetAccountMoneySummary at start and again on every
 * StopEvent. The valid list goes into CardAdapter, and the invalid list is stored in
 * invalidCoupons. That field is read only when the used-card entry is tapped, which passes it to
 * MyDiscountCardUsedActivity as a parcelable list extra. The other taps open a game intro, a main
 * tab or BuyCardActivity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.GridSpacingDecoration;
import com.quanolio.weicai.model.RespMyMoney;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.ToastUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的优惠卡
 */
public class MyDiscountCardActivity extends BaseActivityWithTitleWhite {
    // 无效优惠卡
    private ArrayList<RespMyMoney.CouponListBean> invalidCoupons;
    private RecyclerView recyclerView;
    /**
     * Created in initViews; the response callback depends on it existing before the first load
     * returns.
     */
    private CardAdapter adapter;
    private TextView toShopView;
    private TextView toBuyCardView;
    private LinearLayout bottomLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_discount_card);
        setRightIcon(R.mipmap.ic_help_black);
        setBarTitle("我的优惠卡");
        initViews();
        // initViews must come first because the success callback writes into adapter. Unlike the
        // coupon screen, no loading indicator is shown for this request.
        loadCoupons();
        // Paired with the unregister in onDestroy; keep both, or StopEvent would reach a destroyed
        // activity.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(EventModels.StopEvent event) {
        // Refetches both lists, so invalidCoupons is replaced as well as the grid.
        loadCoupons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        toShopView = (TextView) findViewById(R.id.toShop);
        toBuyCardView = (TextView) findViewById(R.id.toBuyCard);
        // The activity is the listener for these three views, and their ids are the cases matched
        // in onSafeClick.
        findViewById(R.id.tvUsedCard).setOnClickListener(this);
        toShopView.setOnClickListener(this);
        toBuyCardView.setOnClickListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new CardAdapter();
        // The span count 2 given to the decoration must match the GridLayoutManager above. The
        // 13dp gap is converted to pixels first, so it scales with screen density.
        recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtil.dp2px(13.0F), 2));
        recyclerView.setAdapter(adapter);
    }

    private void loadCoupons() {
        getTask(3)
                .setUrl("Account/GetAccountMoneySummary")
                .send(new HttpRequest.ResponseCallback<RespMyMoney>() {
                    @Override
                    public void onSuccess(RespMyMoney data, boolean isCache) {
                        // The cast needs the model's list to be an ArrayList at runtime, because
                        // putParcelableArrayListExtra later requires that type; any other List
                        // type would throw ClassCastException here.
                        invalidCoupons = (ArrayList<RespMyMoney.CouponListBean>) data.Data.MyInValidCouponList;
                        // Only valid cards are shown on this screen, and every success replaces
                        // the adapter's items.
                        adapter.setItems(data.Data.MyValidCouponList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast("优惠卡加载失败");
                    }
                });
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.ivRight:
                CommonUtils.openGameIntro(this, "buycoupon");
                break;
            case R.id.tvUsedCard:
                // Until the first successful load, invalidCoupons is still null, and that null is
                // what goes into the extra.
                startActivity(new Intent(this, MyDiscountCardUsedActivity.class)
                        .putParcelableArrayListExtra("list", invalidCoupons));
                break;
            case R.id.toShop:
                // Passes the tab value 2 to CommonUtils as given.
                CommonUtils.openMainTabFrom(this, 2);
                break;
            case R.id.toBuyCard:
                startActivity(new Intent(this, BuyCardActivity.class));
                break;
        }
    }

    private class CardAdapter extends BaseRecyclerAdapter {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new CardViewHolder(LayoutInflater.from(activity)
                    .inflate(R.layout.item_my_discount_card, parent, false));
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object o) {
            RespMyMoney.CouponListBean item = (RespMyMoney.CouponListBean) o;
            CardViewHolder realHolder = (CardViewHolder) holder;
            realHolder.sendText.setText(item.SchemeDescribe);
            realHolder.typeText.setText(item.DenominationName);
            // The label is joined to the raw TransactionTime string from the response; no date
            // formatting happens here.
            realHolder.timeText.setText("购买时间: " + item.TransactionTime);
        }
    }

    /**
     * Keeps the three text views of item_my_discount_card so bindItem skips repeated lookups.
     */
    private class CardViewHolder extends RecyclerView.ViewHolder {
        private TextView sendText;
        private TextView typeText;
        private TextView timeText;


        public CardViewHolder(View itemView) {
            super(itemView);
            sendText = (TextView) itemView.findViewById(R.id.tvSend);
            typeText = (TextView) itemView.findViewById(R.id.tvType);
            timeText = (TextView) itemView.findViewById(R.id.tvTime);
        }
    }
}
