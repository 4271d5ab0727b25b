/*
 * Shows two short previews of the user's rooms, the ones they created and the ones they joined,
 * each fetched from Room/GetMyAttendRoom with a different type parameter and rendered by its own
 * RoomAdapter. Both adapters' lists are the single source of truth: network callbacks and EventBus
 * events mutate them in place, call notifyDataSetChanged, and then rerun the refresh*Section
 * helpers so the empty placeholder and "more" link match the new size. Row actions (enter,
 * disband, delete, remove) call back into the activity's request methods, whose success handlers
 * patch the same lists. The EventBus registration in onCreate is what lets other screens trigger
 * reloads, removals or status changes here.
 */
package com.quanolio.weicai.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitle;
import com.quanolio.weicai.base.BottomListDialog;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.common.DataRepository;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.model.HouseInfo;
import com.quanolio.weicai.model.RespBoolean;
import com.quanolio.weicai.model.RespHouseList;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.util.ToastUtils;
import com.quanolio.weicai.widget.ConfirmDialogBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

/**
 * Row clicks, dialogs and requests all route through this activity, because RoomAdapter is an
 * inner class that calls its private methods directly.
 */
public class RoomListActivity extends BaseActivityWithTitle {
    private LinearLayout searchLayout, emptyCreateLayout, emptyPartInLayout;
    private ImageView createHouseButton, clearHouseButton;
    private RecyclerView createRecycler, partInRecycler;
    private View moreCreateView, morePartInView;
    /**
     * Each request asks for previewCount + 1 rows so a sixth result can reveal the "more" link.
     * For example, 6 rooms returned gives 6 > 5, so the link is shown, while getItemCount still
     * draws only 5 rows.
     */
    private final int previewCount = 5;
    private RoomAdapter createAdapter, partInAdapter;
    /**
     * Read once in onCreate. enterRoom compares it with a room's owner to skip the password
     * prompt.
     */
    private String currentAccount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house);
        setTitleBarColor(0xffda4145);
        setBarTitle("房间频道");

        initViews();
        currentAccount = UserSession.getAccountName();
        // One loading indicator covers both requests below. Each success or error callback calls
        // hideLoading, so whichever finishes first hides it.
        showLoading();
        loadCreatedRooms();
        loadPartInRooms();
        // From here on, the onEvent handlers below may run and touch both adapters.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(EventModels.ExitEvent exitEvent) {
        showLoading();
        loadCreatedRooms();
        loadPartInRooms();
    }

    @Subscribe
    public void onEvent(EventModels.RefreshEvent refreshEvent) {
        // A refresh event closes this screen rather than reloading it.
        finish();
    }

    @Subscribe
    public void onEvent(EventModels.CodeEvent event) {
        // Removes the room whose RoomId equals event.roomId from whichever list holds it, then
        // resyncs that section's placeholder and "more" link. The break right after remove
        // matters, because continuing a for-each over a list after removing from it typically
        // throws ConcurrentModificationException.
        if (createAdapter.getData() != null) {
            for (HouseInfo house : createAdapter.getData()) {
                if (event.roomId == house.RoomId) {
                    createAdapter.getData().remove(house);
                    createAdapter.notifyDataSetChanged();
                    refreshCreateSection(createAdapter.getData());
                    break;
                }
            }
        }

        if (partInAdapter.getData() != null) {
            for (HouseInfo house : partInAdapter.getData()) {
                if (event.roomId == house.RoomId) {
                    partInAdapter.getData().remove(house);
                    partInAdapter.notifyDataSetChanged();
                    refreshPartInSection(partInAdapter.getData());
                    break;
                }
            }
        }
    }

    @Subscribe
    public void onEvent(EventModels.CountEvent event) {
        // Only the created list is searched. The room whose RoomId equals event.roomId gets Status
        // 5, the value disbandRoom also sets, so its row redraws in the disbanded style.
        if (createAdapter.getData() == null) return;
        for (HouseInfo houseInfo : createAdapter.getData()) {
            if (event.roomId == houseInfo.RoomId) {
                houseInfo.Status = 5;
                createAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private void loadCreatedRooms() {
        // type 1 fills the created section. An empty lastTime requests the first page, the same
        // convention RoomPartInActivity uses for its initial load.
        getTask(1)
                .setUrl("Room/GetMyAttendRoom")
                .addParam("type", Integer.valueOf(1))
                .addParam("pageCount", Integer.valueOf(previewCount + 1))
                .addParam("lastTime", "")
                .send(new HttpRequest.ResponseCallback<RespHouseList>() {
                    @Override
                    public void onSuccess(RespHouseList resp, boolean showMessage) {
                        hideLoading();
                        createAdapter.setData(resp.Data);
                        refreshCreateSection(resp.Data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                    }
                });
    }

    /**
     * type 2 fills the joined section. Unlike the created load, this callback checks resp.State
     * first.
     */
    private void loadPartInRooms() {
        getTask(1)
                .setUrl("Room/GetMyAttendRoom")
                .withoutStateCheck()
                .addParam("type", Integer.valueOf(2))
                .addParam("pageCount", Integer.valueOf(previewCount + 1))
                .addParam("lastTime", "")
                .send(new HttpRequest.ResponseCallback<RespHouseList>() {
                    @Override
                    public void onSuccess(RespHouseList resp, boolean showMessage) {
                        hideLoading();
                        // A non-"success" state shows the server message and leaves the current
                        // list and section visibility untouched.
                        if (!"success".equals(resp.State)) {
                            ToastUtils.showToast(resp.Message);
                            return;
                        }
                        partInAdapter.setData(resp.Data);
                        refreshPartInSection(resp.Data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(e.getMessage());
                        hideLoading();
                    }
                });
    }

    /**
     * Three outcomes: an empty or missing list shows the placeholder and hides "more", 1 to 5
     * rooms hide both, and 6 or more hide the placeholder and show "more". The request size of
     * previewCount + 1 is what makes the third case reachable.
     */
    private void refreshCreateSection(List<HouseInfo> list) {
        if (AppUtils.isListEmpty(list)) {
            emptyCreateLayout.setVisibility(View.VISIBLE);
            moreCreateView.setVisibility(View.GONE);
            return;
        }

        if (list.size() <= previewCount) {
            emptyCreateLayout.setVisibility(View.GONE);
            moreCreateView.setVisibility(View.GONE);
            return;
        }

        emptyCreateLayout.setVisibility(View.GONE);
        moreCreateView.setVisibility(View.VISIBLE);
    }

    private void refreshPartInSection(List<HouseInfo> list) {
        // The clear-all button is shown by default and hidden only in the empty branch, so it is
        // visible whenever at least one joined room exists.
        clearHouseButton.setVisibility(View.VISIBLE);
        if (AppUtils.isListEmpty(list)) {
            emptyPartInLayout.setVisibility(View.VISIBLE);
            morePartInView.setVisibility(View.GONE);
            clearHouseButton.setVisibility(View.GONE);
            return;
        }

        if (list.size() <= previewCount) {
            emptyPartInLayout.setVisibility(View.GONE);
            morePartInView.setVisibility(View.GONE);
            return;
        }

        emptyPartInLayout.setVisibility(View.GONE);
        morePartInView.setVisibility(View.VISIBLE);
    }

    /**
     * Must run before any load or event handler, since those dereference the adapters and views
     * assigned here.
     */
    private void initViews() {
        searchLayout = (LinearLayout) findViewById(R.id.llSearch);
        emptyCreateLayout = (LinearLayout) findViewById(R.id.llEmptyCreate);
        emptyPartInLayout = (LinearLayout) findViewById(R.id.llEmptyPartIn);
        createHouseButton = (ImageView) findViewById(R.id.ivCreateHouse);
        createRecycler = (RecyclerView) findViewById(R.id.recyclerCreate);
        moreCreateView = findViewById(R.id.tvMoreCreate);
        clearHouseButton = (ImageView) findViewById(R.id.ivClearHouse);
        partInRecycler = (RecyclerView) findViewById(R.id.recyclerPartIn);
        morePartInView = findViewById(R.id.tvMorePartIn);

        // All five clickable views use the activity as listener, and their clicks are dispatched
        // by id in onSafeClick.
        createHouseButton.setOnClickListener(this);
        clearHouseButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        moreCreateView.setOnClickListener(this);
        morePartInView.setOnClickListener(this);

        // The constructor argument fixes the adapter's behaviour: 1 hides the owner label and
        // offers delete on disbanded rooms, and 2 shows the owner and enables long-press removal.
        createAdapter = new RoomAdapter(1);
        createRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off on both lists. Each shows at most previewCount rows, so
        // neither needs its own scrolling.
        createRecycler.setNestedScrollingEnabled(false);
        createRecycler.setAdapter(createAdapter);

        partInAdapter = new RoomAdapter(2);
        partInRecycler.setLayoutManager(new LinearLayoutManager(this));
        partInRecycler.setNestedScrollingEnabled(false);
        partInRecycler.setAdapter(partInAdapter);
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.llSearch:
                startActivity(new Intent(this, SearchRoomActivity.class));
                return;
            case R.id.ivCreateHouse:
                showCreateRoomDialog();
                return;
            case R.id.tvMoreCreate:
                startActivity(new Intent(this, RoomCreateActivity.class));
                return;
            case R.id.ivClearHouse:
                new ConfirmDialogBuilder(this)
                        .setMessage("确定清空房间?")
                        .setNegativeDismiss()
                        .setPositiveCallback(new ConfirmDialogBuilder.ButtonCallback() {
                            @Override
                            public void onAction(ConfirmDialogBuilder dialog) {
                                // -1 is the sentinel that removePartInRoom treats as clearing
                                // every joined room.
                                removePartInRoom(-1);
                            }
                        })
                        .show();
                return;
            case R.id.tvMorePartIn:
                startActivity(new Intent(this, RoomPartInActivity.class));
                return;
            default:
                return;
        }
    }

    /**
     * The dialog only gathers name, password and visibility. The request itself is sent by
     * createRoom.
     */
    private void showCreateRoomDialog() {
        CreateRoomDialog dialog = new CreateRoomDialog();
        dialog.setListener(new CreateRoomDialog.OnRoomCreateListener() {
            @Override
            public void onRoomCreate(String name, String password, boolean showCount) {
                createRoom(name, password, showCount);
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    private void createRoom(String name, String password, boolean showCount) {
        // On success the created preview is refetched rather than patched locally, so the new room
        // appears with server-side fields such as RoomId and CreateTime. Errors are ignored here.
        getTask(2)
                .setUrl("Room/CreateRoom")
                .addParam("RoomName", name)
                .addParam("RoomPassword", password)
                .addParam("IsShowAccountInfo", Boolean.valueOf(showCount))
                .send(new HttpRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp resp, boolean showMessage) {
                        ToastUtils.showToast("创建房间成功");
                        loadCreatedRooms();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    private void deleteRoom(final int roomId) {
        // On success the room is looked up by RoomId in the created list and removed by index,
        // then the section is resynced so deleting the last room brings back the placeholder.
        getTask(4)
                .setUrl("Room/DeleteRoom")
                .addParam("RoomId", roomId)
                .send(new HttpRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp resp, boolean showMessage) {
                        int position = -1;
                        for (int i = 0; i < createAdapter.getData().size(); i++) {
                            if (createAdapter.getData().get(i).RoomId == roomId) {
                                position = i;
                                break;
                            }
                        }
                        if (position < 0) {
                            return;
                        }
                        createAdapter.getData().remove(position);
                        createAdapter.notifyDataSetChanged();
                        refreshCreateSection(createAdapter.getData());
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    // A roomId of -1 clears all joined rooms.
    private void removePartInRoom(final int roomId) {
        // Shares the Room/DeleteRoom endpoint with deleteRoom but patches the joined list instead.
        getTask(4)
                .setUrl("Room/DeleteRoom")
                .addParam("RoomId", Integer.valueOf(roomId))
                .send(new HttpRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp resp, boolean showMessage) {
                        int position;
                        // For the -1 sentinel, every local row is dropped, so the section switches
                        // to its empty state and hides the clear button.
                        if (roomId == -1) {
                            partInAdapter.getData().clear();
                            partInAdapter.notifyDataSetChanged();
                            refreshPartInSection(partInAdapter.getData());
                            return;
                        }

                        // The single-room case mirrors deleteRoom: locate the index by RoomId,
                        // remove it, then resync visibility.
                        position = -1;
                        for (int i = 0; i < partInAdapter.getData().size(); i++) {
                            if (partInAdapter.getData().get(i).RoomId == roomId) {
                                position = i;
                                break;
                            }
                        }
                        if (position < 0) {
                            return;
                        }
                        partInAdapter.getData().remove(position);
                        partInAdapter.notifyDataSetChanged();
                        refreshPartInSection(partInAdapter.getData());
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    private void joinRoom(final int roomId, String password, boolean showAccountInfo) {
        // After the server accepts the entry, the main tab is opened at index 0 and the room is
        // marked Status 1 locally, the status that binds as the in-room label.
        DataRepository.enterRoom(roomId, password, showAccountInfo, new HttpRequest.ResponseCallback<RespBoolean>() {
            @Override
            public void onSuccess(RespBoolean resp, boolean b) {
                CommonUtils.openMainTabFrom(activity, 0);
                updateRoomStatus(roomId, 1);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Errors are ignored. On success no refetch happens, and only local state is patched.
     */
    private void disbandRoom(final int roomId) {
        getTask(3).setUrl("Room/DisbandRoom")
                .addParam("RoomId", roomId)
                .send(new HttpRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp resp, boolean showMessage) {
                        ToastUtils.showToast("房间已解散");
                        // Status 5 switches the row to the disbanded layout, which offers "delete
                        // room" in the created list.
                        for (HouseInfo houseInfo : createAdapter.getData()) {
                            if (houseInfo.RoomId == roomId) {
                                houseInfo.Status = 5;
                                break;
                            }
                        }
                        createAdapter.notifyDataSetChanged();

                        // If the user was currently in the disbanded room, the session room id is
                        // reset to 0 and a PageEvent carrying the old id is posted for other
                        // subscribers.
                        if (UserSession.getRoomId() == roomId) {
                            UserSession.setRoomId(0);
                            EventBus.getDefault().post(new EventModels.PageEvent(roomId));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Searches the created list first and stops at the first match, so a room present in both
     * lists is only updated in the created list.
     */
    private void updateRoomStatus(int roomId, int status) {
        if (createAdapter.getData() != null) {
            for (HouseInfo houseInfo : createAdapter.getData()) {
                if (roomId == houseInfo.RoomId) {
                    houseInfo.Status = status;
                    createAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
        for (HouseInfo houseInfo2 : partInAdapter.getData()) {
            if (roomId == houseInfo2.RoomId) {
                houseInfo2.Status = status;
                partInAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    private void enterRoom(final HouseInfo house) {
        // Password-protected rooms skip the prompt when the current user owns them, reusing the
        // stored RoomPassword. Everyone else enters a password through RoomPasswordDialog.
        if (house.IsNeedPassword) {
            if (house.OwnerAccountName.equals(currentAccount)) {
                joinRoom(house.RoomId, house.RoomPassword, house.IsShowAccountInfo);
                return;
            }

            RoomPasswordDialog dialog = new RoomPasswordDialog();
            dialog.setListener(new RoomPasswordDialog.OnPasswordConfirmListener() {
                @Override
                public void onConfirm(String pwd) {
                    joinRoom(house.RoomId, pwd, house.IsShowAccountInfo);
                }
            });
            dialog.show(getSupportFragmentManager(), "");
            return;
        }

        // Open rooms are joined with an empty password string.
        joinRoom(house.RoomId, "", house.IsShowAccountInfo);
    }

    /**
     * Binds one row per HouseInfo and delegates every action back to the enclosing activity. The
     * room type given to the constructor decides owner display, long-press removal and the
     * disbanded-row action.
     */
    class RoomAdapter extends RecyclerView.Adapter {
        /**
         * Stays null until setData runs, and getItemCount returns 0 in that case.
         */
        private List<HouseInfo> rooms;
        int roomType;

        public RoomAdapter(int roomType) {
            this.roomType = roomType;
        }

        /**
         * Stores the caller's list by reference, so getData returns that same list. The activity's
         * in-place removals and status edits therefore show up after notifyDataSetChanged.
         */
        public void setData(List<HouseInfo> data) {
            this.rooms = data;
            notifyDataSetChanged();
        }

        public List<HouseInfo> getData() {
            return this.rooms;
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RoomViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_house, parent, false));
        }

        /**
         * Holders are recycled between rooms, so every listener, color and visibility that any
         * status branch changes is reset before the status switch. Otherwise a disbanded row's
         * styling would leak into the next room bound to that holder.
         */
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final RoomViewHolder roomHolder = (RoomViewHolder) holder;
            final HouseInfo house = rooms.get(position);

            roomHolder.nameText.setText(house.RoomName);
            roomHolder.timeText.setText("创建时间：" + house.CreateTime);
            roomHolder.copyButton.setOnClickListener(v -> {
                // The numeric RoomId is turned into text by string concatenation before it is
                // copied.
                AppUtils.copyToClipboard(house.RoomId + "");
                ToastUtils.showToast("已复制");
            });
            roomHolder.idText.setText("ID:" + house.RoomId);
            roomHolder.peopleText.setText(house.AttendonlineCount + "");
            roomHolder.bettingSumText.setText(house.UndertakeCount + "");
            roomHolder.dealSumText.setText(house.DealCount + "");
            roomHolder.openSumText.setText(house.QuoteCount + "");

            // Created rooms belong to the user, so the owner label appears only in the joined
            // list.
            if (roomType == 1) {
                roomHolder.ownerText.setVisibility(View.GONE);
            } else {
                roomHolder.ownerText.setVisibility(View.VISIBLE);
                roomHolder.ownerText.setText("房主：" + house.OwnerAccountName);
            }
            roomHolder.disbandIcon.setOnClickListener(v -> {
                // Disbanding is offered only for rooms not already in Status 5. Confirming calls
                // disbandRoom.
                if (house.Status != 5) {
                    new ConfirmDialogBuilder(activity)
                            .setMessage("是否退出当前房间，并解散当前房间？")
                            .setNegativeDismiss()
                            .setPositiveCallback(new ConfirmDialogBuilder.ButtonCallback() {
                                @Override
                                public void onAction(ConfirmDialogBuilder dialog) {
                                    disbandRoom(house.RoomId);
                                }
                            })
                            .show();
                }
            });
            // An empty or missing RoomPassword shows the open-lock image, and any other value
            // shows the closed one.
            if (StringUtils.isEmpty(house.RoomPassword)) {
                roomHolder.lockIcon.setImageResource(R.mipmap.room_open);
            } else {
                roomHolder.lockIcon.setImageResource(R.mipmap.room_close);
            }

            if (!house.IsShowAccountInfo) {
                roomHolder.visibleText.setText("玩家不可见");
                roomHolder.visibleText.setBackgroundResource(R.drawable.room_invisible);
            } else {
                roomHolder.visibleText.setText("玩家可见");
                roomHolder.visibleText.setBackgroundResource(R.drawable.room_visible);
            }

            // Long-press removal of a single joined room is wired only in the type 2 adapter.
            // Because each adapter's type is fixed, its holders never need this listener cleared.
            if (roomType == 2) {
                roomHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        BottomListDialog dialog = BottomListDialog.newInstance(new String[]{"删除"});
                        dialog.setItemSelectListener(pos -> removePartInRoom(house.RoomId));
                        dialog.show(getSupportFragmentManager(), "");
                        return true;
                    }
                });
            }
            // This baseline is restored on every bind: normal colors, secondary option color,
            // hidden disband label, visible detail block and no option click. The status cases
            // below then override only what they need.
            applyNormalColors(roomHolder);
            roomHolder.optionText.setTextColor(getResources().getColor(R.color.app_text3));
            roomHolder.disbandText.setVisibility(View.GONE);
            roomHolder.itemLayout.setVisibility(View.VISIBLE);
            roomHolder.optionText.setOnClickListener(null);

            // Statuses 1 to 5 each get their own option label. Only 2 and the created-list branch
            // of 5 make the option clickable, and any other value keeps the baseline with the
            // option text from the holder's previous binding.
            switch (house.Status) {
                case 1:
                    roomHolder.optionText.setTextColor(getResources().getColor(R.color.orange));
                    roomHolder.optionText.setText("正在房间中");
                    break;
                case 2:
                    roomHolder.optionText.setTextColor(getResources().getColor(R.color.orange));
                    roomHolder.optionText.setText("进入房间");
                    // Entering a room in Status 2 first asks for confirmation, then goes through
                    // enterRoom's password handling.
                    roomHolder.optionText.setOnClickListener(v -> new ConfirmDialogBuilder(activity).setMessage("确定退出当天房间，进入新的房间？")
                            .setNegativeDismiss()
                            .setPositiveCallback(new ConfirmDialogBuilder.ButtonCallback() {
                                @Override
                                public void onAction(ConfirmDialogBuilder dialog) {
                                    enterRoom(house);
                                }
                            })
                            .show());
                    break;
                case 3:
                    roomHolder.optionText.setText("被拉黑");
                    break;
                case 4:
                    roomHolder.optionText.setText("被踢出");
                    break;
                case 5:
                    // In the joined list a disbanded room only shows the disbanded label. In the
                    // created list it shows the disband marker and a "delete room" action.
                    if (roomType == 2) {
                        roomHolder.disbandText.setVisibility(View.GONE);
                        roomHolder.optionText.setText("房间已解散");
                    } else {
                        roomHolder.disbandText.setVisibility(View.VISIBLE);
                        roomHolder.optionText.setTextColor(getResources().getColor(R.color.app_text));
                        roomHolder.optionText.setText("删除房间");
                        roomHolder.optionText.setOnClickListener(v -> new ConfirmDialogBuilder(activity)
                                .setMessage("确定删除该房间吗？")
                                .setNegativeDismiss()
                                .setPositiveCallback((dialog) -> {
                                    // This dialog is dismissed explicitly after the deleteRoom
                                    // request is sent.
                                    deleteRoom(house.RoomId);
                                    dialog.dismiss();
                                }).show());
                    }
                    // Whatever the room type, a disbanded row is greyed out, its detail block
                    // hidden and its visibility badge given a grey background.
                    applyMutedColors(roomHolder);
                    roomHolder.itemLayout.setVisibility(View.GONE);
                    roomHolder.visibleText.setBackgroundResource(R.drawable.room_gray_bg);
                    break;
            }
        }

        /**
         * Greys out every text view on the row, used only for Status 5.
         */
        private void applyMutedColors(RoomViewHolder holder) {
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
         * Baseline colors, applied on each bind. The owner label uses app_text3, unlike the rest
         * of the row.
         */
        private void applyNormalColors(RoomViewHolder holder) {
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

        /**
         * Caps the visible rows at previewCount even when the list holds more. For example, 6
         * rooms give 5 rows, and a null list gives 0.
         */
        public int getItemCount() {
            if (rooms == null) {
                return 0;
            }
            return rooms.size() > previewCount ? previewCount : rooms.size();
        }
    }

    /**
     * Static, so it holds no reference to the activity. It only caches views from item_house.
     */
    static class RoomViewHolder extends RecyclerView.ViewHolder {
        TextView bettingSumText;
        TextView dealSumText;
        TextView disbandText, idText;
        LinearLayout itemLayout;
        ImageView disbandIcon, lockIcon, shareIcon;
        TextView label1Text, label2Text, label3Text;
        TextView nameText, openSumText;
        TextView optionText, ownerText;
        TextView copyButton, timeText;
        TextView peopleText, visibleText;

        /**
         * Every view lookup happens once per inflated row here, so onBindViewHolder can reuse the
         * references. shareIcon is looked up but never bound.
         */
        public RoomViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tvTime);
            peopleText = (TextView) itemView.findViewById(R.id.tvPeople);
            visibleText = (TextView) itemView.findViewById(R.id.tvVisible);
            lockIcon = (ImageView) itemView.findViewById(R.id.ivLock);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            idText = (TextView) itemView.findViewById(R.id.tvId);
            copyButton = (TextView) itemView.findViewById(R.id.tvCopy);
            disbandText = (TextView) itemView.findViewById(R.id.tvDisband);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll);
            disbandIcon = (ImageView) itemView.findViewById(R.id.ivDisband);
            shareIcon = (ImageView) itemView.findViewById(R.id.ivShare);
            ownerText = (TextView) itemView.findViewById(R.id.tvOwner);
            openSumText = (TextView) itemView.findViewById(R.id.tvOpenSum);
            label1Text = (TextView) itemView.findViewById(R.id.tv1);
            bettingSumText = (TextView) itemView.findViewById(R.id.tvBettingSum);
            label2Text = (TextView) itemView.findViewById(R.id.tv2);
            dealSumText = (TextView) itemView.findViewById(R.id.tvDealSum);
            label3Text = (TextView) itemView.findViewById(R.id.tv3);
            optionText = (TextView) itemView.findViewById(R.id.tvOpt);
        }
    }
}
