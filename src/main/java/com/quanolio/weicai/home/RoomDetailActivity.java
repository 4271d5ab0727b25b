/*
 * Shows the details of the room held in UserSession and, when the room allows it, a paged list of
 * its members. onCreate binds the views, seeds roomName and showAccountInfo from the "info" extra,
 * then calls loadRoomInfo. Its success callback fills the header through showRoomInfo and starts
 * loadMembers with an empty cursor; further pages come from the scroll listener, which passes the
 * last member's Time. The fields roomName, showAccountInfo and members are shared between the
 * network callbacks, the modify dialog and the scroll listener. Modify, disband, delete, block and
 * kick each send one request and update only what their own callback touches.
 */
package com.quanolio.weicai.home;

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
import com.quanolio.weicai.base.BaseActivityWithTitle;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.BottomListDialog;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CircleCropTransform;
import com.quanolio.weicai.common.EndlessScrollListener;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.model.HouseInfo;
import com.quanolio.weicai.model.RespHouse;
import com.quanolio.weicai.model.RespRoomMember;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.util.ToastUtils;
import com.quanolio.weicai.widget.ConfirmDialogBuilder;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class RoomDetailActivity extends BaseActivityWithTitle{
    TextView timeText;
    TextView peopleText;
    TextView people2Text;
    TextView visibleText;
    ImageView lockIcon;
    TextView nameText;
    TextView idText;
    TextView copyText;
    TextView disbandText;
    LinearLayout infoLayout;
    ImageView disbandIcon;
    ImageView shareIcon;
    TextView ownerText;
    TextView openSumText;
    TextView tv1Text;
    TextView bettingSumText;
    TextView tv2Text;
    TextView dealSumText;
    TextView tv3Text;
    TextView optText;
    /**
     * Stays null until the first member page arrives; the load-more listener reads its last
     * element, so it must be non-null and non-empty by then.
     */
    List<RespRoomMember.ListBean> members;
    private MemberAdapter memberAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Together with showAccountInfo, set from the intent, then replaced by every room load and
     * every successful modify; both serve as the defaults of the modify dialog.
     */
    private String roomName;
    private boolean showAccountInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_detail);
        setBarTitle("房间详情");
        setTitleBarBackground(R.color.red4);
        View root = findViewById(R.id.root);
        bindViews(root);
        // The extra is read without a null check, so starting this screen without "info" throws
        // here.
        HouseInfo info = getIntent().getParcelableExtra("info");
        roomName = info.RoomName;
        showAccountInfo = info.IsShowAccountInfo;
        // The right icon is added only for the room owner; onSafeClick opens the modify dialog for
        // ivRight.
        if(UserSession.getRoomOwner()){
            setRightIcon(R.mipmap.room_modify);
        }
        // Both callbacks of loadRoomInfo hide this indicator, so it never stays up after the first
        // response.
        showLoading();
        loadRoomInfo();
    }

    private void loadRoomInfo() {
        UserSession.getRoomId();
        getTask(1).setUrl("Room/GetRoomEnter")
                .send(new HttpRequest.ResponseCallback<RespHouse>() {
                    @Override
                    public void onSuccess(RespHouse houseInfo, boolean fromCache) {
                        hideLoading();
                        // A response with no Data counts as a disbanded room: the session room id
                        // is cleared and a PageEvent is posted with the id read back from
                        // UserSession after that reset.
                        if(houseInfo.Data==null){
                            hideLoading();
                            refreshLayout.setRefreshing(false);
                            ToastUtils.showToast("房间已解散");
                            UserSession.setRoomId(0);
                            EventBus.getDefault().post(new EventModels.PageEvent(UserSession.getRoomId()));
                        }else {
                            roomName = houseInfo.Data.RoomName;
                            showAccountInfo = houseInfo.Data.IsShowAccountInfo;
                            showRoomInfo(houseInfo.Data);
                            // The flag is stored in the session and then read back to decide
                            // whether the member area is shown. When it is hidden, the whole
                            // SwipeRefreshLayout is gone, so pull-to-refresh is also unavailable.
                            UserSession.setRoomVisible(showAccountInfo);
                            if (UserSession.isRoomVisible()){
                                refreshLayout.setVisibility(View.VISIBLE);
                                refreshLayout.setRefreshing(true);
                                // An empty cursor asks for the first page, which replaces the list
                                // instead of appending to it.
                                loadMembers("");
                            }else {
                                refreshLayout.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideLoading();
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);

        switch (v.getId()){
            case R.id.ivRight:
                CreateRoomDialog dialog = new CreateRoomDialog();
                // The dialog starts with the current name and visibility; no password is passed
                // in.
                dialog.setDefaults(roomName,showAccountInfo);
                dialog.setListener(new CreateRoomDialog.OnRoomCreateListener() {
                    @Override
                    public void onRoomCreate(String name, String pwd,boolean showAccountInfo) {
                        modifyRoom(name,pwd,showAccountInfo);
                    }
                });
                dialog.show(getSupportFragmentManager(),"");
                break;
            default:break;
        }
    }

    /**
     * Sends all three values. On success it saves the name and flag for the next dialog and
     * redraws the name and the visibility badge; the lock icon and member area keep their old state
     * until the room is loaded again.
     */
    private void modifyRoom(String name,String pwd,boolean showAccountInfo) {
        int roomId = UserSession.getRoomId();
        getTask(2).setUrl("Room/ModifyRoom")
                .addParam("RoomId",roomId)
                .addParam("RoomName",name)
                .addParam("RoomPassword",pwd)
                .addParam("IsShowAccountInfo",showAccountInfo)
                .send(new HttpRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp baseResp, boolean fromCache) {
                        ToastUtils.showToast("修改房间成功");
                        roomName = name;
                        nameText.setText(name);
                        // The parameter shadows the field of the same name, so the field has to be
                        // qualified with the outer instance.
                        RoomDetailActivity.this.showAccountInfo = showAccountInfo;
                        if(!showAccountInfo){
                            visibleText.setText("玩家不可见");
                            visibleText.setBackgroundResource(R.drawable.room_invisible);
                        }else{
                            visibleText.setText("玩家可见");
                            visibleText.setBackgroundResource(R.drawable.room_visible);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                });
    }

    /**
     * Runs after every successful room load, so the click listeners below are set again each time
     * and capture the newest info.
     */
    private void showRoomInfo(final HouseInfo info) {
        nameText.setText(info.RoomName);
        timeText.setText("创建时间："+info.CreateTime);
        copyText.setOnClickListener(view -> {
            AppUtils.copyToClipboard(""+info.RoomId);
            ToastUtils.showToast("已复制");
        });
        idText.setText("ID:"+info.RoomId);
        // loadMembers later overwrites this count with the one from the member response;
        // people2Text keeps the room value.
        peopleText.setText(""+info.AttendonlineCount);
        people2Text.setText("参与人数("+info.AttendonlineCount+"人)");
        bettingSumText.setText(""+info.UndertakeCount);
        dealSumText.setText(""+info.DealCount);
        openSumText.setText(""+info.QuoteCount);
        // The owner line is hidden when the current user owns the room and shown with the owner's
        // name otherwise.
        if(info.IsOwner){
            ownerText.setVisibility(View.GONE);
        }else{
            ownerText.setVisibility(View.VISIBLE);
            ownerText.setText("房主："+info.OwnerAccountName);
        }
        disbandIcon.setOnClickListener(view -> {
            // Disband is offered for every status except 5; status 5 gets the delete action in the
            // switch below instead.
            if(info.Status!=5)
                new ConfirmDialogBuilder(activity)
                        .setMessage("确认解散房间？")
                        .setNegativeDismiss()
                        .setPositiveCallback(new ConfirmDialogBuilder.ButtonCallback() {
                            @Override
                            public void onAction(ConfirmDialogBuilder dialog) {
                                disbandRoom(info.RoomId);
                            }
                        }).show();
        });
        if(StringUtils.isEmpty(info.RoomPassword)){
            lockIcon.setImageResource(R.mipmap.room_open);
        }else{
            lockIcon.setImageResource(R.mipmap.room_close);
        }
        if(!info.IsShowAccountInfo){
            visibleText.setText("玩家不可见");
            visibleText.setBackgroundResource(R.drawable.room_invisible);
        }else{
            visibleText.setText("玩家可见");
            visibleText.setBackgroundResource(R.drawable.room_visible);
        }
        // Colors are reset first because a previous load with status 5 may have muted them, and
        // views keep their colors across loads.
        setNormalTextColors();
        // Statuses 1 and 2 turn the action text orange, 3 and 4 only change its text, and any
        // other value leaves optText as it was. This switch must run after the visibility block,
        // because case 5 replaces the badge background that block just set.
        switch (info.Status){
            case 1:
                optText.setTextColor(activity.getResources().getColor(R.color.orange));
                optText.setText("正在房间中");
                break;
            case 2:
                optText.setTextColor(activity.getResources().getColor(R.color.orange));
                optText.setText("进入房间");
                break;
            case 3:
                optText.setText("被拉黑");
                break;
            case 4:
                optText.setText("被踢出");
                break;
            case 5:
                setMutedTextColors();
                visibleText.setBackgroundResource(R.drawable.room_gray_bg);
                optText.setText("删除房间");
                // The delete listener is attached only in this case; the dialog is closed right
                // after the request is sent.
                optText.setOnClickListener(view -> new ConfirmDialogBuilder(activity)
                        .setMessage("确定删除该房间吗？")
                        .setNegativeDismiss()
                        .setPositiveCallback(dialog -> {
                            deleteRoom(info.RoomId);
                            dialog.dismiss();
                        }).show());
                break;
        }
    }

    /**
     * The header views are looked up under root, while the list and refresh views come from the
     * activity's own layout.
     */
    private void bindViews(View root) {
        timeText = root.findViewById(R.id.tvTime);
        peopleText = root.findViewById(R.id.tvPeople);
        people2Text = root.findViewById(R.id.tvPeople2);
        visibleText = root.findViewById(R.id.tvVisible);
        lockIcon = root.findViewById(R.id.ivLock);
        nameText = root.findViewById(R.id.tvName);
        idText = root.findViewById(R.id.tvId);
        copyText = root.findViewById(R.id.tvCopy);
        disbandText = root.findViewById(R.id.tvDisband);
        infoLayout = root.findViewById(R.id.ll);
        disbandIcon = root.findViewById(R.id.ivDisband);
        shareIcon = root.findViewById(R.id.ivShare);
        ownerText = root.findViewById(R.id.tvOwner);
        openSumText = root.findViewById(R.id.tvOpenSum);
        tv1Text = root.findViewById(R.id.tv1);
        bettingSumText = root.findViewById(R.id.tvBettingSum);
        tv2Text = root.findViewById(R.id.tv2);
        dealSumText = root.findViewById(R.id.tvDealSum);
        tv3Text = root.findViewById(R.id.tv3);
        optText = root.findViewById(R.id.tvOpt);
        RecyclerView recycler = findViewById(R.id.recycler);
        refreshLayout = findViewById(R.id.refreshLayout);
        // A pull reloads the whole room, which reloads the first member page again when the list
        // is visible.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRoomInfo();
            }
        });
        recycler.setLayoutManager(new LinearLayoutManager(this));
        memberAdapter = new MemberAdapter();
        memberAdapter.createFooter(this, recycler);
        // Fires only after the first page has filled members; the cursor comes from that list.
        memberAdapter.setLoadMoreListener(recycler, new EndlessScrollListener() {
            @Override
            public void loadMore() {
                // the time of the last loaded member is the paging cursor
                loadMembers(members.get(members.size()-1).Time);
            }
        });
        recycler.setAdapter(memberAdapter);
    }

    /**
     * Called only from the delete confirmation shown for status 5.
     */
    private void deleteRoom(int roomId) {
        getTask(4).setUrl("Room/DeleteRoom")
                .addParam("RoomId",roomId)
                .send(new HttpRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp baseResp, boolean fromCache) {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                });
    }

    private void disbandRoom(int roomId) {
        getTask(3).setUrl("Room/DisbandRoom")
                .addParam("RoomId",roomId)
                .send(new HttpRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp baseResp, boolean fromCache) {
                        UserSession.setRoomId(0);
                        EventBus.getDefault().post(new EventModels.PageEvent(roomId));
                        finish();
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                });
    }

    /**
     * Applied only for status 5; every name, id, count and owner text gets app_text2.
     */
    private void setMutedTextColors() {
        nameText.setTextColor(getResources().getColor(R.color.app_text2));
        idText.setTextColor(getResources().getColor(R.color.app_text2));
        openSumText.setTextColor(getResources().getColor(R.color.app_text2));
        dealSumText.setTextColor(getResources().getColor(R.color.app_text2));
        bettingSumText.setTextColor(getResources().getColor(R.color.app_text2));
        ownerText.setTextColor(getResources().getColor(R.color.app_text2));
    }

    /**
     * Restores the default look: app_text for the name, id and counts, app_text3 for the owner
     * line.
     */
    private void setNormalTextColors() {
        nameText.setTextColor(getResources().getColor(R.color.app_text));
        idText.setTextColor(getResources().getColor(R.color.app_text));
        openSumText.setTextColor(getResources().getColor(R.color.app_text));
        dealSumText.setTextColor(getResources().getColor(R.color.app_text));
        bettingSumText.setTextColor(getResources().getColor(R.color.app_text));
        ownerText.setTextColor(getResources().getColor(R.color.app_text3));
    }

    /**
     * An empty lastTime loads the first page and replaces members; a non-empty one appends the
     * next page. The call uses isEmpty, so lastTime must never be null.
     */
    private void loadMembers(final String lastTime) {
        getTask(1).setUrl("Room/GetRoomAccount")
                .addParam("roomId",UserSession.getRoomId())
                .addParam("pageCount",20)
                .addParam("lastTime",lastTime)
                .send(new HttpRequest.ResponseCallback<RespRoomMember>() {
                    @Override
                    public void onSuccess(RespRoomMember roomMember, boolean fromCache) {
                        peopleText.setText(""+roomMember.Data.AttendonlineCount);
                        if(lastTime.isEmpty()){
                            refreshLayout.setRefreshing(false);
                            members = roomMember.Data.List;
                            memberAdapter.setItems(members);
                        }else{
                            memberAdapter.setLoading(false);
                            members.addAll(roomMember.Data.List);
                            memberAdapter.notifyDataSetChanged();
                            // Only appended pages are checked against the page size of 20. For
                            // example, an appended page of 12 members shows the no-more footer,
                            // while a full page of 20 lets scrolling ask again.
                            if(roomMember.Data.List.size()<20){
                                memberAdapter.showNoMore();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Both the pull spinner and the adapter's loading state are cleared, so
                        // either a pull or a scroll can retry after a failure.
                        refreshLayout.setRefreshing(false);
                        memberAdapter.setLoading(false);
                    }
                });
    }

    private void showMemberActions(int accountId) {
        // The selected position maps to the array order, 0 to block and 1 to kick; reordering the
        // labels means changing the switch too.
        BottomListDialog dialog = BottomListDialog.newInstance(new String[]{"拉黑", "踢出"});
        dialog.setItemSelectListener(new BottomListDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int pos) {
                switch (pos){
                    case 0:
                        blockAccount(accountId);
                        break;
                    case 1:
                        kickAccount(accountId);
                        break;
                }
            }
        });
        dialog.show(getSupportFragmentManager(),"");
    }

    /**
     * Sends operationType 3 for this member; on success it shows a toast but does not reload the
     * member list.
     */
    private void blockAccount(int accountId) {
        getTask(2).setUrl("Room/RoomAccountOperation")
                .addParam("roomId",UserSession.getRoomId())
                .addParam("accountId",accountId)
                .addParam("operationType",3)
                .send(new HttpRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp baseResp, boolean fromCache) {
                        ToastUtils.showToast("已拉黑");
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                });
    }

    /**
     * Same request as blockAccount with operationType 4; the member stays in the list until the
     * next refresh.
     */
    private void kickAccount(int accountId) {
        getTask(3).setUrl("Room/RoomAccountOperation")
                .addParam("roomId",UserSession.getRoomId())
                .addParam("accountId",accountId)
                .addParam("operationType",4)
                .send(new HttpRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp baseResp, boolean fromCache) {
                        ToastUtils.showToast("已踢出");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
    }

    /**
     * Items arrive as Object and are cast to RespRoomMember.ListBean, so only that type may be
     * passed to setItems or added to members.
     */
    private class MemberAdapter extends BaseRecyclerAdapter{

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new MemberViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_room_detail,parent,false));
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
            RespRoomMember.ListBean bean = (RespRoomMember.ListBean) item;
            MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
            // The avatar is cropped to a circle, and the VIP icon is loaded as it is.
            Glide.with(activity).load(bean.AccountHead)
                    .bitmapTransform(new CircleCropTransform())
                    .into(memberViewHolder.headIcon);
            Glide.with(activity).load(bean.VipIcon)
                    .into(memberViewHolder.levelIcon);
            // Both branches are needed because holders are recycled and would otherwise keep the
            // label from an earlier row.
            if(bean.IsOwner){
                memberViewHolder.ownerLabel.setVisibility(View.VISIBLE);
            }else{
                memberViewHolder.ownerLabel.setVisibility(View.GONE);
            }
            memberViewHolder.nameLabel.setText(bean.AccountName);
            // The listener is set on every bind so it captures this row's bean. Owner rows ignore
            // the long press, and returning false leaves the long click unconsumed.
            memberViewHolder.itemView.setOnLongClickListener(view -> {
                if(!bean.IsOwner){
                    showMemberActions(bean.AccountId);
                }
                return false;
            });
        }
    }

    /**
     * Looks up the four child views once per inflated row so bindItemViewHolder can reuse them.
     */
    private class MemberViewHolder extends RecyclerView.ViewHolder{
        private ImageView headIcon;
        private ImageView levelIcon;
        private TextView ownerLabel;
        private TextView nameLabel;
        public MemberViewHolder(View itemView) {
            super(itemView);
            headIcon = itemView.findViewById(R.id.ivHead);
            levelIcon = itemView.findViewById(R.id.ivLevel);
            ownerLabel = itemView.findViewById(R.id.tvOwner);
            nameLabel = itemView.findViewById(R.id.tvName);
        }
    }
}
