/*
 * Shows the room the user is currently in and builds that room's content panels. A refresh reads
 * the room id from UserSession and asks Room/GetRoomEnter for the room. On success it fetches the
 * view layout, rebuilds the panels from the "index" layout and asks the presenter for index
 * content, my games and notices. The presenter answers through showHomeData, showMyGame and
 * showNotice, which find their target views by panel code in panelViews. The member strip loads 20
 * members at a time, and each later page uses the last member's Time as its cursor. When the room
 * is gone, the fragment clears the session room id and posts a PageEvent.
 */
package com.quanolio.weicai.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.ActionRouter;
import com.quanolio.weicai.common.CircleCropTransform;
import com.quanolio.weicai.common.DataRepository;
import com.quanolio.weicai.common.EndlessScrollListener;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.guess.EditGuessActivity;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.model.GameBean;
import com.quanolio.weicai.model.HomeItem;
import com.quanolio.weicai.model.HomeLayout;
import com.quanolio.weicai.model.HomeLayout.LayoutPanelsBean;
import com.quanolio.weicai.model.HouseInfo;
import com.quanolio.weicai.model.RespHomeData;
import com.quanolio.weicai.model.RespHomeMsg;
import com.quanolio.weicai.model.RespHouse;
import com.quanolio.weicai.model.RespMyGameData;
import com.quanolio.weicai.model.RespRoomMember;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.ToastUtils;
import com.quanolio.weicai.widget.ConfirmDialogBuilder;
import com.quanolio.weicai.widget.FullGridView;
import com.quanolio.weicai.widget.RollingView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Room page: shows the room header, a horizontal strip of members, and panels built from the
 * "index" layout. It registers itself with the event bus in onViewCreated and unregisters in
 * onDestroyView.
 */
public class RoomFragment extends BaseFragment implements HomeContract.HomeView {

    /**
     * The spinner is switched on by refresh and switched off by whichever request ends the chain:
     * a failed or final room-enter reply, or the first page of members.
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * Re-read from UserSession on every refresh. It is sent with member and quit requests and
     * carried by PageEvent; clearing the session id does not change this field, so the event still
     * holds the old id.
     */
    private int roomId;
    private ImageView outButton;
    private TextView roomIdText;
    private TextView peopleText;
    private ImageView inviteButton;
    private RollingView msgRoller;
    private RecyclerView headList;

    private LinearLayout panelContainer;// panel 容器
    private Map<String, View> panelViews;// 子viewMap
    private HomeContract.HomePresenter presenter;
    private View memberLayout;
    private RoomMemberAdapter memberAdapter;
    /**
     * Holds every member loaded so far. The first page replaces it, later pages append to it, and
     * the Time of its last item is the cursor for the next page.
     */
    List<RespRoomMember.ListBean> members;
    /**
     * Null until a room-enter reply brings data, so a click on the detail button before then does
     * nothing.
     */
    private HouseInfo houseInfo;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The presenter must exist before refresh, because the request chain that refresh starts
        // ends in presenter calls.
        presenter = new HomePresenterImpl(this);
        initViews(view);
        refresh();

