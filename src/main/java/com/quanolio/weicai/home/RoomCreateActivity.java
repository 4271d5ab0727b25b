/*
 * Lists rooms from "Room/GetMyAttendRoom" with type 1, twenty per page, using the CreateTime of
 * the last loaded room as the cursor. The first load sends an empty lastTime and replaces the
 * list; scroll-end loads append.
 */
package com.quanolio.weicai.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitle;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.EndlessScrollListener;
import com.quanolio.weicai.model.HouseInfo;
import com.quanolio.weicai.model.RespHouseList;

import java.util.List;

public class RoomCreateActivity extends BaseActivityWithTitle {

	List<HouseInfo> houseList;
	private RoomAdapter adapter;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_refresh_recycler);
		setBarTitle("我创建的房间");
		setTitleBarBackground(R.color.red4);

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new RoomAdapter(this,1);
		adapter.attachTo(this, recyclerView);
		adapter.setLoadMoreListener(recyclerView, new EndlessScrollListener() {
			@Override
			public void loadMore() {
				// The next page starts after the CreateTime of the last room held.
				loadHouses(houseList.get(houseList.size() - 1).CreateTime);
			}
		});
		recyclerView.setAdapter(adapter);
		loadHouses("");
	}

	private void loadHouses(final String lastTime) {
		getTask(1)
				.setUrl("Room/GetMyAttendRoom")
				.addParam("type",1)
				.addParam("pageCount", 20)
				.addParam("lastTime", lastTime)
				.send(new HttpRequest.ResponseCallback<RespHouseList>() {
					@Override
					public void onSuccess(RespHouseList response, boolean fromCache) {
						// An empty lastTime marks the first page, which replaces houseList and
						// lets checkLoadMore decide on paging.
						if (lastTime.isEmpty()) {
							hideLoading();
							houseList = response.Data;
							adapter.setHouses(houseList);
							adapter.checkLoadMore(houseList);
						} else {
							adapter.setLoading(false);
							houseList.addAll(response.Data);
							adapter.notifyDataSetChanged();
							// A short page ends paging; e.g. 13 rooms back stops further loads.
							if (response.Data.size() < 20) {
								adapter.showNoMore();
							}
						}
					}

					@Override
					public void onError(Throwable throwable) {
						// Errors clear both loading indicators and leave houseList unchanged.
						hideLoading();
						adapter.setLoading(false);
					}
				});
	}
}
