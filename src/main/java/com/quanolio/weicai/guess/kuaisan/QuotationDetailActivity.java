/*
 * Lists the individual rate and amount entries behind one betting type of a summary row. They
 * arrive from QuotationActivity as the "info" parcelable and "title", along with that screen's
 * forwarded extras. The first list comes straight from the parcel. A pull-to-refresh or a bet
 * panel callback refetches the same summary, picks the quote or undertake list according to the
 * title, and posts the whole response on EventBus so the summary screen updates too. The "theme"
 * extra chooses between two pairs of BetPanel implementations, and the dot button toggles within
 * the chosen pair.
 */
package com.quanolio.weicai.guess.kuaisan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.common.DividerDecoration;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.guess.football.FootballBetDialog;
import com.quanolio.weicai.guess.football.FootballQuotaEasyFragment;
import com.quanolio.weicai.model.RespQuotationList;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.util.SpUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QuotationDetailActivity extends BaseActivityWithTitleWhite {

    private DetailAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private String title;
    /**
     * Read by DetailAdapter. It is never null after onCreate and is replaced wholesale on each
     * reload.
     */
    private List<RespQuotationList.DetailBean> details;
    private String bettingType;
    private View bottomBar;
    BetPanel fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotaion_detail);
        // The "info" extra must be present, because its fields are read at once.
        RespQuotationList.QuoteListBean bean = getIntent().getParcelableExtra("info");
        title = getIntent().getStringExtra("title");
        bettingType = bean.BettingType;
        details = bean.DetailsList;
        if (details == null) {
            details = new ArrayList<>();
        }
        // For example, the quote title with type "big" gives that title followed by " - 大".
        setBarTitle(title + " - " + toBettingLabel(bettingType));
        findViewById(R.id.btnDot).setOnClickListener(this);
        bottomBar = findViewById(R.id.flBottom);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(() -> loadDetails());
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.addItemDecoration(new DividerDecoration());
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new DetailAdapter();
        recyclerView.setAdapter(adapter);
        // An open period adds a panel: theme 0 gets QuickBetFragment and any other theme
        // FootballQuotaEasyFragment. A closed period hides the bottom bar and leaves fragment
        // null. No request is made here, so the parcel's entries show until the first refresh.
        if (getIntent().getIntExtra("status", 0) == 0) {
            if (getIntent().getIntExtra("theme", 0) == 0) { // 快三
                fragment = new QuickBetFragment();
            } else { // 足球
                fragment = new FootballQuotaEasyFragment();
            }
            fragment.setListener(() -> loadDetails());
            getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.btnDot:
                boolean ball;
                boolean quick;
                String key;
                // A non-zero theme checks the football dialog class and uses its own preference
                // key, so the two confirm prompts are turned off separately. When the dialog-style
                // panel is showing, the switch back happens without asking.
                if (getIntent().getIntExtra("theme", 0) != 0) {
                    ball = true;
                    quick = fragment instanceof FootballBetDialog;
                    key = "show_bet_switch_dialog_ball";
                } else {
                    ball = false;
                    quick = fragment instanceof BetDialogFragment;
                    key = "show_bet_switch_dialog";
                }
                boolean needShowConfirmDialog = SpUtils.getInfo(key, true);
                if (!needShowConfirmDialog || quick) {
                    switchFragment();
                } else {
                    final String keyName = key;
                    final SwitchConfirmDialog dialog = SwitchConfirmDialog.newInstance(ball);
                    dialog.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An unchecked box stores false under this theme's key, so this theme
                            // no longer asks.
                            if (!dialog.isChecked()) {
                                SpUtils.putInfo(keyName, false);
                            }
                            switchFragment();
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "");
                }
                break;
        }
    }


    /**
     * Toggles within the pair chosen by theme; a null or unexpected panel becomes that pair's
     * quick form.
     */
    private void switchFragment() {
        if (getIntent().getIntExtra("theme", 0) == 0) {
            if (fragment instanceof QuickBetFragment) {
                fragment = BetDialogFragment.newInstance();
            } else {
                fragment = new QuickBetFragment();
            }
        } else {
            if (fragment instanceof FootballQuotaEasyFragment) {
                fragment = FootballBetDialog.newInstance();
            } else {
                fragment = new FootballQuotaEasyFragment();
            }
        }
        fragment.setListener(() -> loadDetails());
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();
    }

    /**
     * Sends the same request as QuotationActivity, using the forwarded "code" and "weekNum"
     * extras.
     */
    private void loadDetails() {
        ProviderFactory.createApiService()
                .setUrl("Game/GetQuoteOrUndertakeSummaryInfo")
                .addParam("code", getIntent().getStringExtra("code"))
                .addParam("roomId", UserSession.getRoomId())
                .addParam("lotterynumber", getIntent().getStringExtra("weekNum"))
                .send(new HttpRequest.ResponseCallback<RespQuotationList>() {
                    @Override
                    public void onSuccess(RespQuotationList status, boolean isFinished) {
                        refreshLayout.setRefreshing(false);
                        // QuotationActivity passes this title for rows 1 to 4, so it selects
                        // QuoteList; any other title selects UndertakeList. findBean never returns
                        // null, so a missing type yields an empty list.
                        if ("开盘".equals(title)) {
                            details = findBean(status.Data.QuoteList, bettingType).DetailsList;
                        } else {
                            details = findBean(status.Data.UndertakeList, bettingType).DetailsList;
                        }
                        if (details == null) {
                            details = new ArrayList<>();
                        }
                        adapter.notifyDataSetChanged();
                        // Posting the full response lets QuotationActivity.onRefresh redraw its
                        // rows without its own request.
                        EventBus.getDefault().post(new EventModels.QuotationEvent(status));
                    }

                    @Override
                    public void onError(Throwable t) {
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Returns the first case-insensitive BettingType match, or a placeholder with that type and an
     * empty DetailsList when there is none; list must not be null.
     */
    private RespQuotationList.QuoteListBean findBean(List<RespQuotationList.QuoteListBean> list, String type) {
        RespQuotationList.QuoteListBean bean = null;
        for (RespQuotationList.QuoteListBean b : list) {
            if (type.equalsIgnoreCase(b.BettingType)) {
                bean = b;
                break;
            }
        }
        if (bean == null) {
            bean = new RespQuotationList.QuoteListBean();
            bean.BettingType = type;
            bean.DetailsList = new ArrayList<>();
        }
        return bean;
    }

    /**
     * Besides the four dice types this also maps "home" and "guest"; any other type is returned
     * unchanged.
     */
    private String toBettingLabel(String type) {
        String label = type;
        switch (type.toLowerCase(Locale.ROOT)) {
            case "big":
                label = "大";
                break;
            case "small":
                label = "小";
                break;
            case "single":
                label = "单";
                break;
            case "double":
                label = "双";
                break;
            case "home":
                label = "主胜";
                break;
            case "guest":
                label = "客胜";
                break;
        }
        return label;
    }

    private class DetailHolder extends RecyclerView.ViewHolder {

        TextView rateView;
        TextView caidouView;

        public DetailHolder(View itemView) {
            super(itemView);
        }
    }

    private class DetailAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_quotation_detail, parent, false);
            DetailHolder detailHolder = new DetailHolder(view);
            detailHolder.rateView = (TextView) view.findViewById(R.id.tvRate);
            detailHolder.caidouView = (TextView) view.findViewById(R.id.tvCaidou);
            return detailHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DetailHolder detailHolder = (DetailHolder) holder;
            // Each row shows the entry's multiple through formatMoney and its money through
            // formatThousands.
            detailHolder.rateView.setText("赔率" + CommonUtils.formatMoney(details.get(position).Multiple));
            detailHolder.caidouView.setText(StringUtils.formatThousands((long) details.get(position).Money) + "猜豆");
        }

        @Override
        public int getItemCount() {
            // The count follows details.size(), so an empty list shows no rows.
            return details.size();
        }
    }
}
