/*
 * Recharge history screen that acts as the view for ChargeRecordPresenter. It asks the presenter
 * to load records, and the presenter calls back showRecords with the list and showRecord after
 * handling an item. A long press opens a bottom sheet with a single "删除" entry whose selection is
 * handed to presenter.addRecord. showRecord answers with a confirmation dialog.
 */
package com.quanolio.weicai.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.model.ChargeRecordInfo;
import com.quanolio.weicai.widget.BottomListDialog;
import com.quanolio.weicai.widget.ConfirmDialogBuilder;

import java.util.List;

public class ChargeRecordActivity extends BaseActivityWithTitleWhite implements ChargeRecordPresenter.ChargeRecordView {

	/**
	 * Set only by showRecords and null until the presenter delivers. The adapter is attached only
	 * at that point, so getCount never runs before this field is set.
	 */
	private List<ChargeRecordInfo> records;

	private ListView listView;
	private ChargeRecordPresenter presenter;
	private int longPressedPosition;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_record);

		setBarTitle("充值记录");

		listView = (ListView) findViewById(R.id.lvList);
		// The ListView shows this view in place of rows whenever the adapter reports zero items.
		TextView empty = new TextView(this);
		empty.setText("暂无数据");
		listView.setEmptyView(empty);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				longPressedPosition = position;
				showDeleteDialog();
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
		presenter = new ChargeRecordPresenter(this);
		presenter.loadRecords();
	}

	private void showDeleteDialog() {
		BottomListDialog dialog = new BottomListDialog();
		dialog.setItems(new String[]{"删除"}, new BottomListDialog.ItemClickListener() {
			@Override
			public void onItemClick(int position, BottomListDialog dialog) {
				presenter.addRecord(records.get(longPressedPosition));
			}
		}).show(getSupportFragmentManager(), "");
	}

	private void showDeleteSuccess() {
		new ConfirmDialogBuilder(this)
				.setMessage("成功删除充值信息")
				.setPositiveCallback(new ConfirmDialogBuilder.ButtonCallback() {
					@Override
					public void onAction(ConfirmDialogBuilder builder) {
						builder.dismiss();
					}
				})
				.show();
	}

	@Override
	public void showRecords(List<ChargeRecordInfo> list) {
		// A fresh adapter is set on each call, which makes the ListView rebuild from the new list.
		records = list;
		listView.setAdapter(new RecordAdapter());
	}

	@Override
	public void showRecord(ChargeRecordInfo info) {
		showDeleteSuccess();
	}

	private class RecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycles convertView when one is given, and otherwise inflates item_charge_record.
			return convertView==null? View.inflate(ChargeRecordActivity.this, R.layout.item_charge_record, null):convertView;
		}
	}
}
