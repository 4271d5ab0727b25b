/*
 * Shows a pageable list of guessing topics, lets the user pick options and stake beans locally,
 * and submits the stakes per topic. toItems flattens each topic from the server into a header row,
 * one body row per option and a footer row. The shared items list is addressed by adapter
 * position: option and footer handlers find their group by subtracting indexes. Focus, stakes and
 * the expected win live on the Body and Footer objects and are redrawn with notifyDataSetChanged.
 * bounsMoney caps stakes and is lowered after a successful submit, after which the list reloads
 * from the start.
 */
package com.quanolio.weicai.guess.topic;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.common.DataRepository;
import com.quanolio.weicai.common.EndlessScrollListener;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.model.RespAccount;
import com.quanolio.weicai.model.RespTopicList;
import com.quanolio.weicai.my.MyCaidouActivity;
import com.quanolio.weicai.my.MyCouponActivity;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.util.ToastUtils;
import com.quanolio.weicai.widget.FixBanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题竞猜
 */
public class TopicActivity extends BaseActivityWithTitleWhite {

    private LinearLayout caidouLayout;
    private TextView caidouText;
    private LinearLayout couponLayout;
    private TextView couponText;
    private ImageView helpIcon;
    private RecyclerView recycler;
    private SwipeRefreshLayout refreshLayout;
    private TopicAdapter adapter;
    /**
     * Flat row list of Header, Body and Footer objects in server order. A refresh replaces it and
     * load more appends to it, and every position calculation in the adapter indexes into it.
     */
    List<Object> items;
    /**
     * Bean balance taken from the saved account, then from the fresh summary; stakes are checked
     * against it and a successful submit subtracts the staked total.
     */
    private int bounsMoney;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        setBarTitle("话题猜");
        setRightTextRes(R.string.record);

        // Views must be bound before the account texts are filled and before the first load
        // touches the refresh layout and adapter.
        bindViews();

        loadAccountInfo(UserSession.getAccount());
        // The saved account may be older than the balance (a stake placed since, a draw paid
        // out): the summary is fetched again, and saved, and its AccountEvent shown here.
        if (UserSession.isLoggedIn()) {
            EventBus.getDefault().register(this);
            DataRepository.refreshAccountSummary();
        }

