/*
 * Lists past "cqssc" draw results in pages of 20, with pull-to-refresh and endless scrolling.
 * loadHistory("") fetches the first page and replaces the list. A non-empty lottery number fetches
 * the page after that number and appends it, or shows a no-more footer when the page comes back
 * empty. The scroll listener's loadMore passes the LotteryNumber of the last loaded item as that
 * cursor. One request handle is kept: a refresh cancels the pending one, and onDestroy cancels the
 * last one.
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
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.EndlessScrollListener;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.model.RespGpcHistory;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CqsscHistoryActivity extends BaseActivityWithTitleWhite {
	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private EndlessScrollListener endlessScrollListener;
	private BaseRecyclerAdapter historyAdapter;
	private HttpRequest.Cancelable historyRequest;
	private List<RespGpcHistory.Bean> historyList = new ArrayList<>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cqssc_history);
		initViews();
		setBarTitle("开奖记录");
		refreshLayout.setRefreshing(true);
		loadHistory("");
	}

	private void loadHistory(final String lotteryNumber) {
		// Only a refresh cancels the previous call; a load-more call replaces historyRequest
		// without cancelling it.
		if (lotteryNumber.isEmpty() && historyRequest != null) {
			historyRequest.cancel();
		}
		historyRequest = ProviderFactory.createApiService()
				.setUrl("Game/GetShishicaiLotteryResult")
				.addParam("code", "cqssc")
				.addParam("lotterynumber", lotteryNumber)
				.addParam("pagecount", 20)
				.send(new HttpRequest.ResponseCallback<RespGpcHistory>() {
					@Override
					public void onSuccess(RespGpcHistory data, boolean cache) {
						// Re-arms the endless listener so a later scroll to the bottom can trigger
						// loadMore again.
						endlessScrollListener.reset();
						historyAdapter.setLoading(false);
						if (lotteryNumber.isEmpty()) {
							// A null Data becomes an empty list. historyList is replaced, not
							// cleared, and the new list is handed to the adapter.
							historyList = data.Data != null ? data.Data : new ArrayList<RespGpcHistory.Bean>();
							historyAdapter.setItems(historyList);
							refreshLayout.setRefreshing(false);
						} else {
							// Example: 20 items loaded, the user scrolls to the end, loadMore
							// sends the 20th item's LotteryNumber, and a non-empty reply grows the
							// list to 40.
							if (!AppUtils.isListEmpty(data.Data)) {
								historyList.addAll(data.Data);
								historyAdapter.setItems(historyList);
							} else {
								// An empty page means the end: the footer says so and the endless
								// listener is marked finished.
								historyAdapter.showNoMore();
								endlessScrollListener.finishLoad(true);
							}
						}
					}

					@Override
					public void onError(Throwable error) {
						// On failure the spinners are cleared and already loaded items stay on
						// screen.
						refreshLayout.setRefreshing(false);
						historyAdapter.setLoading(false);
						endlessScrollListener.reset();
					}
				});
	}

	private void initViews() {
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.lyRefresh);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadHistory("");
			}
		});
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			// Divider is 1 px high and inset 15 dp from the left padding, running to the right
			// padding.
			private final int leftMargin = DensityUtil.dp2px(15.0F), dividerHeight = 1;
			private Paint paint = new Paint();
			{
				paint.setColor(0xffeeeeee);
			}
			@Override
			public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
				int childCount = parent.getChildCount();
				int left = parent.getPaddingLeft() + leftMargin;
				int right = parent.getWidth() - parent.getPaddingRight();
				// Stops one short of the child count, so no line is drawn under the last visible
				// row.
				for (int i = 0; i < childCount - 1; i++) {
					View childView = parent.getChildAt(i);
					int top = childView.getBottom();
					int bottom = top + dividerHeight;
					c.drawRect(left, top, right, bottom, paint);
				}
			}

			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// Reserves the 1 px under each item that onDraw paints into, so the line does not
				// cover the next row.
				outRect.bottom = dividerHeight;
			}
		});
		endlessScrollListener = new EndlessScrollListener(layoutManager) {
			@Override
			public void loadMore() {
				// With nothing loaded there is no last LotteryNumber to page from, so the request
				// is skipped.
				if (!historyList.isEmpty()) {
					historyAdapter.setLoading(true);
					String fromNumber = historyList.get(historyList.size()-1).LotteryNumber;
					loadHistory(fromNumber);
				}
			}
		};
		recyclerView.addOnScrollListener(endlessScrollListener);
		historyAdapter = new HistoryAdapter();
		historyAdapter.setItems(historyList);
		historyAdapter.createFooter(this, recyclerView);
		recyclerView.setAdapter(historyAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the outstanding request so its callback does not reach views after the activity
		// is gone.
		if (historyRequest != null) {
			historyRequest.cancel();
		}
	}

	private class HistoryAdapter extends BaseRecyclerAdapter<RespGpcHistory.Bean> {
		@Override
		public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(CqsscHistoryActivity.this.activity)
					.inflate(R.layout.item_cqssc_history, CqsscHistoryActivity.this.recyclerView, false);
			HistoryViewHolder viewHolder = new HistoryViewHolder(itemView);
			viewHolder.weekNumView = (TextView) itemView.findViewById(R.id.tvWeekNum);
			viewHolder.number1View = (TextView) itemView.findViewById(R.id.tvNumber1);
			viewHolder.number2View = (TextView) itemView.findViewById(R.id.tvNumber2);
			viewHolder.number3View = (TextView) itemView.findViewById(R.id.tvNumber3);
			viewHolder.number4View = (TextView) itemView.findViewById(R.id.tvNumber4);
			viewHolder.number5View = (TextView) itemView.findViewById(R.id.tvNumber5);
			return viewHolder;
		}

		@Override
		public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position, RespGpcHistory.Bean bean) {
			HistoryViewHolder historyHolder = (HistoryViewHolder) viewHolder;

			// ShowNumber fills the tvWeekNum cell, and Result1 to Result5 fill the five number
			// cells.
			historyHolder.weekNumView.setText(bean.ShowNumber);
			historyHolder.number1View.setText(String.valueOf(bean.Result1));
			historyHolder.number2View.setText(String.valueOf(bean.Result2));
			historyHolder.number3View.setText(String.valueOf(bean.Result3));
			historyHolder.number4View.setText(String.valueOf(bean.Result4));
			historyHolder.number5View.setText(String.valueOf(bean.Result5));
		}
	}

	/**
	 * Its six fields are assigned in HistoryAdapter.createItemViewHolder, not in the constructor.
	 */
	class HistoryViewHolder extends RecyclerView.ViewHolder {
		private TextView weekNumView, number1View, number2View, number3View, number4View, number5View;

		public HistoryViewHolder(View itemView) {
			super(itemView);
		}
	}
}
