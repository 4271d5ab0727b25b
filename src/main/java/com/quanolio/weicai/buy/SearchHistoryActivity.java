/*
 * Keeps past search keywords, shows them as tappable tags, and opens GoodsListActivity with the
 * chosen keyword in the "key" extra. The list is read once in onCreate from the "search_keys"
 * preference as one comma-joined string. It is changed in memory by addHistory and written back in
 * onDestroy, or at once when the user clears it. Tags reach the TagView only when the key field
 * gains focus or is clicked, or when a keyword is added.
 */
package com.quanolio.weicai.buy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivity;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.SpUtils;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.widget.ConfirmDialogBuilder;
import com.quanolio.weicai.widget.TagView;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryActivity extends BaseActivity {

	private LinearLayout searchLayout;
	private EditText keyEdit;
	private TextView searchButton;
	private ImageView resetButton;

	private TagView historyTagView;
	/**
	 * Newest keyword first, with no duplicates; null rather than empty when nothing is stored or
	 * the user has cleared the history.
	 */
	private List<String> searchHistory;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_history);
		DensityUtil.adjustStatusBar(this);
		initViews();
		searchHistory = loadHistory();
	}

	private void initViews() {
		findViewById(R.id._ivBack).setOnClickListener(this);
		searchLayout = (LinearLayout) findViewById(R.id.llSearch);
		keyEdit = (EditText) findViewById(R.id.etKey);
		searchButton = (TextView) findViewById(R.id.tvSearch);
		resetButton = (ImageView) findViewById(R.id.ivReset);

		searchButton.setOnClickListener(this);
		keyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				// b is true when the field gains focus; losing focus leaves the tags as they are.
				if (b) {
					refreshTags();
				}
			}
		});
		keyEdit.setOnClickListener(this);
		resetButton.setOnClickListener(this);

		findViewById(R.id.ivClear).setOnClickListener(this);
		historyTagView = (TagView) findViewById(R.id.tagView);
		historyTagView.setOnTagClickListener(new TagView.OnTagClickListener() {
			@Override
			public void onTagClick(int position, TagView.TagItem item) {
				keyEdit.setText(item.text);
				keyEdit.setSelection(keyEdit.length());
				openSearch(item.text);
			}
		});
	}

	@Override
	protected void onSafeClick(View v) {
		super.onSafeClick(v);
		switch (v.getId()) {
			case R.id._ivBack:
				finish();
				break;

			case R.id.ivClear:
				new ConfirmDialogBuilder(this)
						.setMessage("确定删除全部历史记录？")
						.setNegativeDismiss()
						.setPositiveCallback(new ConfirmDialogBuilder.ButtonCallback() {
							@Override
							public void onAction(ConfirmDialogBuilder dialog) {
								// Clears the preference at once and sets searchHistory to null, so
								// the save in onDestroy writes an empty string too.
								saveHistory(null);
								historyTagView.setTags(null);
							}
						})
						.show();
				break;

			case R.id.etKey:
				refreshTags();

				// The focus request is posted to the view's queue, so it runs after this click
				// handler returns rather than inside it.
				keyEdit.post(new Runnable() {
					@Override
					public void run() {
						keyEdit.requestFocus();
					}
				});
				break;

			case R.id.ivReset:
				keyEdit.setText(null);
				break;

			case R.id.tvSearch:
				openSearch(getKeyword());
				break;
		}
	}

	/**
	 * An empty keyword is not recorded, but GoodsListActivity is still started with it.
	 */
	private void openSearch(String keyword) {
		addHistory(keyword);
		startActivity(new Intent(activity, GoodsListActivity.class)
				.putExtra("key", keyword));
	}

	private String getKeyword() {
		return keyEdit.getText().toString().trim();
	}

	private void refreshTags() {
		if (searchHistory != null && !searchHistory.isEmpty()) {
			historyTagView.setTags(searchHistory);
		}
	}

	// History is stored as a single comma-separated string
	private List<String> loadHistory() {
		String info = SpUtils.getInfo("search_keys", "");
		List<String> list = null;
		// An empty stored string gives null, not an empty list; addHistory creates the list when
		// needed.
		if (!info.isEmpty()) {
			String[] array = info.split(",");
			list = new ArrayList<>();
			for (int i = 0; i < array.length; i++) {
				list.add(array[i]);
			}
		}
		return list;
	}

	private void saveHistory(List<String> list) {
		if (list == null || list.isEmpty()) {
			searchHistory = null;
			SpUtils.putInfo("search_keys", "");
		} else {
			// Each entry gets a leading comma and substring(1) drops the first, e.g. [shoes, bag]
			// gives ",shoes,bag" then "shoes,bag"; the list is non-empty here, so there is always
			// a comma to drop.
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				sb.append(",").append(list.get(i));
			}
			SpUtils.putInfo("search_keys", sb.toString().substring(1));
		}
	}

	private void addHistory(String keyword) {
		if (!StringUtils.isEmpty(keyword)) {
			if (searchHistory == null) {
				searchHistory = new ArrayList<>();
			}
			// A repeated keyword moves to the front instead of appearing twice, e.g. [a, b, c]
			// plus b becomes [b, a, c]; the list has no size limit.
			if (searchHistory.contains(keyword)) {
				searchHistory.remove(keyword);
			}
			searchHistory.add(0, keyword);
			historyTagView.setTags(searchHistory);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		saveHistory(searchHistory);
	}
}
