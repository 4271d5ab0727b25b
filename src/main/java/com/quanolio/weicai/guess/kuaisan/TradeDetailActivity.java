/*
 * Shows one betting or quote record passed in as the "info" extra, together with a paged list of
 * the deals made on it. onCreate reads the "type" extra and initViews fills the header from the
 * extra. loadRecords then fetches the first page by record id and rebinds status and money from
 * the reply; scrolling near the end fetches more, using the last row's DealId as the cursor. For
 * the quote type the right-hand text turns betting on and off through a status request, and a
 * CloseEvent or a pull-to-refresh reloads from the first page.
 */
package com.quanolio.weicai.guess.kuaisan;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CircleCropTransform;
import com.quanolio.weicai.common.EndlessScrollListener;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.model.RespBetRecord;
import com.quanolio.weicai.model.RespTradeDetail;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.widget.ConfirmDialogBuilder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TradeDetailActivity extends BaseActivityWithTitleWhite {
	private TextView weekNumView;
	private TextView teamView;
	private TextView dateView;
	private TextView stateView;
	private LinearLayout winLayout;
	private TextView winMoneyView;
	private TextView tipView;
	private TextView playTypeView;
	private TextView openMoneyView;
	private TextView dealSumView;
	private TextView peopleView;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout refreshLayout;

	/**
	 * Holds the list from the last first-page reply; later pages are appended to that same list,
	 * which is handed whole to the adapter.
	 */
	private List<RespTradeDetail.ListBean> records;
	private TradeDetailAdapter adapter;
	/**
	 * Set from the "info" extra in initViews, so initViews must run before any request that sends
	 * it.
	 */
	private int recordId;
	/**
	 * Status code last passed to updateState; rows show their win amount only while it is 5 or 9.
	 */
	private int currentState;
	private String type;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_datail);
		setRightIcon(R.mipmap.ic_share);
		// Read before initViews because the header labels and every request depend on it.
		type = getIntent().getStringExtra("type");
		if (BetRecordFragment.quoteType.equals(type)) {
			setBarTitle("交易详情");
		}else {
			setBarTitle("成交记录");
		}
		initViews();
		// The spinner is shown by hand for the first load; the first-page reply or an error hides
		// it.
		refreshLayout.setRefreshing(true);
		loadRecords(0);
		EventBus.getDefault().register(this);
	}

	@Subscribe
	public void onEvent(EventModels.CloseEvent event) {
		loadRecords(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onSafeClick(View v) {
		super.onSafeClick(v);
		switch (v.getId()) {
			case R.id.ivRight:
				onRightIconClick();
				break;
			case R.id.tvRight:
				toggleBetting();
				break;
		}
	}

	private void onRightIconClick() {

	}

	/**
	 * Set while a status request is in flight, so further taps are ignored until it succeeds or
	 * fails.
	 */
	private boolean quoteUpdating;

	private void toggleBetting() {
		// The label decides the direction: while it reads "暂停投注" a close is sent after
		// confirmation, and otherwise betting is reopened at once with no dialog.
		if ("暂停投注".equals(getRightText())) {
			showCloseConfirm();
		} else {
			setQuoteStatus(false);
		}
	}

	private void showCloseConfirm() {
		new ConfirmDialogBuilder(this)
				.setTitle("您确定要关闭买入吗？")
				.setMessage("关闭买入后其他玩家将不能进行购买")
				.setPositiveCallback(new ConfirmDialogBuilder.ButtonCallback() {
					@Override
					public void onAction(ConfirmDialogBuilder dialog) {
						setQuoteStatus(true);
					}
				})
				.setNegativeDismiss()
				.show();
	}

	/**
	 * Sends status 2 to close and 1 to open, the same codes bindDetail reads back; on success the
	 * label is flipped locally rather than read from the reply.
	 */
	private void setQuoteStatus(boolean isClose) {
		if (!quoteUpdating) {
			quoteUpdating = true;
			registerCancelable(ProviderFactory.createApiService()
					.setUrl("Game/SetQuoteStatus")
					.addParam("quoteId", recordId)
					.addParam("status", isClose ? 2 : 1)
					.send(new HttpRequest.ResponseCallback<BaseResp>() {
						@Override
						public void onSuccess(BaseResp data, boolean fromCache) {
							quoteUpdating = false;
							if ("暂停投注".equals(getRightText())) {
								setRightText("开启投注");
							} else {
								setRightText("暂停投注");
							}
						}

						@Override
						public void onError(Throwable throwable) {
							quoteUpdating = false;
						}
					}), 1);
		}
	}

	/**
	 * start 0 loads the first page and replaces the list. Any other value is sent as dealid, being
	 * the DealId of the last loaded row, and that reply, requested with pagecount 20, is appended.
	 */
	private void loadRecords(int start) {
		registerCancelable(ProviderFactory.createApiService()
				.setUrl("Game/GetMyGameRecordDetails")
				.addParam("id", recordId)
				.addParam("dealid", start)
				.addParam("type", type)
				.addParam("pagecount", 20)
				.send(new HttpRequest.ResponseCallback<RespTradeDetail>() {
					@Override
					public void onSuccess(RespTradeDetail data, boolean fromCache) {
						if (start == 0) {
							records = data.Data.List;
							refreshLayout.setRefreshing(false);
							bindDetail(data.Data);
							// Copies the reply's status and money fields into a record so the
							// header is rebound the same way as from the intent extra.
							RespBetRecord.Bean record = new RespBetRecord.Bean();
							record.Status = data.Data.Status;
							record.DealMoney = data.Data.DealMoney;
							record.FeeMoney = data.Data.FeeMoney;
							record.Tax = data.Data.Tax;
							record.WinMoney = data.Data.WinMoney;
							bindRecord(record);
						} else {
							adapter.setLoading(false);
							// An empty page ends paging; the list and header stay as they are.
							if (data.Data.List.size() == 0) {
								adapter.showNoMore();
							} else {
								records.addAll(data.Data.List);
								bindDetail(data.Data);
							}
						}
					}

					@Override
					public void onError(Throwable throwable) {
						// Clears both the refresh spinner and the paging flag, since the failed
						// request may have been either kind.
						refreshLayout.setRefreshing(false);
						adapter.setLoading(false);
					}
				}), 2);
	}

	private void bindDetail(RespTradeDetail.Bean data) {
		// The cast to long drops any fraction before thousands formatting.
		dealSumView.setText(StringUtils.formatThousands((long) data.DealMoney));
		// Only quote records show the toggle text: Status 2 offers reopening, 1 offers pausing,
		// and any other status leaves the text as it was.
		if (BetRecordFragment.quoteType.equals(type)) {
			if (data.Status == 2) {
				setRightText("开启投注");
			} else if (data.Status == 1) {
				setRightText("暂停投注");
			}
		}

		peopleView.setText(String.format("参与(%d人)", data.Participation));
		adapter.setItems(records);
	}

	private void initViews() {
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(() -> {
			loadRecords(0);
		});
		weekNumView = (TextView) findViewById(R.id.tvWeekNum);
		teamView = (TextView) findViewById(R.id.tvTeam);
		findViewById(R.id.ivArrow).setVisibility(View.GONE);
		dateView = (TextView) findViewById(R.id.tvDate);
		stateView = (TextView) findViewById(R.id.tvState);
		winLayout = (LinearLayout) findViewById(R.id.llWin);
		winMoneyView = (TextView) findViewById(R.id.tvWinMoney);
		tipView = (TextView) findViewById(R.id.tvTip);
		playTypeView = (TextView) findViewById(R.id.tvPlayType);
		TextView playTypeLabel = (TextView) findViewById(R.id.tvPlayTypeName);
		openMoneyView = (TextView) findViewById(R.id.tvOpenMoney);
		TextView openMoneyLabel = (TextView) findViewById(R.id.tvOpenMoneyName);
		dealSumView = (TextView) findViewById(R.id.tvDealSum);
		peopleView = (TextView) findViewById(R.id.tvPeople);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// Callers must pass the "info" extra; the header and recordId come from it.
		RespBetRecord.Bean record = getIntent().getParcelableExtra("info");
		int theme = getIntent().getIntExtra("theme", 0);
		// Theme 1 shows the play type row and puts Remark in the team line; any other theme hides
		// that row and shows the betting type in the team line instead. Spaces in BettingType
		// become four spaces, so "A B" shows as "A    B".
		if (theme == 1) {
			playTypeLabel.setBackgroundResource(R.drawable.solid_round_blue);
			playTypeView.setVisibility(View.VISIBLE);
			teamView.setText(record.Remark);
			playTypeView.setText(record.BettingType.replace(" ", "    "));
		} else {
			playTypeLabel.setBackgroundResource(R.drawable.solid_round_orange);
			playTypeView.setVisibility(View.GONE);
			teamView.setText(record.BettingType.replace(" ", "    "));
		}
		if (BetRecordFragment.quoteType.equals(type)) {
			playTypeLabel.setText("开盘");
			openMoneyLabel.setText("开盘金额");
		} else {
			playTypeLabel.setText("投注");
			openMoneyLabel.setText("投注金额");
		}
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// Draws a 1 px divider under each attached child except the last, inset on the left by the
		// parent's padding plus 15 dp; getItemOffsets still reserves that 1 px under every item,
		// including the last.
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			private final int padding = DensityUtil.dp2px(15);
			private final int dividerHeight = 1;
			private Paint dividerPaint;

			{
				dividerPaint = new Paint();
				dividerPaint.setColor(0xffdddddd);
			}

			@Override
			public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
				int childCount = parent.getChildCount();
				int left = parent.getPaddingLeft() + padding;
				int right = parent.getWidth() - parent.getPaddingRight();
				//减去最后一个底部分割线
				for (int i = 0; i < childCount - 1; i++) {
					View childView = parent.getChildAt(i);
					c.drawRect(left, childView.getBottom(), right, childView.getBottom() + dividerHeight, dividerPaint);
				}
			}

			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				outRect.bottom = dividerHeight;
			}
		});
		adapter = new TradeDetailAdapter();
		// Each load-more request is keyed by the DealId of the last row held, so it follows the
		// order the server returned.
		adapter.setLoadMoreListener(recyclerView, new EndlessScrollListener(layoutManager) {
			@Override
			public void loadMore() {
				adapter.setLoading(true);
				loadRecords(records.get(records.size() - 1).DealId);
			}
		});
		recyclerView.setAdapter(adapter);
		recordId = record.Id;
		// Sets the play type text for every theme; for any theme other than 1 the view is hidden.
		playTypeView.setText(record.BettingType.replace(" ", "    "));
		dateView.setText(record.LotteryTime);
		weekNumView.setText(record.ShowNumber);
		openMoneyView.setText(StringUtils.formatThousands((long) record.Money));
		dealSumView.setText(StringUtils.formatThousands((long) record.DealMoney));
		bindRecord(record);
	}

	/**
	 * Hides the win row and shows the status first, so a record that is not settled never keeps a
	 * win row from an earlier bind; updateState shows it again for 5 and 9.
	 */
	private void bindRecord(RespBetRecord.Bean record) {
		int state = record.Status;
		winLayout.setVisibility(View.GONE);
		stateView.setVisibility(View.VISIBLE);
		updateState(state, record.WinMoney, record.FeeMoney, record.Tax);
	}

	private class TradeDetailAdapter extends BaseRecyclerAdapter<RespTradeDetail.ListBean> {

		@Override
		public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trade_detail, parent, false);
			TradeDetailViewHolder holder = new TradeDetailViewHolder(itemView);
			holder.headView = (ImageView) itemView.findViewById(R.id.ivHead);
			holder.accountView = (TextView) itemView.findViewById(R.id.tvAccount);
			holder.moneyView = (TextView) itemView.findViewById(R.id.tvMoney);
			holder.dateView = (TextView) itemView.findViewById(R.id.tvDate);
			holder.typeView = (TextView) itemView.findViewById(R.id.tvType);
			holder.winView = (TextView) itemView.findViewById(R.id.tvWin);
			return holder;
		}

		@Override
		public void bindItemViewHolder(RecyclerView.ViewHolder holderBase, int position, RespTradeDetail.ListBean item) {
			TradeDetailViewHolder holder = (TradeDetailViewHolder) holderBase;
			Glide.with(activity).load(item.AccountHead).bitmapTransform(new CircleCropTransform()).into(holder.headView);
			holder.accountView.setText(item.AccountPhone);
			holder.dateView.setText(item.CreateTime);
			holder.typeView.setText(item.AccountBettingType);

			if (currentState == 5 || currentState == 9) {
				holder.winView.setVisibility(View.VISIBLE);
			} else {
				holder.winView.setVisibility(View.GONE);
			}
			if (item.AccountWinMoney < 0) {
				holder.winView.setTextColor(getResources().getColor(R.color.text_green_light));
				holder.winView.setText(StringUtils.formatThousands((long) item.AccountWinMoney));
			} else {
				holder.winView.setTextColor(getResources().getColor(R.color.orange));
				holder.winView.setText("+" + StringUtils.formatThousands((long) item.AccountWinMoney));
			}
			holder.moneyView.setText("成交金额  " + StringUtils.formatThousands((long) item.AccountDealMoney));
		}
	}

	/**
	 * Maps the server status code to the header label and stores it for the row adapter; codes
	 * outside 1 to 9 leave the label unchanged.
	 */
	private void updateState(int state, int winMoney, int fee, float tax) {
		currentState = state;
		switch (state) {
			case 1://可购买
				stateView.setText("可投注");
				break;
			case 2:
				stateView.setText("暂停投注");
				break;
			case 3:
				stateView.setText("关闭投注，等待开奖");
				break;
			case 4://开奖中
				stateView.setText("正在开奖");
				break;
			case 5://成功
			case 9:
				// Only states 5 and 9 show the win row and its tip, where the tax is printed with
				// two decimals and the fee as a whole number.
				winLayout.setVisibility(View.VISIBLE);
				stateView.setText("已开奖");
				if (winMoney >= 0) {
					winMoneyView.setTextColor(getResources().getColor(R.color.orange));
					winMoneyView.setText("+" + StringUtils.formatThousands(winMoney));
				} else {
					winMoneyView.setTextColor(getResources().getColor(R.color.text_green_light));
					winMoneyView.setText(StringUtils.formatThousands(winMoney));
				}
				tipView.setText(String.format("税率%.2f 手续费%d", tax, fee));
				break;
			case 6://退款中
			case 7:
				stateView.setText("退款中");
				break;
			case 8://退款成功
				stateView.setText("退款成功");
				break;
		}
	}

	private class TradeDetailViewHolder extends RecyclerView.ViewHolder {
		ImageView headView;
		TextView accountView;
		TextView moneyView;
		TextView dateView;
		TextView typeView;
		TextView winView;

		public TradeDetailViewHolder(View itemView) {
			super(itemView);
		}
	}
}