        // Shows the spinner for the initial load; the success or error callback clears it.
        refreshLayout.setRefreshing(true);
        loadTopicList(0);
    }

    @Subscribe
    public void onAccount(EventModels.AccountEvent event) {
        loadAccountInfo(event.account);
    }

    private void loadAccountInfo(RespAccount respAccount) {
        // With no account nothing is shown here and bounsMoney keeps its default of 0.
        if (respAccount != null) {
            bounsMoney = respAccount.Data.BounsMoney;
            caidouText.setText(StringUtils.formatThousands(respAccount.Data.BounsMoney));
            couponText.setText(StringUtils.formatThousands(respAccount.Data.GoldMoney));
        }
    }

    /**
     * @param startId 加载最新则传0，加载更多则传上一页最后将id
     */
    private void loadTopicList(final int startId) {
        // queryType is 0 for a fresh load and 1 for paging after startId. 20 topics are requested
        // each time, and the same 20 is the threshold below which paging stops.
        getTask(1).setUrl("TalkGuess/GetTalkGuessList")
                .addParam("queryType", startId == 0 ? 0 : 1)
                .addParam("startId", startId)
                .addParam("queryCount", 20)
                .send(new HttpRequest.ResponseCallback<RespTopicList>() {
                    @Override
                    public void onSuccess(RespTopicList respTopicList, boolean isCache) {
                        // startId 0 means refresh: the list is rebuilt, which drops all local
                        // focus and stakes.
                        if (startId == 0) {
                            refreshLayout.setRefreshing(false);
                            items = toItems(respTopicList.Data);
                            adapter.setItems(items);
                        } else {
                            adapter.setLoading(false);
                            // Appends in place so existing positions keep their meaning; a page of
                            // fewer than 20 topics, e.g. 7, means the end was reached.
                            items.addAll(toItems(respTopicList.Data));
                            adapter.notifyDataSetChanged();

                            if (respTopicList.Data.size() < 20) {
                                adapter.showNoMore();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both indicators are reset because either kind of load may have failed.
                        refreshLayout.setRefreshing(false);
                        adapter.setLoading(false);
                    }
                });
    }

    /**
     * Builds rows per topic in a fixed order: a topic with two options becomes Header, Body(index
     * 0, bodyCount 2), Body(index 1, bodyCount 2), Footer(bodyCount 2). The adapter relies on this
     * layout, with bodies directly between header and footer and each body knowing its index and
     * the group size.
     */
    private List toItems(List<RespTopicList.Bean> beans) {
        List list = new ArrayList();
        for (RespTopicList.Bean bean : beans) {
            RespTopicList.Header header = new RespTopicList.Header();
            header.Id = bean.Id;
            header.ImageList = bean.ImageList;
            header.Title = bean.Title;
            header.VideoUrl = bean.VideoUrl;
            list.add(header);

            int bodyCount = bean.Options.size();
            for (int i = 0; i < bodyCount; i++) {
                RespTopicList.Body body = new RespTopicList.Body();
                body.index = i;
                body.bodyCount = bodyCount;
                // The closed and multi-select flags are copied onto every body so a body row can
                // be drawn and clicked without looking up its header or footer.
                body.IsClosed = bean.IsClosed;
                body.MultiSelect = bean.MultiSelect;
                body.option = bean.Options.get(i);
                list.add(body);
            }

            RespTopicList.Footer footer = new RespTopicList.Footer();
            footer.Id = bean.Id;
            footer.BetNumberList = bean.BetNumberList;
            footer.OpenTime = bean.OpenTime;
            // The footer also carries bodyCount so it can walk back over its own options;
            // IsClosed, MultiSelect and BetNumberList drive the stake controls.
            footer.bodyCount = bean.Options.size();
            footer.IsClosed = bean.IsClosed;
            footer.BetUserCount = bean.BetUserCount;
            footer.MultiSelect = bean.MultiSelect;
            list.add(footer);
        }
        return list;
    }

    private void bindViews() {
        caidouLayout = (LinearLayout) findViewById(R.id.llCaidou);
        caidouText = (TextView) findViewById(R.id.tvCaidou);
        couponLayout = (LinearLayout) findViewById(R.id.llCoupon);
        couponText = (TextView) findViewById(R.id.tvCoupon);
        helpIcon = (ImageView) findViewById(R.id.ivHelp);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTopicList(0);
            }
        });

        // These clicks are routed to onSafeClick.
        findViewById(R.id.llCaidou).setOnClickListener(this);
        findViewById(R.id.llCoupon).setOnClickListener(this);
        helpIcon.setOnClickListener(this);

        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TopicAdapter();
        adapter.createFooter(this, recycler);
        adapter.setLoadMoreListener(recycler, new EndlessScrollListener() {
            @Override
            public void loadMore() {
                // Relies on every topic ending with a footer row, so the last row's Id is the last
                // topic's id and becomes the paging start.
                RespTopicList.Footer lastFooter = (RespTopicList.Footer) items.get(items.size() - 1);
                loadTopicList(lastFooter.Id);
            }
        });
        recycler.setAdapter(adapter);
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.ivHelp:
                CommonUtils.openGameIntro(this, "talkguess");
                break;
            case R.id.tvRight:
                // Opens the record screen behind the right-hand title text set in onCreate.
                startActivity(new Intent(this, TopicRecordActivity.class));
                break;
            case R.id.llCaidou:
                // The bean and coupon screens open only for a logged-in user; otherwise the tap is
                // ignored here.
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

    /**
     * Renders the flat row list by the class of each item. Per-topic selection logic lives in its
     * click handlers, which capture the bound position.
     */
    private class TopicAdapter extends BaseRecyclerAdapter {
        /**
         * View types for the three row kinds; they are returned only when the base adapter reports
         * 1001.
         */
        private final int TYPE_HEAD = 1;
        private final int TYPE_BODY = 2;
        private final int TYPE_FOOTER = 3;

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case TYPE_HEAD:
                    holder = new HeadHolder(LayoutInflater.from(TopicActivity.this.activity).inflate(R.layout.item_topic_head, parent, false));
                    break;
                case TYPE_BODY:
                    holder = new BodyHolder(LayoutInflater.from(TopicActivity.this.activity).inflate(R.layout.item_topic_body, parent, false));
                    break;
                case TYPE_FOOTER:
                    holder = new FooterHolder(LayoutInflater.from(TopicActivity.this.activity).inflate(R.layout.item_topic_footer, parent, false));
                    break;
            }
            return holder;
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position, Object item) {
            switch (getItemViewType(position)) {
                case TYPE_HEAD:
                    final RespTopicList.Header header = (RespTopicList.Header) item;
                    bindHead((HeadHolder) holder, header);
                    break;
                case TYPE_BODY:
                    final RespTopicList.Body body = (RespTopicList.Body) item;
                    bindBody((BodyHolder) holder, body, position);

                    break;
                case TYPE_FOOTER:
                    final RespTopicList.Footer footer = (RespTopicList.Footer) item;
                    bindFooter((FooterHolder) holder, footer, position);
                    break;
            }
        }

        private void bindHead(HeadHolder holder, RespTopicList.Header header) {
            holder.titleText.setText(header.Title);
            // The video entry shows only when a URL is present; the click opens VideoActivity with
            // that URL as the url extra.
            if (!StringUtils.isEmpty(header.VideoUrl)) {
                holder.videoLayout.setVisibility(View.VISIBLE);
                holder.videoLayout.setOnClickListener(v -> startActivity(new Intent(TopicActivity.this.activity, VideoActivity.class).putExtra("url", header.VideoUrl)));
            } else {
                holder.videoLayout.setVisibility(View.GONE);
            }

            CommonUtils.setupBanner(holder.banner, header.ImageList);
        }

        private void bindBody(final BodyHolder holder, final RespTopicList.Body body, final int position) {
            // Labels come from optionLabels by the option's index within its topic, so index 0
            // gives A.
            holder.indexText.setText(optionLabels[body.index]);
            holder.optionText.setText(body.option.OptionText);
            holder.rateText.setText("奖励" + StringUtils.formatTrimmedDecimal(body.option.OptionOdds) + "倍");
            // Closed topics are drawn gray with no stake line and no click handler.
            if (body.IsClosed) {
                holder.rootLayout.setBackgroundResource(R.drawable.stroke_round_gray3);

                holder.indexText.setTextColor(getResources().getColor(R.color.white));
                holder.indexLayout.setBackgroundResource(R.drawable.solid_option_gray);
                holder.rateText.setTextColor(getResources().getColor(R.color.app_text3));
                holder.optionText.setTextColor(getResources().getColor(R.color.app_text3));
                holder.betMoneyText.setVisibility(View.GONE);
                holder.rateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                holder.rootLayout.setOnClickListener(null);
            } else {

                // With no stake the stake line is hidden and the odds text uses 12dp; with a stake
                // the odds shrink to 10dp to leave room for the staked amount.
                if (body.betMoney == 0) {
                    holder.betMoneyText.setVisibility(View.GONE);
                    holder.rateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                } else {
                    holder.rateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    holder.betMoneyText.setVisibility(View.VISIBLE);
                    holder.betMoneyText.setText("已投注" + StringUtils.formatThousands(body.betMoney));
                }

                // The focused option is drawn filled red with white text; the others are outlined
                // red.
                if (body.focused) {
                    holder.rootLayout.setBackgroundResource(R.drawable.solid_round_red18);
                    holder.optionText.setTextColor(getResources().getColor(R.color.white));
                    holder.indexText.setTextColor(getResources().getColor(R.color.red4));
                    holder.indexLayout.setBackgroundResource(R.drawable.solid_option_white);
                    holder.rateText.setTextColor(getResources().getColor(R.color.white));
                } else {
                    holder.rootLayout.setBackgroundResource(R.drawable.stroke_round_red3);
                    holder.optionText.setTextColor(getResources().getColor(R.color.red4));
                    holder.indexText.setTextColor(getResources().getColor(R.color.white));
                    holder.indexLayout.setBackgroundResource(R.drawable.solid_option_red);
                    holder.rateText.setTextColor(getResources().getColor(R.color.red4));
                }

                // Selecting an option works on its whole group, which spans position - index up to
                // position + bodyCount - index. E.g. with the header at 0 and three options at 1,
                // 2 and 3, tapping index 2 at position 3 scans 1..2 and then 3..3, covering the
                // whole group.
                holder.rootLayout.setOnClickListener(v -> {
                    // 单选题已有投注时不能切换选项
                    if (!body.MultiSelect) {
                        for (int i = position - body.index; i < position; i++) {
                            RespTopicList.Body bd = (RespTopicList.Body) items.get(i);
                            if (bd.betMoney != 0) {
                                return;
                            }
                        }
                        for (int i = position; i < position + body.bodyCount - body.index; i++) {
                            RespTopicList.Body bd = (RespTopicList.Body) items.get(i);
                            if (bd.betMoney != 0) {
                                return;
                            }
                        }
                    }

                    // Clears focus across the whole group, this option included, then sets it. At
                    // most one option per topic is focused, for both single- and multi-select
                    // topics.
                    for (int i = position - body.index; i < position; i++) {
                        RespTopicList.Body bd = (RespTopicList.Body) items.get(i);
                        bd.focused = false;
                    }
                    for (int i = position; i < position + body.bodyCount - body.index; i++) {
                        RespTopicList.Body bd = (RespTopicList.Body) items.get(i);
                        bd.focused = false;
                    }
                    body.focused = true;

                    // Redraws all rows because the footer's bet controls depend on whether any
                    // option in the group is focused.
                    notifyDataSetChanged();
                });
            }
        }

        /**
         * The footer's own position locates its group: bodies occupy position - bodyCount to
         * position - 1 and the header sits at position - bodyCount - 1. With the header at 0 and
         * three options, the footer at 4 covers 1..3 and takes the title from 0.
         */
        private void bindFooter(final FooterHolder holder, final RespTopicList.Footer footer, final int position) {
            // One listener serves all stake buttons and clear, switching on the clicked view's id.
            View.OnClickListener addBallListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RespTopicList.Body focusedOption = null;
                    for (int i = position - footer.bodyCount; i < position; i++) {
                        RespTopicList.Body bd = (RespTopicList.Body) items.get(i);
                        if (bd.focused) {
                            focusedOption = bd;
                            break;
                        }
                    }
                    // Every stake button, clear included, is ignored until an option in this topic
                    // is focused.
                    if (focusedOption == null) {
                        return;
                    }

                    // Stakes already placed on any option in this topic; limits compare against
                    // their sum, not just the focused option's stake.
                    int usedMoney = 0;
                    for (int i = position - footer.bodyCount; i < position; i++) {
                        RespTopicList.Body bd = (RespTopicList.Body) items.get(i);
                        usedMoney += bd.betMoney;
                    }
                    switch (v.getId()) {
                        case R.id.tvAdd1:
                            // A fixed step is refused when it would push the topic's total past
                            // the balance: with 500 beans and 400 used, adding 200 gives 600 and
                            // shows the shortage toast.
                            if (usedMoney + footer.BetNumberList.get(0) > bounsMoney) {
                                ToastUtils.showToast("猜豆不足");
                                return;
                            }
                            focusedOption.betMoney += footer.BetNumberList.get(0);
                            break;
                        case R.id.tvAdd2:
                            if (usedMoney + footer.BetNumberList.get(1) > bounsMoney) {
                                ToastUtils.showToast("猜豆不足");
                                return;
                            }
                            focusedOption.betMoney += footer.BetNumberList.get(1);
                            break;
                        case R.id.tvAdd3:
                            if (usedMoney + footer.BetNumberList.get(2) > bounsMoney) {
                                ToastUtils.showToast("猜豆不足");
                                return;
                            }
                            focusedOption.betMoney += footer.BetNumberList.get(2);
                            break;
                        case R.id.tvAddAll:
                            // Adds whatever is left of the balance: with 500 beans and 400 used,
                            // the focused option gains 100.
                            focusedOption.betMoney += bounsMoney - usedMoney;
                            break;
                        case R.id.tvClear:
                            // Clear zeroes every option of the topic, not just the focused one.
                            for (int i = position - footer.bodyCount; i < position; i++) {
                                RespTopicList.Body bd = (RespTopicList.Body) items.get(i);
                                bd.betMoney = 0;
                            }
                            break;
                    }

                    // Recomputes the expected win after any change, from stake × odds of each
                    // staked option.
                    List<Integer> winMoneyList = new ArrayList<>();
                    int totalWinMoney = 0;
                    for (int i = position - footer.bodyCount; i < position; i++) {
                        RespTopicList.Body bd = (RespTopicList.Body) items.get(i);
                        // The running total and the list below both round each product; e.g. 100
                        // at odds 1.5 gives 150 in both.
                        totalWinMoney += Math.round(bd.betMoney * bd.option.OptionOdds);
                        if (bd.betMoney != 0) {
                            winMoneyList.add(Math.round(bd.betMoney * bd.option.OptionOdds));
                        }
                    }
                    // Multi-select shows the sum of all wins. Single-select shows a
                    // lowest-to-highest range (e.g. wins 300 and 150 sort to "150~300"), a single
                    // value, or "0" when nothing is staked.
                    if (footer.MultiSelect) {
                        footer.winMoney =  StringUtils.formatThousands(totalWinMoney);
                    } else {
                        if (winMoneyList.size() > 1) {
                            Collections.sort(winMoneyList);
                            footer.winMoney = StringUtils.formatThousands(winMoneyList.get(0)) + "~" + StringUtils.formatThousands(winMoneyList.get(winMoneyList.size() - 1));
                        } else if (winMoneyList.isEmpty()) {
                            footer.winMoney = "0";
                        } else {
                            footer.winMoney = StringUtils.formatThousands(winMoneyList.get(0));
                        }
                    }
                    // winMoney is stored on the footer so the rebind triggered here can show it.
                    notifyDataSetChanged();
                }
            };

            // All three step buttons start hidden on each bind and are shown for the first one,
            // two or three amounts of BetNumberList; INVISIBLE keeps their space in the row.
            holder.add1Button.setVisibility(View.INVISIBLE);
            holder.add2Button.setVisibility(View.INVISIBLE);
            holder.add3Button.setVisibility(View.INVISIBLE);
            if (footer.BetNumberList.size() > 2) {
                holder.add1Button.setVisibility(View.VISIBLE);
                holder.add2Button.setVisibility(View.VISIBLE);
                holder.add3Button.setVisibility(View.VISIBLE);
                holder.add1Button.setText("+" + String.valueOf(footer.BetNumberList.get(0)));
                holder.add1Button.setOnClickListener(addBallListener);
                holder.add2Button.setText("+" + String.valueOf(footer.BetNumberList.get(1)));
                holder.add2Button.setOnClickListener(addBallListener);
                holder.add3Button.setText("+" + String.valueOf(footer.BetNumberList.get(2)));
                holder.add3Button.setOnClickListener(addBallListener);
            } else if (footer.BetNumberList.size() > 1) {
                holder.add1Button.setVisibility(View.VISIBLE);
                holder.add2Button.setVisibility(View.VISIBLE);
                holder.add1Button.setText("+" + String.valueOf(footer.BetNumberList.get(0)));
                holder.add1Button.setOnClickListener(addBallListener);
                holder.add2Button.setText("+" + String.valueOf(footer.BetNumberList.get(1)));
                holder.add2Button.setOnClickListener(addBallListener);
            } else if (footer.BetNumberList.size() > 0) {
                holder.add1Button.setVisibility(View.VISIBLE);
                holder.add1Button.setText("+" + String.valueOf(footer.BetNumberList.get(0)));
                holder.add1Button.setOnClickListener(addBallListener);
            }

            // Clear and add-all are always wired, whatever the number of step amounts.
            holder.clearButton.setOnClickListener(addBallListener);
            holder.addAllButton.setOnClickListener(addBallListener);

            holder.peopleText.setText(footer.BetUserCount + "");

            // Open topics show the expected win, and show the stake row only while an option of
            // this topic is focused; INVISIBLE keeps its space.
            if (!footer.IsClosed) {
                holder.timeLayout.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.GONE);
                holder.winMoneyText.setVisibility(View.VISIBLE);
                holder.winMoneyText.setText("猜对后将获得 " + footer.winMoney + " 猜豆");
                boolean focusedBody = false;
                for (int i = position - footer.bodyCount; i < position; i++) {
                    RespTopicList.Body bd = (RespTopicList.Body) items.get(i);
                    if (bd.focused) {
                        focusedBody = true;
                        break;
                    }
                }
                if (focusedBody) {
                    holder.betLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.betLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                // Closed topics replace the stake controls with the status icon and the draw time.
                holder.timeLayout.setVisibility(View.VISIBLE);
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.winMoneyText.setVisibility(View.GONE);
                holder.timeText.setText(footer.OpenTime + "开奖");
                holder.betLayout.setVisibility(View.GONE);
            }

            // Collects the options with a nonzero stake, and with none shows a toast asking for a
            // bet. Otherwise a confirmation dialog shows the topic title and stakes, and only its
            // confirm sends them.
            holder.confirmButton.setOnClickListener(v -> {
                List<RespTopicList.Body> bets = new ArrayList<>();
                for (int i = position - footer.bodyCount; i < position; i++) {
                    RespTopicList.Body bd = (RespTopicList.Body) items.get(i);
                    if (bd.betMoney != 0) {
                        bets.add(bd);
                    }
                }
                if (bets.isEmpty()) {
                    ToastUtils.showToast("请投注");
                    return;
                }

                final TopicConfirmDialog dialog = new TopicConfirmDialog();
                String title = ((RespTopicList.Header) items.get(position - footer.bodyCount - 1)).Title;
                dialog.setData(title, bets);
                dialog.setOnConfirmListener(v1 -> submitRecord(footer.Id, bets));
                dialog.show(getSupportFragmentManager(), "");
            });
        }

        /**
         * Sends one entry per staked option as a JSON array of OptionId and Number, and sums the
         * stakes in the same pass for the balance update.
         */
        private void submitRecord(int talkId, List<RespTopicList.Body> bets) {
            JSONArray orderInfo = new JSONArray();
            int betTotal = 0;
            try {
                for (RespTopicList.Body bd : bets) {
                    JSONObject obj = new JSONObject();
                    obj.put("OptionId", bd.option.OptionId);
                    obj.put("Number", bd.betMoney);
                    orderInfo.put(obj);
                    betTotal += bd.betMoney;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            final int betMoney = betTotal;
            getTask(2).setUrl("TalkGuess/AddTalkGuessRecord").addParam("talkId", talkId).addParam("orderInfo", orderInfo.toString()).send(new HttpRequest.ResponseCallback<BaseResp>() {
                @Override
                public void onSuccess(BaseResp baseResp, boolean isCache) {
                    ToastUtils.showToast("参与成功");
                    // Lowers the local balance by the submitted total and reloads from the first
                    // page, which rebuilds every row and clears local focus and stakes.
                    bounsMoney -= betMoney;
                    caidouText.setText(StringUtils.formatThousands(bounsMoney));
                    loadTopicList(0);
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }

        /**
         * Only base type 1001 is resolved by the item's class into head, body or footer; any other
         * base type is returned unchanged.
         */
        @Override
        public int getItemViewType(int position) {
            int type = super.getItemViewType(position);
            if (type == 1001) {
                if (items.get(position) instanceof RespTopicList.Header) {
                    type = TYPE_HEAD;
                } else if (items.get(position) instanceof RespTopicList.Body) {
                    type = TYPE_BODY;
                } else if (items.get(position) instanceof RespTopicList.Footer) {
                    type = TYPE_FOOTER;
                }
            }
            return type;
        }
    }

    private class HeadHolder extends RecyclerView.ViewHolder {
        private TextView videoSizeText;
        private TextView titleText;
        private final FixBanner banner;
        private final View videoLayout;

        public HeadHolder(View itemView) {
            super(itemView);

            videoSizeText = (TextView) itemView.findViewById(R.id.tvVideoSize);
            titleText = (TextView) itemView.findViewById(R.id.tvTopic);
            banner = (FixBanner) itemView.findViewById(R.id.banner);
            videoLayout = itemView.findViewById(R.id.llVideo);
        }
    }

    /**
     * rootLayout is the whole option row and takes the selection tap.
     */
    private class BodyHolder extends RecyclerView.ViewHolder {
        private TextView indexText;
        private FrameLayout indexLayout;
        private TextView optionText;
        private TextView betMoneyText;
        private TextView rateText;
        private LinearLayout rootLayout;

        public BodyHolder(View itemView) {
            super(itemView);
            indexText = (TextView) itemView.findViewById(R.id.tvIndex);
            indexLayout = (FrameLayout) itemView.findViewById(R.id.flIndex);
            optionText = (TextView) itemView.findViewById(R.id.tvOption);
            betMoneyText = (TextView) itemView.findViewById(R.id.tvBetMoney);
            rateText = (TextView) itemView.findViewById(R.id.tvRate);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll);
        }
    }

    /**
     * Holds the stake controls, participant count, expected win and draw time of a footer row.
     */
    private class FooterHolder extends RecyclerView.ViewHolder {
        private TextView confirmButton;
        private View timeLayout;
        private TextView add1Button;
        private TextView add2Button;
        private TextView add3Button;
        private TextView addAllButton;
        private TextView clearButton;
        private TextView peopleText;
        private ImageView statusIcon;
        private TextView winMoneyText;
        private TextView timeText;
        private LinearLayout betLayout;

        public FooterHolder(View itemView) {
            super(itemView);
            timeLayout = itemView.findViewById(R.id.flTime);
            clearButton = (TextView) itemView.findViewById(R.id.tvClear);
            add1Button = (TextView) itemView.findViewById(R.id.tvAdd1);
            add2Button = (TextView) itemView.findViewById(R.id.tvAdd2);
            add3Button = (TextView) itemView.findViewById(R.id.tvAdd3);
            addAllButton = (TextView) itemView.findViewById(R.id.tvAddAll);
            confirmButton = (TextView) itemView.findViewById(R.id.tvConfirm);
            winMoneyText = (TextView) itemView.findViewById(R.id.tvWinMoney);
            statusIcon = (ImageView) itemView.findViewById(R.id.ivStatus);
            peopleText = (TextView) itemView.findViewById(R.id.tvPeople);
            timeText = (TextView) itemView.findViewById(R.id.tvTime);
            betLayout = (LinearLayout) itemView.findViewById(R.id.llBet);
        }
    }

    /**
     * Maps an option index to its letter: 0 gives A and 16 gives Q.
     */
    private String[] optionLabels = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q"};
}