        EventBus.getDefault().register(this);
    }

    public void refresh() {
        roomId = UserSession.getRoomId();
        refreshLayout.setRefreshing(true);
        loadRoomEnter();
    }


    /**
     * Any successful fetch, cached or not, rebuilds the panels from the stored layout. Errors are
     * ignored, so the panels already on screen stay as they are.
     */
    private void listenHomeUpdates() {
        DataRepository.getInstance().fetchViewLayout(new HttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(Object data, boolean isLoadedFromCache) {
                loadHomeLayout();
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_room, container, false);
    }


    private void loadRoomEnter() {
        // The callback reads State itself, so a reply that is not "success" still reaches
        // onSuccess and is handled in its else branch.
        getTask(1).setUrl("Room/GetRoomEnter").withoutStateCheck().
                send(new HttpRequest.ResponseCallback<RespHouse>() {
                    @Override
                    public void onSuccess(RespHouse data, boolean isLoadedFromCache) {
                        if ("success".equals(data.State)) {
                            // A "success" reply with no Data means the room no longer exists. The
                            // spinner stops, the session room id is reset to 0, and PageEvent
                            // carries the id that was just left.
                            if (data.Data == null) {// 房间已解散
                                refreshLayout.setRefreshing(false);
                                ToastUtils.showToast("房间已解散");
                                UserSession.setRoomId(0);
                                EventBus.getDefault().post(new EventModels.PageEvent(roomId));
                            } else {
                                houseInfo = data.Data;
                                roomIdText.setText("房间 ID:" + data.Data.RoomId);
                                peopleText.setText("房间当前" + data.Data.AttendonlineCount + "人");
                                // The layout is fetched again on every successful enter, so each
                                // pull-to-refresh also rebuilds every panel.
                                listenHomeUpdates();
                                // Only a visible room starts the member request, which then stops
                                // the spinner. Otherwise no request follows, so the spinner is
                                // stopped here.
                                if (UserSession.isRoomVisible()) {// 房间可见才加载
                                    memberLayout.setVisibility(View.VISIBLE);
                                    loadMembers("");
                                } else {
                                    memberLayout.setVisibility(View.GONE);
                                    refreshLayout.setRefreshing(false);
                                }
                            }
                        } else {
                            // A reply whose State is not "success" leaves the room the same way as
                            // a dissolved one, but shows no toast.
                            refreshLayout.setRefreshing(false);
                            UserSession.setRoomId(0);
                            EventBus.getDefault().post(new EventModels.PageEvent(roomId));
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // A network error only stops the spinner; the session keeps its room id.
                        refreshLayout.setRefreshing(false);
                    }
                });

    }

    /**
     * An empty lastTime means the first page, which replaces the list. Any other value appends the
     * page after that cursor. With 45 members, the pages hold 20, 20 and 5; the 5 is below 20, so
     * the adapter shows no more.
     */
    private void loadMembers(String lastTime) {
        getTask(2).setUrl("Room/GetRoomAccount").addParam("roomId", roomId)
                .addParam("pageCount", 20).addParam("lastTime", lastTime).
                send(new HttpRequest.ResponseCallback<RespRoomMember>() {
                    @Override
                    public void onSuccess(RespRoomMember data, boolean isLoadedFromCache) {
                        // The online count is also updated from every member page, not only from
                        // the room-enter reply.
                        peopleText.setText("房间当前" + data.Data.AttendonlineCount + "人");
                        if (lastTime.isEmpty()) {
                            refreshLayout.setRefreshing(false);
                            members = data.Data.List;
                            memberAdapter.setItems(members);
                        } else {
                            // Clears the adapter's loading flag before appending the page that was
                            // waited for.
                            memberAdapter.setLoading(false);
                            members.addAll(data.Data.List);
                            memberAdapter.notifyDataSetChanged();
                            if (data.Data.List.size() < 20)
                                memberAdapter.showNoMore();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        refreshLayout.setRefreshing(false);
                        // Both flags are cleared, whichever page failed.
                        memberAdapter.setLoading(false);
                    }
                });
    }

    @Subscribe
    public void onEditMyGame(EventModels.EmptyEvent event) {
        presenter.loadMyGame();
    }

    private void initViews(View view) {
        // The detail, quit and invite buttons, and later the my-game edit text, all use this
        // fragment as their click listener and land in onSafeClick.
        view.findViewById(R.id.ivDetail).setOnClickListener(this);
        memberLayout = view.findViewById(R.id.flMember);
        outButton = (ImageView) view.findViewById(R.id.ivOut);
        roomIdText = (TextView) view.findViewById(R.id.tvRoomId);
        peopleText = (TextView) view.findViewById(R.id.tvPeople);
        inviteButton = (ImageView) view.findViewById(R.id.ivInvite);
        msgRoller = (RollingView) view.findViewById(R.id.rvMsg);
        headList = (RecyclerView) view.findViewById(R.id.recyclerHead);
        panelContainer = (LinearLayout) view.findViewById(R.id.container);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);

        outButton.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // The roller starts with an empty adapter so showNotice can cast getAdapter and only swap
        // in messages.
        msgRoller.setAdapter(new RollingMsgAdapter(new ArrayList<>()));
        memberAdapter = new RoomMemberAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        headList.setLayoutManager(manager);
        // Paging is skipped while members is null or empty, because there is no Time to use as a
        // cursor before the first page arrives.
        headList.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void loadMore() {
                if (!AppUtils.isListEmpty(members)) {
                    loadMembers(members.get(members.size() - 1).Time);
                }
            }
        });
        headList.setAdapter(memberAdapter);
    }


    /**
     * Reads the layout stored under "index". If it is missing, nothing is rebuilt and none of the
     * three presenter loads run.
     */
    private void loadHomeLayout() {
        HomeLayout homeLayout = DataRepository.getInstance()
                .findLayoutView("index", HomeLayout.class);

        if (homeLayout != null) {
            panelContainer.removeAllViews();
            // A new map drops the codes of panels removed above, so old views no longer receive
            // data.
            panelViews = new HashMap<>();

            for (LayoutPanelsBean panelsBean : homeLayout.LayoutPanel_List) {
                addPanel(panelsBean);
            }
            // The loads run only after every panel is in panelViews, because the show methods look
            // their views up there.
            presenter.loadIndexContent();
            presenter.loadMyGame();
            presenter.loadNotice();
        }
    }


    /**
     * Maps the panel type to a number: "iconlist" is 0, "mygame" is 1 and anything else is -1. A
     * type such as "banner" gives -1, matches no case, and the panel is neither added to the
     * screen nor put in panelViews.
     */
    private void addPanel(LayoutPanelsBean panelsBean) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int type;
        switch (panelsBean.Type) {
            case "iconlist":
                type = 0;
                break;
            case "mygame":
                type = 1;
                break;
            default:
                type = -1;
                break;
        }
        switch (type) {
            case 0:
                addIconListPanel(panelsBean, layoutParams);
                break;
            case 1:
                addMyGamePanel(panelsBean, layoutParams);
                break;
        }
    }

    /**
     * showMyGame looks this view up under the fixed key "mygame". The view is stored under the
     * panel's Code, so it only receives data when that Code is "mygame".
     */
    private void addMyGamePanel(LayoutPanelsBean panelsBean, LinearLayout.LayoutParams layoutParams) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_game_edit, panelContainer, false);
        TextView editText = (TextView) view.findViewById(R.id.tvEdit);
        GridView gridView = (GridView) view.findViewById(R.id.gvCustom);
        editText.setOnClickListener(this);

        // The holder is stored as the grid's tag. showMyGame reads it back from the grid when it
        // builds the adapter.
        HomeFragment.GridStyle holder = new HomeFragment.GridStyle();
        HomeFragment.bindGridStyle(gridView, holder, panelsBean);
        gridView.setTag(holder);
        addPanelView(view, layoutParams, panelsBean);
            /*
            如果未登录 隐藏我的游戏
             */
        if (UserSession.getToken().isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a vertical layout with an optional header row, holding the icon at index 0 and the
     * title at index 1, followed by the grid. bindIconList uses the child count (1 or 2) to find
     * these views. The icon and title stay empty until bindIconList fills them.
     */
    private void addIconListPanel(LayoutPanelsBean panelsBean, LinearLayout.LayoutParams layoutParams) {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        if (panelsBean.ShowTitleText) {
            LinearLayout headLayout = new LinearLayout(getActivity());
            headLayout.setGravity(Gravity.CENTER_VERTICAL);
            TextView title = new TextView(getActivity());
            ImageView iconImage = new ImageView(getActivity());
            iconImage.setScaleType(ImageView.ScaleType.CENTER);

            LinearLayout.LayoutParams titlePara = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams textPara = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams iconPara = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(12.0F));
            titlePara.topMargin = DensityUtil.dp2px(10.0F);
            textPara.leftMargin = DensityUtil.dp2px(5.0F);

            headLayout.addView(iconImage, iconPara);
            headLayout.addView(title, textPara);
            linearLayout.addView(headLayout, titlePara);
        }

        FullGridView gridView = new FullGridView(getActivity());
        linearLayout.addView(gridView);

        HomeFragment.GridStyle holder = new HomeFragment.GridStyle();
        HomeFragment.bindGridStyle(gridView, holder, panelsBean);
        gridView.setTag(holder);
        addPanelView(linearLayout, layoutParams, panelsBean);
    }

    /**
     * The default tag holds the panel type, which showHomeData switches on. The tag under
     * R.id.container holds the panel code. Panels that share a code overwrite each other in the
     * map, and only the last one receives data.
     */
    private void addPanelView(View linearLayout, LinearLayout.LayoutParams layoutParams, LayoutPanelsBean panel) {
        linearLayout.setTag(panel.Type);
        linearLayout.setTag(R.id.container, panel.Code);
        panelViews.put(panel.Code, linearLayout);

        // Each call to addPanel creates new layout params, so setting margins here affects only
        // this panel.
        layoutParams.topMargin = HomeFragment.dpToPx(panel.MarginTop);
        layoutParams.bottomMargin = HomeFragment.dpToPx(panel.MarginBottom);
        int padding = HomeFragment.dpToPx(panel.Padding);
        linearLayout.setPadding(padding, padding, padding, padding);
        // BackGroundColor must be a string that Color.parseColor accepts, such as #RRGGBB;
        // otherwise it throws and the panel is not added.
        linearLayout.setBackgroundColor(Color.parseColor(panel.BackGroundColor));
        panelContainer.addView(linearLayout, layoutParams);
    }

    @Override
    protected void onSafeClick(View v) {
        // The base class is called before the view id is handled.
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.tvEdit:// 修改我的游戏
                // Editing my games needs a logged-in user; otherwise the login screen opens.
                if (UserSession.isLoggedIn())
                    startActivity(new Intent(getActivity(), EditGuessActivity.class));
                else
                    AppUtils.gotoLogin();
                break;
            case R.id.ivOut:// 退出房间
                // The user must confirm in a dialog before quitRoom sends the request.
                new ConfirmDialogBuilder((AppCompatActivity) getActivity())
                        .setMessage("确认要退出房间吗？")
                        .setNegativeDismiss()
                        .setPositiveCallback(dialog -> quitRoom()).show();

                break;
            case R.id.ivInvite:// 进入房间列表
                startActivity(new Intent(getActivity(), RoomListActivity.class));
                break;
            case R.id.ivDetail:// 进入房间详情
                // The room info from the last successful enter is passed under the key "info".
                if (houseInfo != null)
                    startActivity(new Intent(getActivity(), RoomDetailActivity.class).putExtra("info", houseInfo));
                break;
        }
    }

    /**
     * On success the session room id is reset to 0 and PageEvent is posted. An error whose message
     * is "roomwrong" is treated the same way. Any other error leaves the user in the room.
     */
    private void quitRoom() {
        getTask(3).setUrl("Room/QuitRoom").addParam("RoomId", roomId)
                .send(new HttpRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp data, boolean isLoadedFromCache) {
                        UserSession.setRoomId(0);
                        EventBus.getDefault().post(new EventModels.PageEvent(roomId));
                    }

                    @Override
                    public void onError(Throwable error) {
                        if ("roomwrong".equals(error.getMessage())) {
                            UserSession.setRoomId(0);
                            EventBus.getDefault().post(new EventModels.PageEvent(roomId));
                        }
                    }
                });
    }

    @Override
    public void showHomeData(RespHomeData data) {
        for (HomeItem homeItem : data.Data) {
            View view = panelViews.get(homeItem.PanelCode);
            if (view != null) {
                switch ((String) view.getTag()) {
                    case "iconlist":
                        bindIconList(homeItem, (LinearLayout) view);
                        break;
                }
            }
        }
    }


    private void bindIconList(HomeItem data, LinearLayout contentView) {
        GridView gridView = null;
        // The child count tells whether addIconListPanel added a header row: one child is the grid
        // alone, two children are the header and then the grid.
        if (contentView.getChildCount() == 1) {// 只有游戏列表
            gridView = (GridView) contentView.getChildAt(0);
        } else if (contentView.getChildCount() == 2) {
            LinearLayout headLayout = (LinearLayout) contentView.getChildAt(0);
            TextView titleText = (TextView) headLayout.getChildAt(1);
            ImageView iconImage = (ImageView) headLayout.getChildAt(0);

            // The header's icon and title come from the content item, not from the layout.
            Glide.with(this).load(data.IconUrl).into(iconImage);
            titleText.setText(data.Title);

            gridView = (GridView) contentView.getChildAt(1);// 游戏列表
        }
        // The click handler indexes the same list the adapter shows, so a position maps straight
        // to its game's Action.
        final List<GameBean> items = data.ContentItemList;
        gridView.setAdapter(new HomeFragment.GameGridAdapter(getActivity(),
                (HomeFragment.GridStyle) gridView.getTag(), items));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActionRouter.route(items.get(position).Action);
            }
        });
    }


    @Override
    public void showMyGame(RespMyGameData data) {
        // The view is found by the fixed key "mygame" rather than by a code taken from the reply.
        View view = panelViews.get("mygame");
        if (view != null) {
            LinearLayout tipLayout = (LinearLayout) view.findViewById(R.id.llTip);
            FullGridView gridView = (FullGridView) view.findViewById(R.id.gvCustom);
            // A null or empty list shows the tip and removes the adapter, so no games from an
            // earlier load stay visible.
            if (data.Data == null || data.Data.isEmpty()) {
                tipLayout.setVisibility(View.VISIBLE);
                gridView.setAdapter(null);
            } else {
                tipLayout.setVisibility(View.GONE);
                gridView.setAdapter(new HomeFragment.GameGridAdapter(getActivity(),
                        (HomeFragment.GridStyle) gridView.getTag(), data.Data));
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ActionRouter.route(data.Data.get(position).Action);
                    }
                });
            }
        }
    }


    @Override
    public void showNotice(RespHomeMsg data) {
        // An empty or missing list leaves the roller as it was; it is not hidden.
        if (!AppUtils.isListEmpty(data.Data)) {
            ((RollingMsgAdapter) msgRoller.getAdapter()).setMessages(data.Data);
            msgRoller.setVisibility(View.VISIBLE);
            msgRoller.startRolling();
        }
    }


    @Override
    public void stopRefreshing() {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The roller is stopped and the presenter released here; the event bus was already
        // unregistered in onDestroyView.
        msgRoller.stopRolling();
        presenter.release();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Feeds notice messages to the roller, giving each message its own display time and start
     * delay.
     */
    private class RollingMsgAdapter implements RollingView.Adapter {

        private List<RespHomeMsg.Bean> messages;

        public RollingMsgAdapter(List<RespHomeMsg.Bean> messages) {
            this.messages = messages;
        }

        public void setMessages(List<RespHomeMsg.Bean> messages) {
            this.messages = messages;
        }

        @Override
        public View createView(ViewGroup parent) {
            return LayoutInflater.from(getActivity()).inflate(R.layout.room_msg_bar, parent, false);
        }

        @Override
        public void bindView(View view, final int position) {
            TextView titleText = (TextView) view.findViewById(R.id.tvTitle);
            ImageView rightImage = (ImageView) view.findViewById(R.id.ivRight);
            // A message without an Action shows no arrow, and its click listener is set to null.
            if (messages.get(position).Action == null) {
                rightImage.setVisibility(View.GONE);
                view.setOnClickListener(null);
            } else {
                rightImage.setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The message is read from the field when clicked, so after setMessages
                        // the position refers to the new list.
                        ActionRouter.route(messages.get(position).Action);
                    }
                });
            }
            titleText.setText(messages.get(position).Title);
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public int getDuration(int position) {
            // A ScrollSpeed of "slow" gives 5000; any other value, including null, gives 2000.
            return "slow".equals(messages.get(position).ScrollSpeed) ? 5000 : 2000;
        }

        @Override
        public long getDelay(int position) {
            // Seconds are turned into milliseconds in long arithmetic; for example, 3 gives 3000.
            return messages.get(position).CountdownSeconds * 1000L;
        }

        @Override
        public List getItems() {
            return messages;
        }
    }

    /**
     * Binds one member: a circle-cropped avatar, the VIP icon, the name, and an owner label shown
     * only when IsOwner is true.
     */
    private class RoomMemberAdapter extends BaseRecyclerAdapter {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new RoomMemberHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_room, parent, false));

        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
            RespRoomMember.ListBean bean = (RespRoomMember.ListBean) item;
            RoomMemberHolder memberHolder = (RoomMemberHolder) holder;
            Glide.with(getActivity()).load(bean.AccountHead)
                    .bitmapTransform(new Transformation[]{new CircleCropTransform()}).into(memberHolder.headImage);
            Glide.with(getActivity()).load(bean.VipIcon).into(memberHolder.levelImage);
            if (bean.IsOwner)
                memberHolder.ownerText.setVisibility(View.VISIBLE);
            else
                memberHolder.ownerText.setVisibility(View.GONE);
            memberHolder.nameText.setText(bean.AccountName);
        }
    }


    /**
     * Looks up the four child views once per item view, so each bind does not search for them
     * again.
     */
    private class RoomMemberHolder extends RecyclerView.ViewHolder {
        private ImageView headImage;
        private ImageView levelImage;
        private TextView ownerText;
        private TextView nameText;

        public RoomMemberHolder(View itemView) {
            super(itemView);
            headImage = (ImageView) itemView.findViewById(R.id.ivHead);
            levelImage = (ImageView) itemView.findViewById(R.id.ivLevel);
            ownerText = (TextView) itemView.findViewById(R.id.tvOwner);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
        }
    }


}
