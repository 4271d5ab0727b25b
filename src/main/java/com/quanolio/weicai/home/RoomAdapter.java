/*
 * Binds room rows for a paged room list, where roomType 1 hides the owner line and roomType 2 adds
 * a long-press delete and shows a disbanded room as a plain label. Each row's colours and its
 * action text follow the room's Status: 1 in the room, 2 can enter, 3 blacklisted, 4 kicked, 5
 * disbanded. The action text, the disband icon and the long press lead to joinRoom, disbandRoom
 * and deleteRoom. Each of these calls the server and, on success, edits the same HouseInfo list
 * the adapter shows, redraws it and posts EventBus events that other screens can act on.
 */
package com.quanolio.weicai.home;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.BottomListDialog;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.common.DataRepository;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.model.HouseInfo;
import com.quanolio.weicai.model.RespBoolean;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.util.ToastUtils;
import com.quanolio.weicai.widget.ConfirmDialogBuilder;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

class RoomAdapter extends BaseRecyclerAdapter<HouseInfo> {

    /**
     * Fixed for the life of the adapter. 1 hides the owner, and 2 enables the long-press delete
     * and turns Status 5 into a label. Any other value shows the owner and, for Status 5, offers
     * the delete action.
     */
    private final int roomType;
    private FragmentActivity activity;
    /**
     * Read once here, so the owner check in the enter button uses the account that was active when
     * the adapter was made.
     */
    private String currentAccount;

    public RoomAdapter(FragmentActivity activity, int type) {
        this.roomType = type;
        this.activity = activity;
        this.currentAccount = UserSession.getAccountName();
    }

    /**
     * The list is kept as the base adapter's items, which getItemCount counts; the screens append
     * pages to the same list and notify.
     */
    public void setHouses(List<HouseInfo> houses) {
        setItems(houses);
    }

    /**
     * Returns the base list field itself, so the removals and Status edits made below change the
     * rows that are shown.
     */
    public List<HouseInfo> getHouses() {
        return items;
    }

    /**
     * Adds the paging footer and the empty row to the list this adapter will fill.
     */
    public void attachTo(Activity activity, RecyclerView recyclerView) {
        createFooter(activity, recyclerView);
        createEmptyView(activity, recyclerView, "暂无房间");
    }

