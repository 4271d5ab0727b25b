/*
 * Shows a ball-game detail screen with four parts: a header filled by subclasses, a ten-row list
 * of quote and undertake summaries, a four-tab pager of subclass fragments, and a bottom betting
 * area that toggles between two fragments. The game arrives as the parcelable "info" extra and its
 * code as "code". Together with UserSession's room id, they set the parameters of the quotation
 * request. The request's result reaches the list either through loadQuotations or through a
 * QuotationEvent on EventBus. Pull-to-refresh and the betting fragment's refresh callback both
 * reload quotations and the member head list.
 */
package com.quanolio.weicai.guess;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivity;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.common.DividerDecoration;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.guess.football.FootballBetDialog;
import com.quanolio.weicai.guess.football.FootballQuotaEasyFragment;
import com.quanolio.weicai.guess.kuaisan.BetPanel;
import com.quanolio.weicai.guess.kuaisan.QuotationDetailActivity;
import com.quanolio.weicai.guess.kuaisan.SwitchConfirmDialog;
import com.quanolio.weicai.model.BallGameInfo;
import com.quanolio.weicai.model.RespQuotationList;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.SpUtils;
import com.quanolio.weicai.widget.HeadImageLayout;
import qiu.niorgai.StatusBarCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BallDetailActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * After bindQuotations this always holds ten entries: null at 0 and 5 for the section titles,
     * then big, small, home and guest from QuoteList at 1-4 and from UndertakeList at 6-9.
     */
    private List<RespQuotationList.QuoteListBean> quoteList = new ArrayList<>(10);
    private BallGameInfo gameInfo;
    private TextView peopleCountView;
    private HeadImageLayout headLayout;
    private View memberLayout;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SwipeRefreshLayout refreshLayout;
    private QuoteAdapter quoteAdapter;
    // 竞猜内容
    private BetPanel contentFragment;
    /**
     * Created lazily by getTickHandler and then reused.
     */
    private ActivityHandler tickHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ball_detail);
        StatusBarCompat.translucentStatusBar(this, true);

        // gameInfo has to be read before initViews, which uses its Status and LotteryNumber.
        gameInfo = getIntent().getParcelableExtra("info");
        initViews();

        // Copies the lottery number into this activity's intent as "weekNum", so anything that
        // reads the intent later finds it.
        getIntent().putExtra("weekNum", getLotteryNumber());
        bindGameInfo(gameInfo);

        // The spinner is turned on by hand because no swipe starts the first load; both callbacks
        // of loadQuotations turn it off.
        refreshLayout.setRefreshing(true);
        loadQuotations();

        EventBus.getDefault().register(this);
    }

    /**
     * Returns one ActivityHandler per activity, creating it on the first call; each message it
     * receives becomes an onHandlerTick call.
     */
    protected Handler getTickHandler() {
        if (tickHandler == null) {
            tickHandler = new ActivityHandler(this);
        }

        return tickHandler;
    }

    protected boolean isGameFinished() {
        return getIntent().getBooleanExtra("isFinished", false);
    }

    protected abstract void bindGameInfo(BallGameInfo info);

    /**
     * Empty by default; subclasses override it to act on messages sent to the handler from
     * getTickHandler.
     */
    protected void onHandlerTick() {
    }

    public BallGameInfo getGameInfo() {
        return gameInfo;
    }

    /**
     * 需要继承重写
     */
    protected abstract void initHeaderExtra(ViewGroup container);

    private void initViews() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.ivHelp).setOnClickListener(this);
        findViewById(R.id.btnDot).setOnClickListener(this);
        peopleCountView = (TextView) findViewById(R.id.tvPeople);
        memberLayout = findViewById(R.id.llMember);
        headLayout = (HeadImageLayout) findViewById(R.id.headLayout);
        headLayout.setListener(new HeadImageLayout.TotalCountListener() {
            @Override
            public void onTotalCountChanged(int count) {
                peopleCountView.setText(String.valueOf(count));
            }
        });
        // The member head list only loads remote data when the room is visible; otherwise the
        // whole member block is removed from the layout.
        if (UserSession.isRoomVisible()) {
            memberLayout.setVisibility(View.VISIBLE);
            headLayout.setRemoteInfo(getGameCode(), getLotteryNumber());
        } else {
            memberLayout.setVisibility(View.GONE);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Keeps all four pages alive, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new DetailPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        initHeaderExtra((LinearLayout) findViewById(R.id.container));

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(() -> {
            loadQuotations();
            headLayout.refresh();
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerDecoration());
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        quoteAdapter = new QuoteAdapter();
        recyclerView.setAdapter(quoteAdapter);

        // 竞猜内容
        if (gameInfo.Status == 0) {
            contentFragment = new FootballQuotaEasyFragment();
            contentFragment.setListener(() -> {
                loadQuotations();
                headLayout.refresh();
            });
            getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, contentFragment).commit();
        } else {
            removeContentFragment();
        }
    }

    /**
     * flBottom is hidden even when no fragment was ever added. The seal countdown may end while
     * another screen is on top, after the state was saved.
     */
    protected void removeContentFragment() {
        if (contentFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(contentFragment).commitAllowingStateLoss();
        }

        findViewById(R.id.flBottom).setVisibility(View.GONE);
    }

    protected abstract Fragment createFirstPageFragment();

    protected abstract Fragment createPageFragment(int page);

    /**
     * Quotation pushes from EventBus rebind the list directly without a request; heads refresh
     * only in a visible room, matching initViews.
     */
    @Subscribe
    public void onRefresh(EventModels.QuotationEvent event) {
        bindQuotations(event.quotation);
        if (UserSession.isRoomVisible()) {
            headLayout.refresh();
        }
    }

    /**
     * On an ExitEvent only the current betting fragment reloads; the rest of the screen is
     * unchanged.
     */
    @Subscribe
    public void onLogin(EventModels.ExitEvent event) {
        if (contentFragment != null) {
            contentFragment.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tickHandler != null) tickHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSafeClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivHelp:
                CommonUtils.openGameIntro(this, getGameCode());
                break;
            case R.id.btnDot:
                // dialog is 0 when the full bet fragment is showing. So the confirmation appears
                // only when switching away from the simple fragment while the stored flag is still
                // true.
                int dialog = (contentFragment instanceof FootballBetDialog) ? 0 : 1;
                if (SpUtils.getInfo("show_bet_switch_dialog_ball", true) && dialog != 0) {
                    SwitchConfirmDialog d = SwitchConfirmDialog.newInstance(true);
                    d.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // An unchecked box stores false, so later switches skip the dialog; a
                            // checked box leaves the flag as it was.
                            if (!d.isChecked()) {
                                SpUtils.putInfo("show_bet_switch_dialog_ball", false);
                            }
                            switchContentFragment();
                        }
                    });
                    d.show(getSupportFragmentManager(), "");
                } else {
                    switchContentFragment();
                }
                break;
        }
    }

    /**
     * Toggles flContainer between the simple and the full betting fragment, making a new instance
     * each time. The new fragment's refresh callback reloads quotations but, unlike the one set in
     * initViews, does not refresh the head list.
     */
    private void switchContentFragment() {
        if (contentFragment instanceof FootballQuotaEasyFragment) {
            contentFragment = FootballBetDialog.newInstance();
        } else {
            contentFragment = new FootballQuotaEasyFragment();
        }
        contentFragment.setListener(() -> {
            loadQuotations();
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, contentFragment).commit();
    }

    /**
     * Uses task slot 1 from getTask. The spinner stops on both success and error, and only success
     * rebinds the list.
     */
    private void loadQuotations() {
        getTask(1).setUrl("Game/GetQuoteOrUndertakeSummaryInfo")
                .addParam("code", getGameCode())
                .addParam("roomId", UserSession.getRoomId())
                .addParam("lotterynumber", getLotteryNumber())
                .send(new HttpRequest.ResponseCallback<RespQuotationList>() {
                    @Override
                    public void onSuccess(RespQuotationList resp, boolean cache) {
                        refreshLayout.setRefreshing(false);
                        bindQuotations(resp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    private String getLotteryNumber() {
        return gameInfo.LotteryNumber;
    }

    protected String getGameCode() {
        return getIntent().getStringExtra("code");
    }

    /**
     * Rebuilds all ten rows in a fixed order, so the adapter can work from position alone. A null
     * response keeps the old rows, and findQuote fills any gaps, so no bet row is null.
     */
    private void bindQuotations(RespQuotationList resp) {
        if (resp == null) {
            return;
        }

        quoteList.clear();

        // 竞猜开盘大小
        quoteList.add(null);
        quoteList.add(findQuote(resp.Data.QuoteList, "big"));
        quoteList.add(findQuote(resp.Data.QuoteList, "small"));
        quoteList.add(findQuote(resp.Data.QuoteList, "home"));
        quoteList.add(findQuote(resp.Data.QuoteList, "guest"));
        // 承兑大小
        quoteList.add(null);
        quoteList.add(findQuote(resp.Data.UndertakeList, "big"));
        quoteList.add(findQuote(resp.Data.UndertakeList, "small"));
        quoteList.add(findQuote(resp.Data.UndertakeList, "home"));
        quoteList.add(findQuote(resp.Data.UndertakeList, "guest"));

        quoteAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the first entry whose BettingType matches, ignoring case. If there is none, it
     * returns a placeholder with that type and an empty DetailsList, so every row has a type to
     * show.
     */
    private RespQuotationList.QuoteListBean findQuote(List<RespQuotationList.QuoteListBean> list, String type) {
        RespQuotationList.QuoteListBean target = null;

        for (RespQuotationList.QuoteListBean item : list) {
            if (type.equalsIgnoreCase(item.BettingType)) {
                target = item;
                break;
            }
        }

        if (target == null) {
                target = new RespQuotationList.QuoteListBean();
                target.BettingType = type;
                target.DetailsList = new ArrayList<>();
        }

        return target;
    }

    private class QuoteAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;

            // Type 1 is a plain, centred 25dp title row built in code; type 2 inflates
            // item_football_bet and keeps its five text views in the holder.
            if (viewType == 1) {
                TextView tv = new TextView(activity);
                tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtil.dp2px(25.0F)));
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tv.setTextColor(getResources().getColor(R.color.app_text));
                holder = new TitleViewHolder(tv);
                ((TitleViewHolder) holder).titleView = tv;
            } else {
                View view = LayoutInflater.from(activity).inflate(R.layout.item_football_bet,
                        parent, false);
                holder = new BetItemViewHolder(view);
                ((BetItemViewHolder) holder).info1View = (TextView) view.findViewById(R.id.tvInfo1);
                ((BetItemViewHolder) holder).info2View = (TextView) view.findViewById(R.id.tvInfo2);
                ((BetItemViewHolder) holder).info3View = (TextView) view.findViewById(R.id.tvInfo3);
                ((BetItemViewHolder) holder).typeView = (TextView) view.findViewById(R.id.tvType);
                ((BetItemViewHolder) holder).officialInfoView = (TextView) view.findViewById(R.id.tvInfoOfficial);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 1) {
                ((TitleViewHolder) holder).titleView.setText((position == 0) ? "开盘行情" : "投注行情");
            } else {
                // Before the first bindQuotations the list is empty, so bet rows stay as inflated
                // until data arrives.
                if (quoteList.isEmpty()) {
                    return;
                }

                BetItemViewHolder h = (BetItemViewHolder) holder;
                RespQuotationList.QuoteListBean bean = quoteList.get(position);
                bindQuoteHeader(h, bean);

                // The official cell shows ReferenceMultiple and ReferenceMoney, formatted by
                // CommonUtils and joined with a slash.
                h.officialInfoView.setText(CommonUtils.formatMoney(bean.ReferenceMultiple) + "/"
                        + CommonUtils.formatWanCount(bean.ReferenceMoney));

                // 取相同分数
                if (bean.DetailsList != null) {
                    // Keeps only the details whose Score equals the row's ReferenceScore and fills
                    // the two detail cells with the first two. Any cell left over shows "0.00/0";
                    // for example, one match fills info2 and blanks info3.
                    List<RespQuotationList.DetailBean> same = new ArrayList<>();
                    for (RespQuotationList.DetailBean q : quoteList.get(position).DetailsList) {
                        if (bean.ReferenceScore != null && bean.ReferenceScore.equals(q.Score)) {
                            same.add(q);
                        }
                    }

                    // 取最多显示2个项目
                    int count = same.size();
                    if (count >= 2) {
                        for (int i = 0; i < 2; i++) {
                            bindDetailCell(h, i, same.get(i));
                        }
                    } else {
                        for (int i = 0; i < count; i++) {
                            bindDetailCell(h, i, same.get(i));
                        }

                        for (int i = count; i < 2; i++) {
                            bindDetailCell(h, i, null);
                        }
                    }
                } else {
                    for (int i = 0; i < 2; i++) {
                        bindDetailCell(h, i, null);
                    }
                }

                // Positions below 5 are in the quote section and open the detail screen titled
                // "开盘"; the rest use "投注". The row's bean is passed as the "info" extra.
                h.itemView.setOnClickListener(v -> {
                    String theme = (position < 5) ? "开盘" : "投注";
                    startActivity(new Intent(activity, QuotationDetailActivity.class)
                            .putExtra("title", theme)
                            .putExtra("code", getGameCode())
                            .putExtra("status", gameInfo.Status)
                            .putExtra("weekNum", getLotteryNumber())
                            .putExtra("theme", 1)
                            .putExtra("info", bean));
                });
            }
        }

        /**
         * 检查输出相同分数内容
         */
        private void bindDetailCell(BetItemViewHolder h, int cellIndex, RespQuotationList.DetailBean bean) {
            // Cell 0 is info2View and cell 1 is info3View; only these two indexes are passed.
            TextView target = null;
            switch (cellIndex) {
                case 0:
                    target = h.info2View;
                    break;
                case 1:
                    target = h.info3View;
                    break;
            }

            // A null detail shows the zero placeholder.
            if (bean == null) {
                target.setText("0.00/0");
            } else {
                target.setText(CommonUtils.formatMoney(bean.Multiple) + "/"
                        + CommonUtils.formatWanCount(bean.Money));
            }
        }

        /**
         * 竞猜内容及分数
         */
        private void bindQuoteHeader(BetItemViewHolder h, RespQuotationList.QuoteListBean bean) {
            // Maps the four betting types to display labels. big and small get the orange badge
            // and goal wording, home and guest the blue badge and handicap wording. An unknown
            // type shows its raw name with the orange badge and no wording.
            String type = bean.BettingType;
            String content = "";
            int resId = R.drawable.solid_round_orange;

            switch (bean.BettingType.toLowerCase(Locale.ROOT)) {
                case "big":
                    type = "大";
                    content = "进球";
                    break;
                case "small":
                    type = "小";
                    content = "进球";
                    break;
                case "home":
                    type = "主胜";
                    content = "让球";
                    resId = R.drawable.solid_round_blue;
                    break;
                case "guest":
                    type = "客胜";
                    content = "让球";
                    resId = R.drawable.solid_round_blue;
                    break;
            }

            if (bean.ReferenceScore != null) {
                h.info1View.setText(content + bean.ReferenceScore);
            } else {
                h.info1View.setText(content);
            }

            h.typeView.setText(type);
            h.typeView.setBackgroundResource(resId);
        }

        @Override
        public int getItemCount() {
            // Always ten rows, matching what bindQuotations builds, even while quoteList is still
            // empty.
            return 10;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0 and 5 are the section titles; onBindViewHolder picks the title text from
            // the same positions.
            return (position == 0 || position == 5) ? 1 : 2;
        }
    }

    private class DetailPagerAdapter extends FragmentPagerAdapter {

        private String[] pageTitles = new String[]{
                "预测", "欧赔", "亚盘", "大小球"};

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 comes from createFirstPageFragment and pages 1-3 from createPageFragment with
            // the page index. getCount and pageTitles both fix the pager at four pages.
            return (position == 0) ? createFirstPageFragment() : createPageFragment(position);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }
    }


    private class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class BetItemViewHolder extends RecyclerView.ViewHolder {

        TextView info1View;
        TextView info2View;
        TextView info3View;
        TextView typeView;
        TextView officialInfoView;

        public BetItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the activity weakly, so a queued message does not keep a finished activity alive. Once
     * the activity is gone, pending what-0 messages are removed instead of delivered.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<BallDetailActivity> activityRef;

        public ActivityHandler(BallDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) {
                removeMessages(0);
            } else {
                activityRef.get().onHandlerTick();
            }
        }
    }
}
