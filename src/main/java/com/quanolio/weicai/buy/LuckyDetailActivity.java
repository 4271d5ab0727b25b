/*
 * Shows one lucky-draw round. A header holds the round's info, the user's balance and own
 * participation, status, progress and countdown, and a paged list of participants follows it. The
 * RespLuckInfo passed under "info" fills the header at once. loadDetail then fetches participants
 * and live state, first with minDealId 0 and later, through the load-more listener, with the last
 * row's DealId. A Handler ticks the countdown each second and reloads when it runs out. The
 * @Subscribe methods refresh the round after the user joins and refresh the balance after account
 * changes.
 */
package com.quanolio.weicai.buy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CircleCropTransform;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.common.EndlessScrollListener;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.guess.GuessSuccessDialog;
import com.quanolio.weicai.model.RespAccount;
import com.quanolio.weicai.model.RespLuckDetail;
import com.quanolio.weicai.model.RespLuckInfo;
import com.quanolio.weicai.my.MyCaidouActivity;
import com.quanolio.weicai.my.MyCouponActivity;
import com.quanolio.weicai.util.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LuckyDetailActivity extends BaseActivityWithTitleWhite {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView timeView;

    /**
     * Round summary from the intent. Its LuckId keys every request, its RequireTolCount is the
     * progress denominator, and the join event updates it in place.
     */
    private RespLuckInfo luckInfo;
    /**
     * Set only when a response reports a nonzero AttendCount for the user. showStatus reads it to
     * choose "追加" over "拼一下".
     */
    private RespLuckDetail.MyAttendBean myAttend;

    /**
     * Rows shown by the adapter: a first page replaces the list and later pages are appended to
     * it.
     */
    private List<RespLuckDetail.AttendListBean> attendList;
    private LuckyDetailAdapter adapter;

    private ImageView headView;
    private TextView weekNumView;
    private TextView countView;
    private TextView dateView;
    private TextView caidouView;
    private TextView couponView;
    private ImageView picView;
    private TextView statusView;
    private TextView nameView;
    private LinearLayout sendLayout;
    private TextView caidouSendView;
    private TextView costView;

    private ProgressBar progressBar;
    private TextView curView;
    private TextView totalView;

    private View winnerLayout;
    private ImageView winnerHeadView;
    private TextView winDateView;
    private TextView winnerNameView;
    private TextView winnerCountView;
    private TextView winWeekNumView;

    /**
     * Keeps loadDetail to one request at a time. Calls made while it is true are dropped, not
     * queued, and both callbacks reset it.
     */
    boolean loading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lucky_detail);
        setBarTitle("详情");
        setRightIcon(R.mipmap.ic_share_black);

        luckInfo = getIntent().getParcelableExtra("info");
        initViews();

        // The spinner has to be turned on by hand for the first load, because SwipeRefreshLayout
        // shows it by itself only on a user pull.
        refreshLayout.setRefreshing(true);
        loadDetail(0);

        EventBus.getDefault().register(this);
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        timeView = (TextView) findViewById(R.id.tvTime);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new LuckyDetailAdapter();
        View headView = LayoutInflater.from(this).inflate(R.layout.activity_lucky_detail_head, recyclerView, false);
        // The header views must be bound before loadDetail's callback writes to them, which is why
        // onCreate calls initViews before loadDetail(0).
        initHeadViews(headView);
        adapter.addHeaderView(headView);
        adapter.createFooter(this, recyclerView);
        adapter.setLoadMoreListener(recyclerView, new EndlessScrollListener() {
            @Override
            public void loadMore() {
                // Skips load-more when the list is empty, since there is no last DealId to page
                // from.
                if (!attendList.isEmpty()) {
                    // The last row's DealId is the cursor; for example, a last DealId of 4012
                    // sends minDealId 4012.
                    loadDetail(attendList.get(attendList.size() - 1).DealId);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads from the first page. It is ignored while another request is still
                // running.
                loadDetail(0);
            }
        });
    }

    /**
     * Fetches 20 participants of the round; minDealId 0 means a fresh first page and any other
     * value appends. Besides the list, every response refreshes the user's own participation, the
     * status button, the progress bar and the winner block.
     */
    private void loadDetail(final int minDealId) {
        if (!loading) {
            loading = true;
            getTask(1).setUrl("Luck/GetLuckDetails")
                    .addParam("luckId", luckInfo.LuckId)
                    .addParam("pageCount", 20)
                    .addParam("minDealId", minDealId)
                    .send(new HttpRequest.ResponseCallback<RespLuckDetail>() {
                        @Override
                        public void onSuccess(RespLuckDetail resp, boolean fromCache) {
                            loading = false;
                            if (minDealId == 0) {
                                // First page: ends the pull spinner and replaces the list the
                                // adapter shows.
                                refreshLayout.setRefreshing(false);
                                attendList = resp.Data.AttendList;
                                adapter.setItems(attendList);
                            } else {
                                adapter.setLoading(false);
                                refreshLayout.setRefreshing(false);
                                attendList.addAll(resp.Data.AttendList);
                                adapter.notifyDataSetChanged();
                                // Fewer than 20 entries, for example 7, marks the end of the list.
                                if (resp.Data.AttendList.size() < 20) {
                                    adapter.showNoMore();
                                }
                            }

                            // A null MyAttend, or one with zero attends, counts as not taking
                            // part, and the placeholder avatar and an invitation text are shown
                            // instead.
                            if (resp.Data.MyAttend != null && resp.Data.MyAttend.AttendCount != 0) {
                                myAttend = resp.Data.MyAttend;
                                Glide.with(activity)
                                        .load(resp.Data.MyAttend.HeadImgUrl).bitmapTransform(new CircleCropTransform())
                                        .placeholder(R.mipmap.head)
                                        .into(headView);
                                countView.setText("本次参与次数：" + resp.Data.MyAttend.AttendCount + "次");
                            } else {
                                headView.setImageResource(R.mipmap.ic_unpartin);
                                countView.setText("您还没有参与本期活动哦！");
                            }

                            // Status and progress from the server override the values first taken
                            // from the intent.
                            showStatus(resp.Data.Status);
                            showProgress(resp.Data.tolAttendCount);

                            // The winner block appears only when the response carries WinAttend,
                            // and it names the winner by Phone.
                            if (resp.Data.WinAttend != null) {
                                winnerLayout.setVisibility(View.VISIBLE);

                                Glide.with(activity).load(resp.Data.WinAttend.HeadImgUrl).bitmapTransform(new CircleCropTransform()).into(winnerHeadView);
                                winnerCountView.setText("本次参与次数：" + resp.Data.WinAttend.AttendCount + "次");
                                winDateView.setText(resp.Data.WinAttend.WinTime);
                                winnerNameView.setText(resp.Data.WinAttend.Phone);
                            } else {
                                winnerLayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            // Failure clears the pull spinner, the footer loading state and the
                            // loading guard, and keeps the current list.
                            loading = false;
                            refreshLayout.setRefreshing(false);
                            adapter.setLoading(false);
                        }
                    });
        }
    }

    /**
     * Binds the header subviews and fills them from luckInfo before any server data arrives, then
     * starts the countdown. It must run after luckInfo is read from the intent, since nearly every
     * line reads it.
     */
    private void initHeadViews(View headView) {
        headView.findViewById(R.id.llCaidou).setOnClickListener(this);
        headView.findViewById(R.id.llCoupon).setOnClickListener(this);
        caidouView = (TextView) headView.findViewById(R.id.tvCaidou);
        couponView = (TextView) headView.findViewById(R.id.tvCoupon);
        picView = (ImageView) headView.findViewById(R.id.ivPic);
        statusView = (TextView) headView.findViewById(R.id.tvStatus);
        nameView = (TextView) headView.findViewById(R.id.tvName);

        sendLayout = (LinearLayout) headView.findViewById(R.id.llSend);
        caidouSendView = (TextView) headView.findViewById(R.id.tvCaidouSend);
        costView = (TextView) headView.findViewById(R.id.tvCost);
        progressBar = (ProgressBar) headView.findViewById(R.id.progressBar);
        curView = (TextView) headView.findViewById(R.id.tvCur);
        totalView = (TextView) headView.findViewById(R.id.tvTotal);

        winnerLayout = headView.findViewById(R.id.llWinner);
        winnerHeadView = (ImageView) headView.findViewById(R.id.ivWinnerHead);
        winnerNameView = (TextView) headView.findViewById(R.id.tvWinnerName);
        winWeekNumView = (TextView) headView.findViewById(R.id.tvWinWeekNum);
        winnerCountView = (TextView) headView.findViewById(R.id.tvWinnerCount);
        winDateView = (TextView) headView.findViewById(R.id.tvWinDate);

        // The parameter headView is the inflated header layout, while this.headView is the avatar
        // ImageView inside it.
        this.headView = (ImageView) headView.findViewById(R.id.ivHead);
        weekNumView = (TextView) headView.findViewById(R.id.tvWeekNum);
        countView = (TextView) headView.findViewById(R.id.tvCount);
        dateView = (TextView) headView.findViewById(R.id.tvDate);

        // The balance comes from the cached session account, not from this screen's request.
        refreshAccount(UserSession.getAccount());

        dateView.setText("(自" + luckInfo.BeginTime + "开始)");

        weekNumView.setText(luckInfo.ShowNumber);
        winWeekNumView.setText(luckInfo.ShowNumber);
        Glide.with(this).load(luckInfo.BigImgUrl).into(picView);
        nameView.setText(luckInfo.LuckName);
        costView.setText(StringUtils.formatThousands(luckInfo.RequireBonusOnce));
        totalView.setText("总需：" + luckInfo.RequireTolCount + "次");
        showProgress(luckInfo.AttendCount);

        // With no Remark the send row is INVISIBLE rather than GONE, so it keeps its space and the
        // header does not shift.
        if (StringUtils.isEmpty(luckInfo.Remark)) {
            sendLayout.setVisibility(View.INVISIBLE);
        } else {
            sendLayout.setVisibility(View.VISIBLE);
            caidouSendView.setText(luckInfo.Remark);
        }

        showStatus(luckInfo.Status);

        countdownSecond = luckInfo.LotterySecond;
        showCountdown(countdownSecond);
        // Clears pending ticks before scheduling the next one, so repeated starts never run two
        // countdowns at once. The first tick fires one second after the initial value is shown.
        countdownHandler.removeCallbacksAndMessages(null);
        countdownHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Does nothing without an account, leaving the previous texts. BounsMoney feeds the caidou
     * text and GoldMoney the coupon text, both with thousands separators.
     */
    private void refreshAccount(RespAccount account) {
        if (account != null) {
            caidouView.setText(StringUtils.formatThousands(account.Data.BounsMoney));
            couponView.setText(StringUtils.formatThousands(account.Data.GoldMoney));
        }
    }

    /**
     * Integer percent of RequireTolCount, truncated; for example, 37 of 200 gives 3700 / 200 = 18.
     * RequireTolCount must be nonzero.
     */
    private void showProgress(int cur) {
        curView.setText("已拼：" + cur + "次");
        progressBar.setProgress(cur * 100 / luckInfo.RequireTolCount);
    }

    /**
     * Maps status codes 1 to 7 onto the status label and the bottom timeView. Only status 1 sets a
     * click listener, which opens the join dialog. Statuses 2 and 3 grey the view but keep its
     * countdown text, and 4 to 7 hide it. A code outside 1–7 leaves the label as it was but still
     * makes timeView visible.
     */
    private void showStatus(int status) {
        timeView.setVisibility(View.VISIBLE);
        timeView.setOnClickListener(null);
        if (status == 1) { // 进行中
            timeView.setBackgroundResource(R.color.red2);
            // A user who has already joined sees "追加" instead of "拼一下".
            if (myAttend != null && myAttend.AttendCount != 0) {
                timeView.setText("追加");
            } else {
                timeView.setText("拼一下");
            }
            timeView.setTextColor(getResources().getColor(R.color.white));
            timeView.setOnClickListener(this);
            statusView.setText("进行中");
        } else if (status == 2) { // 待开奖
            timeView.setBackgroundResource(R.color.divider_color2);
            timeView.setTextColor(getResources().getColor(R.color.app_text));
            statusView.setText("待开奖");
        } else if (status == 3) { // 开奖中
            timeView.setBackgroundResource(R.color.divider_color2);
            timeView.setTextColor(getResources().getColor(R.color.app_text));
            statusView.setText("开奖中");
        } else if (status == 4) { // 已开奖
            statusView.setText("已开奖");
            timeView.setVisibility(View.GONE);
        } else if (status == 5) { // 申请退回
            statusView.setText("申请退回");
            timeView.setVisibility(View.GONE);
        } else if (status == 6) { // 已结算
            statusView.setText("已结算");
            timeView.setVisibility(View.GONE);
        } else if (status == 7) { // 已退回
            statusView.setText("已退回");
            timeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            // tvTime becomes a click target only in status 1, and a tap opens TryLuckDialog for
            // this round.
            case R.id.tvTime:
                showRules(luckInfo);
                break;
            case R.id.llCaidou:
                startActivity(new Intent(this, MyCaidouActivity.class));
                break;
            case R.id.llCoupon:
                startActivity(new Intent(this, MyCouponActivity.class));
                break;
        }
    }

    private void showRules(RespLuckInfo luckInfo) {
        TryLuckDialog.newInstance(luckInfo).show(getSupportFragmentManager(), "");
    }

    @Subscribe
    public void onEvent(EventModels.TryLuckEvent event) {
        GuessSuccessDialog.newInstance("您已成功参与拼运气").show(getSupportFragmentManager(), "");
        luckInfo.AttendCount = event.tryLuck.Data.TolAttendCount;
        luckInfo.Status = event.tryLuck.Data.LuckStatus;
        luckInfo.LotterySecond = event.tryLuck.Data.CountdownSecond;
        showProgress(luckInfo.AttendCount);
        showStatus(luckInfo.Status);
        countdownSecond = luckInfo.LotterySecond;
        showCountdown(countdownSecond);
        countdownHandler.removeCallbacksAndMessages(null);
        countdownHandler.sendEmptyMessageDelayed(0, 1000);

        loadDetail(0);
    }

    @Subscribe
    public void onEvent(EventModels.AccountEvent event) {
        // The event carries the new account; the session copy is saved only after it is posted.
        refreshAccount(event.account);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops pending ticks so the Handler neither touches views nor starts a request after the
        // screen is destroyed.
        countdownHandler.removeMessages(0);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handler created on the main thread, so ticks run there. Each tick decrements first: a start
     * value of 3 is shown, then 2, 1 and 0 on later ticks. The tick that reaches -1 reloads the
     * detail instead of rescheduling, which ends this countdown.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            countdownSecond--;
            if (countdownSecond >= 0) {
                showCountdown(countdownSecond);
                sendEmptyMessageDelayed(0, 1000);
            } else {
                loadDetail(0);
            }
        }
    };

    /**
     * Seconds left, shared by initHeadViews, the join event and the Handler.
     */
    private int countdownSecond;

    private void showCountdown(int second) {
        timeView.setText("倒计时 " + CommonUtils.formatCountdown(second));
    }

    /**
     * Typed adapter for participant rows. Subviews are looked up once in createItemViewHolder and
     * kept on the holder.
     */
    private class LuckyDetailAdapter extends BaseRecyclerAdapter<RespLuckDetail.AttendListBean> {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_lucky_detail, parent, false);
            LuckyViewHolder holder = new LuckyViewHolder(view);
            holder.headView = (ImageView) view.findViewById(R.id.ivHead);
            holder.phoneView = (TextView) view.findViewById(R.id.tvPhone);
            holder.dateView = (TextView) view.findViewById(R.id.tvDate);
            holder.countView = (TextView) view.findViewById(R.id.tvCount);

            return holder;
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, RespLuckDetail.AttendListBean bean) {
            LuckyViewHolder h = (LuckyViewHolder) holder;
            h.countView.setText(bean.AttendCount + "次");
            h.dateView.setText(bean.AttendTime);
            h.phoneView.setText(bean.Phone);

            Glide.with(activity).load(bean.HeadImgUrl).bitmapTransform(new CircleCropTransform()).placeholder(R.mipmap.head).into(h.headView);
        }
    }

    /**
     * Holder whose fields are filled by createItemViewHolder, not by its own constructor.
     */
    private class LuckyViewHolder extends RecyclerView.ViewHolder {
        private ImageView headView;
        private TextView phoneView;
        private TextView dateView;
        private TextView countView;

        public LuckyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