    /**
     * A first page shorter than a full page is the whole list, so the footer says so at once.
     */
    public void checkLoadMore(List<HouseInfo> houses) {
        // For example, if the page size were 20, a first page of 12 rooms or a null page shows "no
        // more" at once, while a page of exactly 20 leaves paging on.
        if (houses == null || houses.size() < getPageSize()) {
            showNoMore();
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new RoomListActivity.RoomViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_house2, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, final HouseInfo house) {
        RoomListActivity.RoomViewHolder roomHolder = (RoomListActivity.RoomViewHolder) holder;
        roomHolder.nameText.setText(house.RoomName);
        roomHolder.timeText.setText("创建时间：" + house.CreateTime);
        // Copies the numeric id as text, e.g. room 1024 is copied as "1024".
        roomHolder.copyButton.setOnClickListener(view -> {
            AppUtils.copyToClipboard("" + house.RoomId);
            ToastUtils.showToast("已复制");
        });
        roomHolder.idText.setText("ID:" + house.RoomId);
        roomHolder.peopleText.setText("" + house.AttendonlineCount);
        roomHolder.bettingSumText.setText("" + house.UndertakeCount);
        roomHolder.dealSumText.setText("" + house.DealCount);
        roomHolder.openSumText.setText("" + house.QuoteCount);
        if (roomType == 1) {
            roomHolder.ownerText.setVisibility(View.GONE);
        } else {
            roomHolder.ownerText.setVisibility(View.VISIBLE);
            roomHolder.ownerText.setText("房主：" + house.OwnerAccountName);
        }
        // Status is read when the icon is tapped, so a room that is already disbanded (Status 5)
        // ignores the tap and shows no dialog; confirming starts disbandRoom.
        roomHolder.disbandIcon.setOnClickListener(v -> {
            if (house.Status != 5) {
                new ConfirmDialogBuilder((AppCompatActivity) activity)
                        .setMessage("确认解散房间？")
                        .setNegativeDismiss()
                        .setPositiveCallback(new ConfirmDialogBuilder.ButtonCallback() {
                            @Override
                            public void onAction(ConfirmDialogBuilder builder) {
                                disbandRoom(house.RoomId);
                            }
                        }).show();
            }
        });
        // An empty password picks the open-lock icon; any other value picks the closed one.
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
        if (roomType == 2) {
            // Returning true consumes the long press. The sheet has one item, so any selection
            // deletes the room.
            roomHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    BottomListDialog dialog = BottomListDialog.newInstance(new String[]{"删除"});
                    dialog.setItemSelectListener(new BottomListDialog.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(int position) {
                            deleteRoom(house.RoomId);
                        }
                    });
                    dialog.show(activity.getSupportFragmentManager(), "");
                    return true;
                }
            });
        }
        // Holders are recycled, so every bind first restores normal colours, hides the disband
        // text, shows the stats layout and clears the action listener. Without this reset, a row
        // last used for a disbanded room would keep its muted look or its delete click.
        applyNormalColors(roomHolder);
        roomHolder.optionText.setTextColor(activity.getResources().getColor(R.color.app_text3));
        roomHolder.disbandText.setVisibility(View.GONE);
        roomHolder.itemLayout.setVisibility(View.VISIBLE);
        roomHolder.optionText.setOnClickListener(null);
        // Statuses 3 and 4 only change the label, and any value outside 1 to 5 keeps the reset
        // look and whatever label text the holder already had.
        switch (house.Status) {
            case 1:
                roomHolder.optionText.setTextColor(activity.getResources().getColor(R.color.orange));
                roomHolder.optionText.setText("正在房间中");
                break;
            case 2:
                roomHolder.optionText.setTextColor(activity.getResources().getColor(R.color.orange));
                roomHolder.optionText.setText("进入房间");
                roomHolder.optionText.setOnClickListener(view -> {
                    // For a password room, the owner joins directly with the stored RoomPassword,
                    // and anyone else is first asked for a password by a dialog.
                    if (house.IsNeedPassword) {
                        if (house.OwnerAccountName.equals(currentAccount)) {
                            joinRoom(house.RoomId, house.RoomPassword, house.IsShowAccountInfo);
                        } else {
                            RoomPasswordDialog dialog = new RoomPasswordDialog();
                            dialog.setListener(new RoomPasswordDialog.OnPasswordConfirmListener() {
                                @Override
                                public void onConfirm(String password) {
                                    joinRoom(house.RoomId, password, house.IsShowAccountInfo);
                                }
                            });
                            dialog.show(activity.getSupportFragmentManager(), "");
                        }
                    } else {
                        // A room that needs no password is joined with an empty password string.
                        joinRoom(house.RoomId, "", house.IsShowAccountInfo);
                    }
                });
                break;
            case 3:
                roomHolder.optionText.setText("被拉黑");
                break;
            case 4:
                roomHolder.optionText.setText("被踢出");
                break;
            case 5:
                // Type 2 lists show a disbanded room as a plain label with no action. Other types
                // turn the label into a confirmed delete and show the disband marker.
                if (roomType == 2) {
                    roomHolder.disbandText.setVisibility(View.GONE);
                    roomHolder.optionText.setText("房间已解散");
                } else {
                    roomHolder.disbandText.setVisibility(View.VISIBLE);
                    roomHolder.optionText.setTextColor(activity.getResources().getColor(R.color.app_text));
                    roomHolder.optionText.setText("删除房间");
                    roomHolder.optionText.setOnClickListener(view -> {
                        new ConfirmDialogBuilder((AppCompatActivity) activity)
                                .setMessage("确定删除该房间吗？")
                                .setNegativeDismiss()
                                .setPositiveCallback(
                                        (ConfirmDialogBuilder.ButtonCallback) dialog -> {
                                            deleteRoom(house.RoomId);
                                            dialog.dismiss();
                                        }).show();
                    });
                }
                // Runs for both branches, so every disbanded row is greyed, has its stats hidden
                // and gets a grey visibility badge.
                applyMutedColors(roomHolder);
                roomHolder.itemLayout.setVisibility(View.GONE);
                roomHolder.visibleText.setBackgroundResource(R.drawable.room_gray_bg);
                break;
        }
    }

    private void deleteRoom(final int roomId) {
        ProviderFactory.createApiService()
                .setUrl("Room/DeleteRoom")
                .addParam("RoomId", roomId)
                .send(new HttpRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp resp, boolean fromCache) {
                        // Looks for the first row with this id. When the list no longer has it,
                        // nothing is removed or redrawn, but the CodeEvent below is still posted.
                        int index = -1;
                        for (int i = 0; i < getHouses().size(); i++) {
                            if (getHouses().get(i).RoomId == roomId) {
                                index = i;
                                break;
                            }
                        }
                        if (index >= 0) {
                            getHouses().remove(index);
                            notifyDataSetChanged();
                        }
                        EventBus.getDefault().post(new EventModels.CodeEvent(roomId));
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    private void joinRoom(final int roomId, String password,
                          boolean showAccountInfo) {
        // Only a successful join opens main tab 0 and marks the row as in the room (Status 1).
        // Errors leave the row as it was.
        DataRepository.enterRoom(roomId, password, showAccountInfo, new HttpRequest.ResponseCallback<RespBoolean>() {
            @Override
            public void onSuccess(RespBoolean resp, boolean fromCache) {
                CommonUtils.openMainTabFrom(activity, 0);
                updateRoomStatus(roomId, 1);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Sets the first row with a matching id and redraws. When no row matches, nothing changes and
     * no redraw is made.
     */
    private void updateRoomStatus(int roomId, int state) {
        for (HouseInfo info : getHouses()) {
            if (roomId == info.RoomId) {
                info.Status = state;
                notifyDataSetChanged();
                return;
            }
        }
        for (HouseInfo info : getHouses()) {
            if (roomId == info.RoomId) {
                info.Status = state;
                notifyDataSetChanged();
                return;
            }
        }
    }

    private void disbandRoom(int roomId) {
        ProviderFactory.createApiService()
                .setUrl("Room/DisbandRoom")
                .addParam("RoomId", roomId)
                .send(new HttpRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp resp, boolean fromCache) {
                        ToastUtils.showToast("解散房间成功");
                        // Every row with this id is marked as disbanded (Status 5), and a single
                        // redraw follows the loop.
                        for (HouseInfo info : getHouses()) {
                            if (info.RoomId == roomId) {
                                info.Status = 5;
                            }
                        }
                        notifyDataSetChanged();
                        // A CountEvent is posted for every disband, and a PageEvent only when the
                        // disbanded room is the session's current room.
                        EventBus.getDefault().post(new EventModels.CountEvent(roomId));
                        if (UserSession.getRoomId() == roomId) {//解散房间为当前房间 则置为房间中的状态变成房间外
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
     * Greys the name, id, counts, owner and the three labels for a disbanded row;
     * applyNormalColors restores them on the next bind.
     */
    private void applyMutedColors(RoomListActivity.RoomViewHolder roomHolder) {
        roomHolder.nameText.setTextColor(activity.getResources().getColor(R.color.app_text2));
        roomHolder.idText.setTextColor(activity.getResources().getColor(R.color.app_text2));
        roomHolder.openSumText.setTextColor(activity.getResources().getColor(R.color.app_text2));
        roomHolder.dealSumText.setTextColor(activity.getResources().getColor(R.color.app_text2));
        roomHolder.bettingSumText.setTextColor(activity.getResources().getColor(R.color.app_text2));
        roomHolder.ownerText.setTextColor(activity.getResources().getColor(R.color.app_text2));
        roomHolder.label1Text.setTextColor(activity.getResources().getColor(R.color.app_text2));
        roomHolder.label2Text.setTextColor(activity.getResources().getColor(R.color.app_text2));
        roomHolder.label3Text.setTextColor(activity.getResources().getColor(R.color.app_text2));
    }

    private void applyNormalColors(RoomListActivity.RoomViewHolder roomHolder) {
        roomHolder.nameText.setTextColor(activity.getResources().getColor(R.color.app_text));
        roomHolder.idText.setTextColor(activity.getResources().getColor(R.color.app_text));
        roomHolder.openSumText.setTextColor(activity.getResources().getColor(R.color.app_text));
        roomHolder.dealSumText.setTextColor(activity.getResources().getColor(R.color.app_text));
        roomHolder.bettingSumText.setTextColor(activity.getResources().getColor(R.color.app_text));
        // The owner line uses the secondary app_text3 colour in the normal look, unlike the other
        // fields, which use app_text.
        roomHolder.ownerText.setTextColor(activity.getResources().getColor(R.color.app_text3));
        roomHolder.label1Text.setTextColor(activity.getResources().getColor(R.color.app_text));
        roomHolder.label2Text.setTextColor(activity.getResources().getColor(R.color.app_text));
        roomHolder.label3Text.setTextColor(activity.getResources().getColor(R.color.app_text));
    }
}
