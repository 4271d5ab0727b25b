/*
 * Shows a paged two-column grid of luck items loaded from the server, under a banner and the
 * user's two account balances. loadLuckList(0) replaces the shared luckList and restarts the
 * once-a-second countdown. Any other orderIndex, the last item's OrderIndex, appends the next
 * page. Each tick decrements LotterySecond on every item and rebinds the grid; binding an item
 * whose countdown has gone below zero reloads the first page. EventBus events refresh the balances
 * and the item just joined, while the loading flag keeps one request in flight and the foreground
 * flag decides whether the join success dialog appears.
 */
package com.quanolio.weicai.buy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.common.EndlessScrollListener;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.GridSpacingDecoration;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.guess.GuessSuccessDialog;
import com.quanolio.weicai.model.RespAccount;
import com.quanolio.weicai.model.RespLuckBase;
import com.quanolio.weicai.model.RespLuckInfo;
import com.quanolio.weicai.model.RespTryLuck;
import com.quanolio.weicai.my.MyCaidouActivity;
import com.quanolio.weicai.my.MyCouponActivity;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TryLuckyActivity extends BaseActivityWithTitleWhite {

    private TextView couponView;
    private LuckAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView caidouView;
    /**
     * Set while a list request is in flight; loadLuckList ignores calls while it is true, so swipe
     * refresh, scroll paging and countdown reloads never overlap.
     */
    private boolean loading;
    /**
     * Replaced wholesale on a first-page load, so the adapter must get the new reference through
     * setItems. It is appended to on later pages and changed in place by the countdown and by
     * updateLuck.
     */
    private List<RespLuckInfo> luckList = new ArrayList<>();
    // Ticks every item's lottery countdown down once a second
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            for (RespLuckInfo luckInfo : luckList) {
                luckInfo.LotterySecond--;
            }
            adapter.notifyDataSetChanged();
            // Re-posting itself keeps the tick running until onDestroy removes what=0 messages; a
            // first-page load also resets it.
            sendEmptyMessageDelayed(0, 1000);
        }
    };
    /**
     * True between onStart and onStop; used only to decide whether the join success dialog is
     * shown.
     */
    private boolean foreground;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_try_luck);
        setBarTitle("拼运气");

        setRightIcon(R.mipmap.order_record);

        initViews();
        // The first load is not started by a swipe, so the spinner is turned on by hand; onSuccess
        // for page 0 or onError turns it off.
        refreshLayout.setRefreshing(true);
        loadLuckList(0);

        // Registered after initViews, so an AccountEvent always finds caidouView and couponView
        // assigned.
        EventBus.getDefault().register(this);
        AppUtils.addPushTag("tryyourluckey");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the tick chain so it no longer touches luckList or the adapter after the activity
        // is gone.
        countdownHandler.removeMessages(0);
        AppUtils.removePushTag("tryyourluckey");
    }

    @Subscribe
    public void onEvent(EventModels.AccountEvent event) {
        updateAccount(event.account);
    }

    /**
     * A null account leaves both texts unchanged; both balances are cut to long before thousands
     * formatting, dropping any fraction.
     */
    private void updateAccount(RespAccount account) {
        if (account != null) {
            caidouView.setText(StringUtils.formatThousands((long) account.Data.BounsMoney));
            couponView.setText(StringUtils.formatThousands((long) account.Data.GoldMoney));
        }
    }

    private void initViews() {
        findViewById(R.id.llCaidou).setOnClickListener(this);
        findViewById(R.id.llCoupon).setOnClickListener(this);
        findViewById(R.id.ivHelp).setOnClickListener(this);
        caidouView = findViewById(R.id.tvCaidou);
        couponView = findViewById(R.id.tvCoupon);
        // Shows the session's balances at once; later changes arrive through AccountEvent.
        updateAccount(UserSession.getAccount());

        initBanner();

        RecyclerView recyclerView = findViewById(R.id.recycler);
        refreshLayout = findViewById(R.id.refreshLayout);

        // The spacing decoration is given the same span count, 2, as the layout manager below.
        recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtil.dpToPx(6.0f), 2));
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);

        refreshLayout.setOnRefreshListener(()-> loadLuckList(0));

        LuckAdapter luckAdapter = new LuckAdapter();
        // The footer is created before the adapter is attached; the paging path later toggles it
        // through setLoading and showNoMore.
        luckAdapter.createFooter(this, recyclerView);
        recyclerView.setAdapter(adapter = luckAdapter);

        luckAdapter.setLoadMoreListener(recyclerView, new EndlessScrollListener(layoutManager) {
            @Override
            public void loadMore() {
                // Paging uses the last item's OrderIndex as a cursor, not a page number; with an
                // empty list there is no cursor, so only a refresh can load the first page.
                if(!luckList.isEmpty()) {
                    loadLuckList(luckList.get(luckList.size()-1).OrderIndex);
                }
            }
        });
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.ivHelp:
                CommonUtils.openGameIntro(this, "tryyourluckey");
                break;

            // ivRight is the title bar icon set in onCreate; like the balance rows, it does
            // nothing unless the user is logged in.
            case R.id.ivRight:
                if (AppUtils.isLoggedIn()) {
                    startActivity(new Intent(this, LuckyRecordActivity.class));
                }
                break;

            case R.id.llCaidou:
                if (AppUtils.isLoggedIn()) {
                    startActivity(new Intent(this, MyCaidouActivity.class));
                }
                break;
            case R.id.llCoupon:
                if (AppUtils.isLoggedIn()) {
                    startActivity(new Intent(this, MyCouponActivity.class));
                }
                break;

        }
    }

    private void initBanner() {
        ConvenientBanner bannerView = findViewById(R.id.banner);
        CommonUtils.loadBanner(bannerView, "tryyourluckey", "LUCKEY_TOP_BANNER");
    }

    /**
     * orderIndex 0 means first page: it replaces the list, stops the refresh spinner and restarts
     * the countdown. Any other value is a cursor and appends up to 20 items after it. For example,
     * if the last item's OrderIndex is 57, paging calls loadLuckList(57). Calls made while a
     * request is pending are dropped, not queued.
     */
    private void loadLuckList(int orderIndex) {
        if (!loading) {
            loading = true;
            getTask(1)
                    .setUrl("Luck/GetLuckBaseInfo")
                    .addParam("pageCount", 20)
                    .addParam("orderIndex", orderIndex)
                    .send(new HttpRequest.ResponseCallback<RespLuckBase>() {
                        @Override
                        public void onSuccess(RespLuckBase response, boolean fromCache) {
                            loading = false;
                            if (orderIndex == 0) {
                                refreshLayout.setRefreshing(false);
                                luckList = response.Data;
                                adapter.setItems(luckList);

                                // Removing before re-posting keeps a single tick chain. Without
                                // it, each refresh would start another chain, and countdowns would
                                // fall by more than one per second.
                                countdownHandler.removeMessages(0);
                                countdownHandler.sendEmptyMessageDelayed(0, 1000);

                            } else {
                                // A swipe made while this page was pending was dropped, so its
                                // spinner is cleared here as well.
                                refreshLayout.setRefreshing(false);
                                adapter.setLoading(false);
                                luckList.addAll(response.Data);
                                adapter.notifyDataSetChanged();
                                // A short page means there is nothing more to load
                                if (response.Data.size() < 20) {
                                    adapter.showNoMore();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The failed call may have been a first page or a later page, so both
                            // the spinner and the footer loading state are cleared.
                            loading = false;
                            refreshLayout.setRefreshing(false);
                            adapter.setLoading(false);
                        }
                    });
        }
    }

    /**
     * code is matched against LuckId and only the first match is updated. The grid is refreshed
     * even when no item matches.
     */
    public void updateLuck(RespTryLuck response, int code) {
        for (RespLuckInfo luckInfo : luckList) {
            if(luckInfo.LuckId == code) {
                luckInfo.AttendCount = response.Data.TolAttendCount;
                luckInfo.Status = response.Data.LuckStatus;
                luckInfo.LotterySecond = response.Data.CountdownSecond;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void showJoinDialog(RespLuckInfo luckyDetail) {
        TryLuckDialog dialog = TryLuckDialog.newInstance(luckyDetail);
        dialog.show(getSupportFragmentManager(), "");
    }

    @Override
    protected void onStart() {
        super.onStart();
        foreground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        foreground = false;
    }

    /**
     * The list is updated even when the activity is in the background; only the dialog depends on
     * foreground.
     */
    @Subscribe
    public void onEvent(EventModels.TryLuckEvent event) {
        updateLuck(event.tryLuck, event.luckId);

        if(foreground) {
            GuessSuccessDialog.newInstance("您已成功参与拼运气")
                    .show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Binds each RespLuckInfo into a card. Tapping the picture opens the detail screen with the
     * item as an extra, and the join button opens TryLuckDialog for logged-in users.
     */
    private class LuckAdapter extends BaseRecyclerAdapter<RespLuckInfo> {
        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.item_try_luck, viewGroup, false);
            LuckHolder luckHolder = new LuckHolder(itemView);
            luckHolder.picView = itemView.findViewById(R.id.ivPic);
            luckHolder.nameView = itemView.findViewById(R.id.tvName);
            luckHolder.sendLayout = itemView.findViewById(R.id.llSend);
            luckHolder.sendView = itemView.findViewById(R.id.tvCaidouSend);
            luckHolder.progressBar = itemView.findViewById(R.id.progressBar);
            luckHolder.totalView = itemView.findViewById(R.id.tvTotal);
            luckHolder.costView = itemView.findViewById(R.id.tvCost);
            luckHolder.tryView = itemView.findViewById(R.id.tvTryLuck);
            return luckHolder;
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int i, final RespLuckInfo info) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.ivPic:
                            startActivity(new Intent(activity, LuckyDetailActivity.class)
                                    .putExtra("info", info));
                            break;

                        case R.id.tvTryLuck:
                            if (AppUtils.isLoggedIn()) {
                                showJoinDialog(info);
                            }
                            break;
                    }
                }
            };

            LuckHolder holder = (LuckHolder) viewHolder;
            Glide.with(activity).load(info.SmallImgUrl).placeholder(R.mipmap.commodity).into(holder.picView);
            holder.nameView.setText(info.LuckName);
            holder.costView.setText(StringUtils.formatThousands((long) info.RequireBonusOnce));
            holder.totalView.setText(info.AttendCount + "/" + info.RequireTolCount);
            // Integer percentage that truncates: 37 of 50 gives 3700/50 = 74, and 1 of 3 gives 33.
            holder.progressBar.setProgress(info.AttendCount*100/info.RequireTolCount);

            if (StringUtils.isEmpty(info.Remark)) {
                // INVISIBLE rather than GONE keeps the remark row's space, so cards with and
                // without a remark keep the same layout.
                holder.sendLayout.setVisibility(View.INVISIBLE);
            } else {
                holder.sendLayout.setVisibility(View.VISIBLE);
                holder.sendView.setText(info.Remark);
            }

            // Status 1 shows the clickable join button. Status 2 shows the draw countdown with
            // clicks removed, and other statuses show a disabled button with clicks removed.
            if (info.Status == 1) {
                holder.tryView.setBackgroundResource(R.drawable.solid_round_red2);
                holder.tryView.setText("拼一下");
                holder.tryView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.text_middle));
                holder.tryView.setOnClickListener(clickListener);

            }  else if(info.Status == 2) {
                holder.tryView.setBackgroundResource(R.drawable.solid_app_btn_disable);
                holder.tryView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.text_normal));

                // Countdown has run out: reload to pick up the new status
                if(info.LotterySecond <0) {
                    // Clamping keeps the shown duration from going negative. Further reload calls
                    // while the request is pending are dropped by the loading flag.
                    info.LotterySecond = 0;
                    loadLuckList(0);
                }
                holder.tryView.setText("开奖倒计时\n"+CommonUtils.formatDuration(info.LotterySecond));
                // Clears any listener left on a recycled holder that last showed a status 1 item.
                holder.tryView.setOnClickListener(null);
            } else {
                holder.tryView.setBackgroundResource(R.drawable.solid_app_btn_disable);
                holder.tryView.setOnClickListener(null);
            }

            // The picture opens the detail screen whatever the status.
            holder.picView.setOnClickListener(clickListener);
        }
    }

    /**
     * The fields are filled by createItemViewHolder, not by the constructor.
     */
    private class LuckHolder extends RecyclerView.ViewHolder {
        ImageView picView;
        TextView nameView;
        LinearLayout sendLayout;
        TextView sendView;
        ProgressBar progressBar;
        TextView totalView;
        TextView costView;
        TextView tryView;

        public LuckHolder(View itemView) {
            super(itemView);
        }
    }
}
