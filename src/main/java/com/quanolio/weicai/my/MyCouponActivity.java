/*
 * Shows the user's coupon balance and a list of ways to earn more, fetched from
 * Account/GetMoneyWay with type GetGold. The balance is read once from the cached session account
 * in initViews. The list is fetched in loadCoupons and handed to CouponAdapter, and tapping a row
 * passes that row's Action to ActionRouter. While the screen is alive it listens on EventBus: an
 * ExitEvent reloads the list, and a RefreshEvent closes the screen.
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
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitle;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.ActionRouter;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.model.RespAccount;
import com.quanolio.weicai.model.RespTaskType;
import com.quanolio.weicai.util.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import qiu.niorgai.StatusBarCompat;

/**
 * 我的抵扣券界面
 * */
public class MyCouponActivity extends BaseActivityWithTitle {
    /**
     * Set only once, in initViews, from UserSession; reloading the list never updates it.
     */
    private TextView couponText;
    private CouponAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        setBarTitle("我的抵扣券");
        setRightText("明细");
        setTitleBarBackground(R.color.app_theme);
        StatusBarCompat.translucentStatusBar(this, true);
        // initViews must run before loadCoupons, because the response callback writes into adapter
        // and initViews is what creates it.
        initViews();
        showLoading();
        loadCoupons();
        // Registered here and unregistered in onDestroy; keep these two calls paired so the bus
        // never holds on to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(EventModels.ExitEvent event) {
        showLoading();
        loadCoupons();
    }

    @Subscribe
    public void onEvent(EventModels.RefreshEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CouponAdapter();
        recycler.setAdapter(adapter);
        couponText = (TextView) findViewById(R.id.tvCoupon);
        RespAccount account = UserSession.getAccount();
        if (account != null) {
            // The cast to long drops any fraction of GoldMoney before formatting, so 1234.9 is
            // formatted as 1234. With no session account, the text keeps its layout value.
            couponText.setText(StringUtils.formatThousands((long) account.Data.GoldMoney));
        }
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.tvRight:
                // Only tvRight is handled here; other ids get just the base handling called above.
                startActivity(new Intent(this, CouponDetailActivity.class));
                break;
        }
    }

    private void loadCoupons() {
        getTask(1)
                .setUrl("Account/GetMoneyWay")
                .addParam("type", "GetGold")
                .send(new HttpRequest.ResponseCallback<RespTaskType>() {
                    @Override
                    public void onSuccess(RespTaskType data, boolean isCache) {
                        hideLoading();
                        // Each success replaces the whole list, so a reload after ExitEvent shows
                        // only the latest response.
                        adapter.setItems(data.Data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the adapter keeps its previous items; only the indicator is
                        // cleared.
                        hideLoading();
                    }
                });
    }

    private class CouponAdapter extends BaseRecyclerAdapter {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new CouponViewHolder(LayoutInflater.from(activity)
                    .inflate(R.layout.item_my_caidou, parent, false));
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object o) {
            // The item is final so the click listener below captures this row's bean.
            final RespTaskType.Bean item = (RespTaskType.Bean) o;
            CouponViewHolder realHolder = (CouponViewHolder) holder;
            realHolder.descriptionText.setText(item.Description);
            realHolder.typeText.setText(item.Title);
            // The listener is set again on every bind, so a recycled holder always routes the
            // Action of the item it currently shows.
            realHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionRouter.route(item.Action);
                }
            });
        }
    }

    /**
     * Keeps the two text views of item_my_caidou so bindItem does not look them up on every bind.
     */
    private class CouponViewHolder extends RecyclerView.ViewHolder {
        private TextView typeText;
        private TextView descriptionText;

        public CouponViewHolder(View itemView) {
            super(itemView);
            typeText = (TextView) itemView.findViewById(R.id.tvType);
            descriptionText = (TextView) itemView.findViewById(R.id.tvDescription);
        }
    }
}
