/*
 * Shows the user's 猜豆 balance and a list of ways to earn more, and each row sends its action to
 * ActionRouter when tapped. The balance is read from the cached UserSession account once, at
 * creation. The ways list is fetched from Account/GetMoneyWay with type GetBonus, and fetched
 * again whenever an ExitEvent arrives. A RefreshEvent closes the screen. The right text opens the
 * detail screen and the charge view opens charging.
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

/**
 * 个人中心-我的猜豆
 */

public class MyCaidouActivity extends BaseActivityWithTitle {
    private RecyclerView recyclerView;
    private CaidouAdapter adapter;
    private TextView caidouText, chargeView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_caidou);
        setBarTitle("我的猜豆");
        setRightText("明细");
        setTitleBarBackground(R.color.app_theme);
        qiu.niorgai.StatusBarCompat.translucentStatusBar(this, true);
        // Finds the views, sets up the list adapter and shows the cached balance; it must run
        // before loadCaidouType, whose reply fills that adapter.
        initViews();
        showLoading();
        loadCaidouType();
        // Unregistered in onDestroy, so events reach this screen only while it exists.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(EventModels.ExitEvent event) {
        showLoading();
        loadCaidouType();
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
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CaidouAdapter();
        recyclerView.setAdapter(adapter);
        caidouText = (TextView) findViewById(R.id.tvCaidou);
        chargeView = (TextView) findViewById(R.id.tvCharge);
        RespAccount account = UserSession.getAccount();
        // Without a cached account, the balance keeps the layout's default text; BounsMoney is
        // cast to long before formatting, which drops any fraction.
        if (account != null) {
            caidouText.setText(StringUtils.formatThousands((long) account.Data.BounsMoney));
        }
        chargeView.setOnClickListener(this);
    }

    @Override
    protected void onSafeClick(View view) {
        super.onSafeClick(view);
        switch (view.getId()) {
            case R.id.tvRight:
                startActivity(new Intent(this, CaidouDetailActivity.class));
                break;
            case R.id.tvCharge:
                startActivity(new Intent(this, ChargeActivity.class));
                break;
        }
    }

    private void loadCaidouType() {
        getTask(1)
                .setUrl("Account/GetMoneyWay")
                .addParam("type", "GetBonus")
                .send(new HttpRequest.ResponseCallback<RespTaskType>() {
                    @Override
                    public void onSuccess(RespTaskType data, boolean isUpdated) {
                        hideLoading();
                        // Each reply replaces the whole item list.
                        adapter.setItems(data.Data);
                    }

                    @Override
                    public void onError(Throwable t) {
                        hideLoading();
                    }
                });
    }

    private class CaidouAdapter extends BaseRecyclerAdapter {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new CaidouViewHolder(LayoutInflater.from(activity)
                    .inflate(R.layout.item_my_caidou, parent, false));
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object data) {
            final RespTaskType.Bean contents = (RespTaskType.Bean) data;
            CaidouViewHolder caidouHolder = (CaidouViewHolder) holder;
            caidouHolder.descriptionText.setText(contents.Description);
            caidouHolder.typeText.setText(contents.Title);
            // The listener is set again on every bind, so a recycled row routes the action of the
            // item it currently shows.
            caidouHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionRouter.route(contents.Action);
                }
            });
        }

    }

    private class CaidouViewHolder extends RecyclerView.ViewHolder {
        private TextView typeText, descriptionText;

        public CaidouViewHolder(View itemView) {
            super(itemView);
            typeText = (TextView) itemView.findViewById(R.id.tvType);
            descriptionText = (TextView) itemView.findViewById(R.id.tvDescription);
        }
    }

}
