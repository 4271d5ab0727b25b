/*
 * Lists every room the user has joined, 20 at a time, from the same Room/GetMyAttendRoom endpoint
 * with type 2. The first request sends an empty lastTime. Each later page uses the CreateTime of
 * the last loaded room as its cursor and appends the results to the list the adapter shares.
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

public class RoomPartInActivity extends BaseActivityWithTitle {
    private RoomAdapter roomAdapter;
    /**
     * Stays null until the first page arrives, and is the same list object handed to the adapter,
     * so addAll on it changes what the adapter shows.
     */
    List<HouseInfo> partInRooms;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_refresh_recycler);
        setBarTitle("我参与过的房间");
        setTitleBarBackground(R.color.red4);

        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        roomAdapter = new RoomAdapter(this, 2);
        roomAdapter.attachTo(this, recycler);
        roomAdapter.setLoadMoreListener(recycler, new EndlessScrollListener() {
            @Override
            public void loadMore() {
                // The cursor for the next page is the CreateTime of the last room currently
                // loaded.
                String time = partInRooms.get(partInRooms.size() - 1).CreateTime;
                loadRooms(time);
            }
        });
        recycler.setAdapter(roomAdapter);
        loadRooms("");
    }

    private void loadRooms(final String lastTime) {
        getTask(1).setUrl("Room/GetMyAttendRoom").addParam("type", Integer.valueOf(2)).addParam("pageCount", Integer.valueOf(20)).addParam("lastTime", lastTime).send(new HttpRequest.ResponseCallback<RespHouseList>() {
            public void onSuccess(RespHouseList result, boolean isSilent) {
                // An empty lastTime marks the first page: it replaces the list and hands it to the
                // adapter, instead of appending.
                if (lastTime.isEmpty()) {
                    hideLoading();
                    partInRooms = result.Data;
                    roomAdapter.setHouses(partInRooms);
                    roomAdapter.setItems(partInRooms);
                    return;
                }
                roomAdapter.setLoading(false);
                partInRooms.addAll(result.Data);
                roomAdapter.notifyDataSetChanged();
                // A short page, such as 12 rooms when 20 were requested, is the last one: the
                // footer says there is no more.
                if (result.Data.size() < 20) {
                    roomAdapter.showNoMore();
                }
            }

            public void onError(Throwable error) {
                hideLoading();
                roomAdapter.setLoading(false);
            }
        });
    }
}
