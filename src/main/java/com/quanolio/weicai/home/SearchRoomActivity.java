/*
 * Searches for one room by its numeric ID and keeps a history of searched keywords. Clicks arrive
 * through onSafeClick; the search button and history rows both go to searchRoom, which asks the
 * server for the room and, when one is found, moves the keyword to the front of historyList and
 * shows the room in houseAdapter. historyList is read from SpUtils once in onCreate and edited in
 * memory. It is written back as one comma-joined string in onDestroy, or emptied when the user
 * clears it. A room row whose status is 2 offers an enter action that calls joinRoom, asking for a
 * password first when needed.
 */
package com.quanolio.weicai.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivity;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.common.DataRepository;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.model.HouseInfo;
import com.quanolio.weicai.model.RespAccount;
import com.quanolio.weicai.model.RespBoolean;
import com.quanolio.weicai.model.RespHouse;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.SpUtils;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchRoomActivity extends BaseActivity {
	private EditText editText;
	private ImageView clearButton;
	private RecyclerView recyclerView,recyclerHistory;
	private HouseListAdapter houseAdapter;
	private HistoryAdapter historyAdapter;
	/**
	 * Shared by both adapters and read directly by HistoryAdapter, so any change must be followed
	 * by notifyDataSetChanged; it becomes null after the history is cleared.
	 */
	private List<String> historyList;
	private TextView searchButton;
	private LinearLayout llTip, llHistory, emptyLayout;
	/**
	 * SpUtils key under which the history is stored as a single comma-separated string.
	 */
	private final String roomKeysKey = "room_keys";

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_room_history);
		DensityUtil.fitWindow(this);
		// Loaded before initViews so that HistoryAdapter already has its list when it is attached.
		historyList = loadHistory();
		initViews();
	}

	private void initViews() {
		findViewById(R.id._ivBack).setOnClickListener(this);
		llTip = findViewById(R.id.llSearch);
		emptyLayout = findViewById(R.id.llEmpty);
		llHistory = findViewById(R.id.llHistory);
		editText = findViewById(R.id.etKey);
		searchButton = findViewById(R.id.tvSearch);
		clearButton = findViewById(R.id.ivReset);
		searchButton.setOnClickListener(this);
		// Focusing the field reveals the history panel, so earlier keywords can be picked without
		// typing.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					showHistory();
				}
			}
		});
		editText.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		findViewById(R.id.ivClear).setOnClickListener(this);
		recyclerView = findViewById(R.id.recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		houseAdapter = new HouseListAdapter();
		recyclerView.setAdapter(houseAdapter);

		recyclerHistory = findViewById(R.id.recyclerKeys);
		recyclerHistory.setLayoutManager(new LinearLayoutManager(this));
		recyclerHistory.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		historyAdapter = new HistoryAdapter();
		recyclerHistory.setAdapter(historyAdapter);
	}

	@Override
	protected void onSafeClick(View v) {
		super.onSafeClick(v);
		switch (v.getId()) {
			case R.id.etKey:
				showHistory();
				// The focus request is posted so it runs after the current click handling has
				// finished.
				editText.post(new Runnable() {
					@Override
					public void run() {
						editText.requestFocus();
					}
				});
				break;
			case R.id.ivReset:
				// Only the text is cleared; the current result and history panel stay as they are.
				editText.setText(null);
				break;
			case R.id.tvSearch:
				searchRoom(getKeyword());
				break;
			case R.id.ivClear:
				// saveHistory(null) both empties the stored string and sets historyList to null,
				// so getItemCount returns 0 for this notify.
				saveHistory(null);
				historyAdapter.notifyDataSetChanged();
				break;
			case R.id._ivBack:
				finish();
				break;
		}
	}

	/**
	 * The keyword must parse as an Integer: "abc" stops with a toast, while "0012" sends roomId 12
	 * but records "0012" in history. The keyword enters history only when the server returns a
	 * room; a null Data clears the results and shows emptyLayout. Both outcomes hide the keyboard
	 * and the history panel, while onError only dismisses the loading indicator.
	 */
	private void searchRoom(final String keyword) {
		if (keyword.isEmpty()) {
			ToastUtils.showToast("请输入搜索内容");
			return;
		}
		final Integer roomId;
		try {
			roomId = Integer.valueOf(keyword);
		} catch (NumberFormatException e) {
			ToastUtils.showToast("请输入正确的房间ID");
			return;
		}
		showLoading();
		getTask(1).setUrl("Room/GetRoomById")
				.addParam("roomId", roomId)
				.send(new HttpRequest.ResponseCallback<RespHouse>() {
					@Override
					public void onSuccess(RespHouse response, boolean useCache) {
						hideLoading();
						DensityUtil.hideKeyboard(activity);
						llHistory.setVisibility(View.GONE);
						if (response.Data == null) {
							houseAdapter.setData(null);
							emptyLayout.setVisibility(View.VISIBLE);
						} else {
							addToHistory(keyword);
							emptyLayout.setVisibility(View.GONE);
							List<HouseInfo> list = new ArrayList<>();
							list.add(response.Data);
							houseAdapter.setData(list);
						}
					}

					@Override
					public void onError(Throwable t) {
						hideLoading();
					}
				});
	}

	private String getKeyword() {
		return editText.getText().toString().trim();
	}

	/**
	 * The panel is always shown, but the adapter is refreshed only when there are entries to draw.
	 */
	private void showHistory() {
		llHistory.setVisibility(View.VISIBLE);
		if (historyList != null && !historyList.isEmpty()) {
			historyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A stored value of "123,45" gives ["123","45"]; an empty stored value gives an empty list
	 * rather than null.
	 */
	private List<String> loadHistory() {
		String keys = SpUtils.getInfo(roomKeysKey, "");
		List<String> list;
		if (keys.isEmpty()) {
			list = new ArrayList<>();
		} else {
			String[] array = keys.split(",");
			list = new ArrayList<>();
			for (int i = 0; i < array.length; i++) {
				list.add(array[i]);
			}
		}
		return list;
	}

	/**
	 * For ["45","123"] the builder produces ",45,123" and substring(1) drops the leading comma to
	 * store "45,123".
	 */
	private void saveHistory(List<String> list) {
		if (list == null || list.isEmpty()) {
			historyList = null;
			SpUtils.putInfo(roomKeysKey, "");
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				sb.append(",").append(list.get(i));
			}
			SpUtils.putInfo(roomKeysKey, sb.toString().substring(1));
		}
	}

	/**
	 * Duplicates are moved rather than repeated: adding "123" to ["45","123"] gives ["123","45"].
	 * The list has no size limit and lives only in memory until saveHistory runs.
	 */
	private void addToHistory(String s) {
		if (!StringUtils.isEmpty(s)) {
			if (historyList == null) {
				historyList = new ArrayList<>();
			}
			if (historyList.contains(s)) {
				historyList.remove(s);
			}
			historyList.add(0, s);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// History gathered during this screen's life reaches storage only here.
		saveHistory(historyList);
	}

	/**
	 * Enters the room through DataRepository with the given password and visibility flag; on
	 * success it opens the main tab at index 0, and errors get no handling here.
	 */
	private void joinRoom(int roomId, String password, boolean show) {
		DataRepository.enterRoom(roomId, password, show, new HttpRequest.ResponseCallback<RespBoolean>() {
			@Override
			public void onSuccess(RespBoolean response, boolean useCache) {
				CommonUtils.openMainTabFrom(activity, 0);
			}

			@Override
			public void onError(Throwable t) {

			}
		});
	}

	/**
	 * Rows are plain TextViews built in code, 40dp high, with 15dp left padding and 14dp text.
	 */
	private class HistoryAdapter extends RecyclerView.Adapter {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			TextView textView = new TextView(activity);
			int height = DensityUtil.dpToPx(40);
			RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					height);
			textView.setLayoutParams(layoutParams);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setPadding(DensityUtil.dpToPx(15), 0, 0, 0);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			return new HistoryViewHolder(textView);
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
			final HistoryViewHolder holder = (HistoryViewHolder) viewHolder;
			holder.textView.setText(historyList.get(i));

			// A tap fills the search field with the keyword, moves the cursor to its end and runs
			// the same search as the search button.
			holder.textView.setOnClickListener(v -> {
				editText.setText(historyList.get(i));
				editText.setSelection(editText.length());
				searchRoom(historyList.get(i));
				DensityUtil.hideKeyboard(activity);
			});
		}

		@Override
		public int getItemCount() {
			return historyList == null ? 0 : historyList.size();
		}

		private class HistoryViewHolder extends RecyclerView.ViewHolder {
			TextView textView;

			public HistoryViewHolder(@NonNull View itemView) {
				super(itemView);
				textView = (TextView) itemView;
			}
		}
	}

	/**
	 * Shows search results in the item_house2 layout through RoomListActivity's view holder, and
	 * never more than three rows.
	 */
	private class HouseListAdapter extends RecyclerView.Adapter {
		private List<HouseInfo> houses;
		private String accountName;

		/**
		 * accountName stays null when the session has no account, so the owner check below never
		 * matches and a password is always asked for.
		 */
		private HouseListAdapter() {
			RespAccount account = UserSession.getAccount();
			if (account != null) {
				accountName = account.Data.AccountName;
			}
		}

		public void setData(List<HouseInfo> dataBeanList) {
			houses = dataBeanList;
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View view = LayoutInflater.from(activity).inflate(R.layout.item_house2, viewGroup, false);
			return new RoomListActivity.RoomViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
			final RoomListActivity.RoomViewHolder holder = (RoomListActivity.RoomViewHolder) viewHolder;

			final HouseInfo houseInfo = houses.get(i);

			holder.nameText.setText(houseInfo.RoomName);
			holder.timeText.setText("创建时间：" + houseInfo.CreateTime);
			holder.copyButton.setOnClickListener(v -> {
				AppUtils.copyToClipboard("" + houseInfo.RoomId);
				ToastUtils.showToast("已复制");
			});
			holder.idText.setText("ID:" + houseInfo.RoomId);
			holder.peopleText.setText("" + houseInfo.AttendonlineCount);
			holder.bettingSumText.setText("" + houseInfo.UndertakeCount);
			holder.dealSumText.setText("" + houseInfo.DealCount);
			holder.openSumText.setText("" + houseInfo.QuoteCount);
			holder.ownerText.setText("房主：" + houseInfo.OwnerAccountName);
			holder.optionText.setVisibility(View.VISIBLE);

			// The lock icon depends only on whether RoomPassword is empty, not on IsNeedPassword.
			if (StringUtils.isEmpty(houseInfo.RoomPassword)) {
				holder.lockIcon.setImageResource(R.mipmap.room_open);
			} else {
				holder.lockIcon.setImageResource(R.mipmap.room_close);
			}

			// When account info is hidden, the owner line is hidden as well.
			if (!houseInfo.IsShowAccountInfo) {
				holder.visibleText.setText("玩家不可见");
				holder.visibleText.setBackgroundResource(R.drawable.room_invisible);
				holder.ownerText.setVisibility(View.GONE);
			} else {
				holder.visibleText.setText("玩家可见");
				holder.visibleText.setBackgroundResource(R.drawable.room_visible);
				holder.ownerText.setVisibility(View.VISIBLE);
			}

			// Colors are reset first because holders are reused and status 5 turns them gray.
			setNormalTextColors(holder);

			// Status chooses the action label; only status 2 gets a click listener for entering
			// the room.
			switch (houseInfo.Status) {
				case 1:
					holder.optionText.setTextColor(activity.getResources().getColor(R.color.orange));
					holder.optionText.setText("正在房间中");
					break;
				case 2:
					holder.optionText.setTextColor(activity.getResources().getColor(R.color.orange));
					holder.optionText.setText("进入房间");
					holder.optionText.setOnClickListener(v -> {
						// The owner of a password room joins with the stored RoomPassword without
						// a dialog; anyone else enters the password in RoomPasswordDialog first.
						if (houseInfo.IsNeedPassword) {
							if (houseInfo.OwnerAccountName.equals(accountName)) {
								joinRoom(houseInfo.RoomId, houseInfo.RoomPassword, houseInfo.IsShowAccountInfo);
							} else {
								RoomPasswordDialog dialog = new RoomPasswordDialog();
								dialog.setListener(new RoomPasswordDialog.OnPasswordConfirmListener() {
									@Override
									public void onConfirm(String password) {
										joinRoom(houseInfo.RoomId, password, houseInfo.IsShowAccountInfo);
									}
								});
								dialog.show(SearchRoomActivity.this.getSupportFragmentManager(), "");
							}
						} else {
							joinRoom(houseInfo.RoomId, "", houseInfo.IsShowAccountInfo);
						}
					});
					break;
				case 3:
					holder.optionText.setText("被拉黑");
					break;
				case 4:
					holder.optionText.setText("被踢出");
					break;
				case 5:
					setGrayTextColors(holder);
					holder.optionText.setText("房间已解散");
					holder.disbandText.setVisibility(View.GONE);
					holder.itemLayout.setVisibility(View.GONE);
					holder.visibleText.setBackgroundResource(R.drawable.room_gray_bg);
					break;
			}
		}

		/**
		 * Gray text used for disbanded rooms; the owner line uses the same color as the rest.
		 */
		private void setGrayTextColors(RoomListActivity.RoomViewHolder holder) {
			holder.nameText.setTextColor(getResources().getColor(R.color.app_text2));
			holder.idText.setTextColor(getResources().getColor(R.color.app_text2));
			holder.openSumText.setTextColor(getResources().getColor(R.color.app_text2));
			holder.dealSumText.setTextColor(getResources().getColor(R.color.app_text2));
			holder.bettingSumText.setTextColor(getResources().getColor(R.color.app_text2));
			holder.ownerText.setTextColor(getResources().getColor(R.color.app_text2));
			holder.label1Text.setTextColor(getResources().getColor(R.color.app_text2));
			holder.label2Text.setTextColor(getResources().getColor(R.color.app_text2));
			holder.label3Text.setTextColor(getResources().getColor(R.color.app_text2));
		}

		/**
		 * The owner line uses app_text3 while the other texts use app_text.
		 */
		private void setNormalTextColors(RoomListActivity.RoomViewHolder holder) {
			holder.nameText.setTextColor(getResources().getColor(R.color.app_text));
			holder.idText.setTextColor(getResources().getColor(R.color.app_text));
			holder.openSumText.setTextColor(getResources().getColor(R.color.app_text));
			holder.dealSumText.setTextColor(getResources().getColor(R.color.app_text));
			holder.bettingSumText.setTextColor(getResources().getColor(R.color.app_text));
			holder.ownerText.setTextColor(getResources().getColor(R.color.app_text3));
			holder.label1Text.setTextColor(getResources().getColor(R.color.app_text));
			holder.label2Text.setTextColor(getResources().getColor(R.color.app_text));
			holder.label3Text.setTextColor(getResources().getColor(R.color.app_text));
		}

		@Override
		public int getItemCount() {
			// A list of 5 houses shows 3 rows; null shows none.
			return houses == null ? 0 : (houses.size() > 3 ? 3 : houses.size());
		}
	}
}
