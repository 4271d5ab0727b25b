/*
 * Builds the home screen from a server-described layout of panels and fills them with content.
 * onCreate creates the presenter, and onViewCreated turns the spinner on and runs checkRoomEnter.
 * That check either sends a logged-in user who is in a room to main tab 0, or calls fetchLayout,
 * whose success leads to applyLayout. applyLayout adds one view per panel to the container,
 * records it in panelViews by its Code and tags it with its Type. It then asks the presenter for
 * content, and the presenter's callbacks showHomeData, showMyGame and showNotice find their panels
 * through panelViews. EventBus events show or hide the login-only panels and reload the user's
 * games.
 */
package com.quanolio.weicai.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.ActionRouter;
import com.quanolio.weicai.common.CircleCropTransform;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.common.DataRepository;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.RoundedCornerTransform;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.guess.EditGuessActivity;
import com.quanolio.weicai.login.LoginActivity;
import com.quanolio.weicai.model.GameBean;
import com.quanolio.weicai.model.HomeItem;
import com.quanolio.weicai.model.HomeLayout;
import com.quanolio.weicai.model.ParametersBean;
import com.quanolio.weicai.model.RespHomeData;
import com.quanolio.weicai.model.RespHomeMsg;
import com.quanolio.weicai.model.RespHouse;
import com.quanolio.weicai.model.RespMyGameData;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.widget.ConfirmDialogBuilder;
import com.quanolio.weicai.widget.FullGridView;
import com.quanolio.weicai.widget.RollingView;
import com.jmedeisis.draglinearlayout.DragLinearLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment implements HomeContract.HomeView {

    /**
     * Holds every panel in layout order; addPanelView and addNoticeBarPanel add to it, and
     * applyLayout empties it before each rebuild.
     */
    private DragLinearLayout container;
    /**
     * Set only by bindNotice, so it is non-null only after notices were shown; applyLayout stops
     * and drops it before a rebuild, and onDestroy stops it.
     */
    private RollingView rollingView;
    private HomeContract.HomePresenter presenter;
    /**
     * Maps a panel Code to its root view, plus the fixed key "noticeBar". showMyGame looks up
     * "mygame", so the my-games panel is found only if its Code is "mygame".
     */
    private Map<String, View> panelViews;
    /**
     * Becomes true after the first showHomeData; until then, visibility changes do not trigger
     * reloads.
     */
    private boolean hasLoadedData;
    private boolean isViewCreated;
    private boolean userVisible;
    /**
     * In milliseconds; the default 5000 is replaced whenever a banner panel carries
     * ScrollIntervalSeconds.
     */
    private int autoScrollInterval = 5000;
    private View contentView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Panels shown on ExitEvent and hidden on ReloadEvent; cleared and refilled on each
     * applyLayout.
     */
    private List<View> loginOnlyViews = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists and handed this fragment as its view; onDestroy releases
        // it.
        presenter = new HomePresenterImpl(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home3, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Clicks on this fragment reach onSafeClick, which opens the guess dialog for this id.
        view.findViewById(R.id.tvMyGuess).setOnClickListener(this);
        contentView = view.findViewById(R.id.content);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        container = (DragLinearLayout) view.findViewById(R.id.container);
        // A pull re-fetches the layout, and applyLayout then rebuilds every panel. The gesture
        // only works until showHomeData disables the layout.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchLayout();
            }
        });
        panelViews = new HashMap<>();
        // The spinner is on before any request. It goes off on a layout error, on an empty layout,
        // or through showHomeData and stopRefreshing.
        refreshLayout.setRefreshing(true);
        checkRoomEnter();
        // Registered once the views exist, because the handlers touch loginOnlyViews and the
        // presenter; onDestroy unregisters.
        EventBus.getDefault().register(this);
        isViewCreated = true;
    }

    /**
     * Fetches the panel layout, possibly from cache, and rebuilds the panels. A failure clears
     * the spinner; a success keeps it on so that it is cleared only once content is handled.
     */
    private void fetchLayout() {
        DataRepository.getInstance().fetchViewLayout(new HttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(Object data, boolean cached) {
                refreshLayout.setRefreshing(true);
                applyLayout();
            }

            @Override
            public void onError(Throwable ex) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Logged-out users go straight to the layout. For logged-in users, every failure path (a State
     * other than "success", no room, a network error) also ends in fetchLayout, so only a valid
     * room skips it.
     */
    private void checkRoomEnter() {
        if(!UserSession.isLoggedIn()){
            fetchLayout();
            return;
        }
        // The callback inspects respHouse.State itself rather than relying on the request to do
        // so.
        getTask(1)
                .setUrl("Room/GetRoomEnter")
                .withoutStateCheck()
                .send(new HttpRequest.ResponseCallback<RespHouse>() {
                    @Override
                    public void onSuccess(RespHouse respHouse, boolean cached) {
                        if (!"success".equals(respHouse.State)) {
                            fetchLayout();
                            return;
                        }
                        if (respHouse.Data == null || respHouse.Data.RoomId == 0) {
                            // not entering a room
                            fetchLayout();
                            return;
                        }
                        // entering a room
                        refreshLayout.setRefreshing(true);
                        UserSession.setRoomId(respHouse.Data.RoomId);
                        UserSession.setRoomVisible(respHouse.Data.IsShowAccountInfo);
                        // Owner is true only when the session account name equals the room's
                        // OwnerAccountName.
                        UserSession.setRoomOwner(UserSession.getAccountName().equals(respHouse.Data.OwnerAccountName));
                        CommonUtils.openMainTabFrom(getActivity(), 0);
                    }

                    @Override
                    public void onError(Throwable ex) {
                        fetchLayout();
                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (container == null) {
            return;
        }
        if (hasLoadedData) {
            presenter.loadIndexContent();
            presenter.loadMyGame();
            presenter.loadNotice();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * On an ExitEvent, reveals the login-only panels, refreshes the user's games and reruns the
     * room check, which may leave this tab or rebuild the layout.
     */
    @Subscribe
    public void onLogin(EventModels.ExitEvent event) {
        // 显示/隐藏猜你喜欢的游戏
        for (View loginOnlyView : loginOnlyViews) {
            loginOnlyView.setVisibility(View.VISIBLE);
        }
        // 重新加载猜你喜欢内容
        presenter.loadMyGame();
        checkRoomEnter();
    }
    /**
     * On a ReloadEvent, hides the login-only panels; their grid contents stay as they were.
     */
    @Subscribe
    public void onLogout(EventModels.ReloadEvent event) {
        // 显示/隐藏猜你喜欢的游戏
        for (View loginOnlyView : loginOnlyViews) {
            loginOnlyView.setVisibility(View.GONE);
        }
    }
    /**
     * Any EmptyEvent reloads the user's games into the mygame panel.
     */
    @Subscribe
    public void onEditMyGame(EventModels.EmptyEvent event) {
            presenter.loadMyGame();
    }

    /**
     * Reads the cached "index" layout from DataRepository. Old views, map keys and login-only
     * entries are cleared first, so that panels from an earlier build cannot receive new content.
     * The rolling notice is stopped before its reference is dropped. The spinner stays on until
     * the presenter's callbacks turn it off.
     */
    private void applyLayout() {
        HomeLayout layout = DataRepository.getInstance().findLayoutView("index", HomeLayout.class);
        if (layout == null || layout.LayoutPanel_List == null) {
            refreshLayout.setRefreshing(false);
            return;
        }

        container.removeAllViews();
        panelViews.clear();
        loginOnlyViews.clear();
        if (rollingView != null) {
            rollingView.stopRolling();
            rollingView = null;
        }
        // A null or "#f0f0f0" (any case) colour leaves the current background untouched, so a
        // colour applied by an earlier build remains.
        if(layout.BackgroundColor != null && !"#f0f0f0".equalsIgnoreCase(layout.BackgroundColor)){
            contentView.setBackgroundColor(Color.parseColor(layout.BackgroundColor));
        }
        // The list order is the on-screen order, because each panel is appended to the container.
        for (HomeLayout.LayoutPanelsBean bean : layout.LayoutPanel_List) {
            addPanel(bean);
        }
        presenter.loadIndexContent();
        presenter.loadMyGame();
        presenter.loadNotice();
    }

    /**
     * Any Type other than banner, iconlist, mygame and noticeBar adds no view. Each panel gets a
     * fresh params object because addBannerPanel and addPanelView change it.
     */
    private void addPanel(HomeLayout.LayoutPanelsBean bean) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (bean.Type) {
            case "banner":
                ConvenientBanner banner = addBannerPanel(bean, params);
                // The banner's pages are loaded by CommonUtils.loadBanner for page "index" and
                // this panel's Code.
                CommonUtils.loadBanner(banner, "index", bean.Code);
                break;
            case "iconlist":
                addIconListPanel(bean, params);
                break;
            case "mygame":
                addMyGamePanel(bean, params);
                break;
            case "noticeBar":
                addNoticeBarPanel(bean, params);
                break;
        }
    }

    /**
     * The grid's style is parsed now and stored as the grid's tag, so that showMyGame can build
     * its adapter later. The panel starts visible only when a token exists, and it joins
     * loginOnlyViews so the login events toggle it.
     */
    private void addMyGamePanel(HomeLayout.LayoutPanelsBean bean, LinearLayout.LayoutParams params) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_game_edit, container, false);
        TextView editButton = (TextView) view.findViewById(R.id.tvEdit);
        GridView gridView = (GridView) view.findViewById(R.id.gvCustom);
        editButton.setOnClickListener(this);
        GridStyle style = new GridStyle();
        bindGridStyle(gridView, style, bean);
        gridView.setTag(style);
        addPanelView(view, params, bean);
        // 判断是否登录
        if (UserSession.getToken().isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        loginOnlyViews.add(view);
    }

    /**
     * Builds a vertical box holding an optional title row and then a grid. bindIconList tells them
     * apart by child count: 1 means grid only, 2 means title row then grid. The title row holds
     * the icon first and the text second, and both stay empty until bindIconList fills them.
     */
    private void addIconListPanel(HomeLayout.LayoutPanelsBean bean, LinearLayout.LayoutParams params) {
        // This local shadows the container field; addPanelView later adds it to the field's
        // container.
        LinearLayout container = new LinearLayout(getActivity());
        container.setOrientation(LinearLayout.VERTICAL);
        if (bean.ShowTitleText) {
            // 显示分组标题 ShowTitleText
            LinearLayout llTitle = new LinearLayout(getContext());
            llTitle.setGravity(Gravity.CENTER_VERTICAL);
            TextView tvTitle = new TextView(getContext());
            ImageView ivIcon = new ImageView(getContext());
            LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams llWrap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The title icon is fixed at 12 dp high through DensityUtil.dp2px, with a wrapped
            // width; the text sits 5 dp to its right.
            LinearLayout.LayoutParams llImgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(12.0F));
            wrap.topMargin = DensityUtil.dp2px(10.0F);

            llWrap.leftMargin = DensityUtil.dp2px(5.0F);
            llTitle.addView(ivIcon, llImgParams);
            llTitle.addView(tvTitle, llWrap);
            container.addView(llTitle, wrap);
        }
        FullGridView gridView = new FullGridView(getActivity());
        container.addView(gridView);
        GridStyle style = new GridStyle();
        bindGridStyle(gridView, style, bean);
        // The style must be on the grid's tag before bindIconList runs, because the adapter reads
        // it from there.
        gridView.setTag(style);

        addPanelView(container, params, bean);
    }

    /**
     * "Height" sets the panel height through parseDimension. "ScrollIntervalSeconds" is stored in
     * milliseconds, so "3" becomes 3000. A non-numeric value makes Integer.valueOf throw. The
     * banner is returned so addPanel can load its pages.
     */
    private ConvenientBanner addBannerPanel(HomeLayout.LayoutPanelsBean bean, LinearLayout.LayoutParams params) {
        ConvenientBanner banner = new ConvenientBanner(getActivity());
        for (ParametersBean item : bean.Parameter_List) {
            if ("Height".equals(item.Key)) {
                params.height = parseDimension(item.Value);
            } else if ("ScrollIntervalSeconds".equals(item.Key)) {
                autoScrollInterval = Integer.valueOf(item.Value) * 1000;
            }
        }
        banner.setPageIndicator(new int[]{R.mipmap.dot_gray, R.mipmap.dot_red});
        addPanelView(banner, params, bean);

        return banner;
    }

    /**
     * 滚动公告
     */
    private void addNoticeBarPanel(HomeLayout.LayoutPanelsBean bean, LinearLayout.LayoutParams params) {
        RollingView tvNoticeBar = new RollingView(getActivity());

        tvNoticeBar.setAdapter(new NoticeBarAdapter(new ArrayList<RespHomeMsg.Bean>()));
        addPanelView(tvNoticeBar, params, bean);
        panelViews.put("noticeBar", tvNoticeBar);
        tvNoticeBar.setVisibility(View.GONE);
        // The divider goes into the container right after the bar and stays visible even while the
        // bar is hidden.
        View divider = new View(getActivity());
        divider.setBackgroundColor(getResources().getColor(R.color.divider_color2));
        // A height of 1 here is in raw pixels, not scaled.
        container.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Applies "Columns" straight to the grid and copies the other known keys into style. Sizes
     * pass through parseDimension, and unknown keys are ignored. When a key repeats, the later
     * entry wins because the loop overwrites. Missing keys leave the int fields at 0 and the
     * strings at their defaults.
     */
    static void bindGridStyle(GridView gridView, GridStyle style, HomeLayout.LayoutPanelsBean bean) {
        for (ParametersBean item : bean.Parameter_List) {
            if ("Columns".equals(item.Key)) {
                gridView.setNumColumns(Integer.valueOf(item.Value));
            } else if ("IconHeight".equals(item.Key)) {
                style.iconHeight = parseDimension(item.Value);
            } else if ("IconWidth".equals(item.Key)) {
                style.iconWidth = parseDimension(item.Value);
            } else if ("IconStyle".equals(item.Key)) {
                style.iconStyle = item.Value;
            } else if ("RowHeight".equals(item.Key)) {
                style.rowHeight = parseDimension(item.Value);
            } else if ("IconDisplay".equals(item.Key)) {
                style.iconDisplay = item.Value;
            } else if ("IconTextSize".equals(item.Key)) {
                style.iconTextSize = parseDimension(item.Value);
            } else if ("IconTextColor".equals(item.Key)) {
                style.iconTextColor = item.Value;
            } else if ("IconTextMargin".equals(item.Key)) {
                style.iconTextMargin = parseDimension(item.Value);
            }
        }
    }

    /**
     * The plain tag holds the Type, which showHomeData switches on; the R.id.container keyed tag
     * holds the Code. A duplicate Code replaces the earlier entry in panelViews.
     */
    private void addPanelView(View view, LinearLayout.LayoutParams params, HomeLayout.LayoutPanelsBean bean) {
        view.setTag(bean.Type);
        view.setTag(R.id.container, bean.Code);
        panelViews.put(bean.Code, view);

        // add view
        params.topMargin = dpToPx(bean.MarginTop);
        params.bottomMargin = dpToPx(bean.MarginBottom);
        int padding = dpToPx(bean.Padding);
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(Color.parseColor(bean.BackGroundColor));
        container.addView(view, params);
    }

    /**
     * dp转换px 并乘以原型稿比例
     */
    static int parseDimension(String value) {
        return (int) (DensityUtil.getScale() * Float.valueOf(value));
    }

    /**
     * dp转换px 并乘以原型稿比例
     */
    static int dpToPx(float value) {
        return (int) (DensityUtil.getScale() * value);
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Stops the notice animation, cancels outstanding presenter requests and ends event delivery,
     * so no callback reaches this fragment afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(rollingView != null) {
            rollingView.stopRolling();
        }
        presenter.release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each item is matched to a panel by PanelCode, and only iconlist panels use the data; items
     * with no matching panel are skipped. After the first call the pull gesture is disabled and
     * the spinner stops.
     */
    @Override
    public void showHomeData(RespHomeData data) {
        for (HomeItem item : data.Data) {
            View view = panelViews.get(item.PanelCode);
            if(view != null){
                switch ((String)view.getTag()) {
                    case "iconlist":
                        bindIconList(item, (LinearLayout) view);
                        break;
                }
            }
        }
        hasLoadedData = true;
        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshing(false);
    }
    @Override
    public void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Feeds notices to the RollingView; each of its methods reads the current items list.
     */
    private class NoticeBarAdapter implements RollingView.Adapter {
        private List<RespHomeMsg.Bean> items;

        public NoticeBarAdapter(List<RespHomeMsg.Bean> items) {
            this.items = items;
        }

        /**
         * Swaps the whole list reference; bindNotice calls it before startRolling.
         */
        public void setItems(List<RespHomeMsg.Bean> items) {
            this.items = items;
        }
        @Override
        public View createView(ViewGroup viewGroup) {
            return LayoutInflater.from(getActivity()).inflate(R.layout.home_msg_bar, viewGroup, false);
        }

        /**
         * An item with no Action hides the arrow and clears the click listener, so a view bound
         * earlier to an item with an Action keeps no listener.
         */
        @Override
        public void bindView(View view, final int position) {
            TextView titleView = (TextView)view.findViewById(R.id.tvTitle);
            ImageView rightView = (ImageView) view.findViewById(R.id.ivRight);
            if(items.get(position).Action == null){
                rightView.setVisibility(View.GONE);
                view.setOnClickListener(null);
            } else {
                rightView.setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads items at click time, so the list in place when clicked is used.
                        ActionRouter.route(items.get(position).Action);
                    }
                });
            }
            titleView.setText(items.get(position).Title);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public int getDuration(int position) {
            String speed = items.get(position).ScrollSpeed;
            // "slow" gives 5000; any other value, null included, gives 2000.
            return "slow".equals(speed) ? 5000 : 2000;
        }

        @Override
        public long getDelay(int position) {
            // Computed as long via 1000L: a CountdownSeconds of 4 gives 4000.
            return items.get(position).CountdownSeconds * 1000L;
        }

        @Override
        public List getItems() {
            return items;
        }
    }

    /**
     * Keeps the bar as rollingView even when the list is empty, so it can be stopped later. Only a
     * non-empty list fills the adapter, shows the bar and starts rolling; an empty list leaves the
     * bar hidden.
     */
    private void bindNotice(RespHomeMsg data, RollingView tvNoticeBar) {
        rollingView = tvNoticeBar;
        if(!AppUtils.isListEmpty(data.Data)){
            NoticeBarAdapter adapter = (NoticeBarAdapter)rollingView.getAdapter();
            adapter.setItems(data.Data);
            tvNoticeBar.setVisibility(View.VISIBLE);
            rollingView.startRolling();
        }
    }
    /**
     * Pixel sizes come from parseDimension and default to 0 when a parameter is absent; the text
     * colour defaults to black so Color.parseColor always gets a value.
     */
    static class GridStyle {
        public int iconHeight;
        public int iconWidth;
        public int iconTextMargin;
        public String iconStyle;
        public int rowHeight;
        public int iconTextSize;
        public String iconDisplay;
        public String iconTextColor = "#000000";
    }

    /**
     * Renders game icons and titles in the shape and sizes of one GridStyle. getItem returns null,
     * so click handlers read the games list directly.
     */
    static class GameGridAdapter extends BaseAdapter {
        private final List<GameBean> games;
        private final GridStyle style;
        private Context context;

        public GameGridAdapter(Context context, GridStyle style, List<GameBean> games) {
            this.context = context;
            this.style = style;
            this.games = games;
        }

        @Override
        public int getCount() {
            return games.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New cells are inflated and cached in a ViewHolder; recycled cells reuse it.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_home_grid, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.ivLogo);
                holder.title = (TextView) convertView.findViewById(R.id.tvName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The row height is set on every bind; without a RowHeight parameter it is 0.
            convertView.getLayoutParams().height = style.rowHeight;
            convertView.setLayoutParams(convertView.getLayoutParams());
            GameBean game = games.get(position);
            // "circle" crops the icon round, "round" applies RoundedCornerTransform(6), and any
            // other style loads it as is.
            if ("circle".equals(style.iconStyle)) {
                Glide.with(context).load(game.IconUrl).bitmapTransform(new Transformation[]{new CircleCropTransform()}).into(holder.icon);
            } else if ("round".equals(style.iconStyle)) {
                Glide.with(context).load(game.IconUrl).bitmapTransform(new Transformation[]{new RoundedCornerTransform(6)}).into(holder.icon);
            } else {
                Glide.with(context).load(game.IconUrl).into(holder.icon);
            }
            // "icon" hides the title. Other values show it with the configured colour, top margin
            // and size.
            if ("icon".equals(style.iconDisplay)) {
                holder.title.setVisibility(View.GONE);
            } else {
                holder.title.setText(game.Title);
                holder.title.setTextColor(Color.parseColor(style.iconTextColor));
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.title.getLayoutParams();
                params.topMargin = style.iconTextMargin;
                holder.title.setLayoutParams(params);
                // COMPLEX_UNIT_PX is used because iconTextSize is already a scaled pixel value.
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.iconTextSize);
            }

            // The icon size comes from the style on every bind and is 0 in a dimension whose
            // parameter is missing.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.icon.getLayoutParams();
            layoutParams.width = style.iconWidth;
            layoutParams.height = style.iconHeight;
            holder.icon.setLayoutParams(layoutParams);
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView title;
        }
    }
    /**
     * Finds the grid through the child layout set up by addIconListPanel, filling the title row
     * first when there is one. Any other child count leaves gridView null.
     */
    private void bindIconList(HomeItem data, LinearLayout container) {
        GridView gridView = null;
        if (container.getChildCount() == 1) {
            gridView = (GridView) container.getChildAt(0);
        } else if (container.getChildCount() == 2) {
            LinearLayout titleContainer = (LinearLayout) container.getChildAt(0);
            ImageView ivIcon = (ImageView) titleContainer.getChildAt(0);
            Glide.with(this).load(data.IconUrl).into(ivIcon);
            TextView tvTitle = (TextView) titleContainer.getChildAt(1);
            tvTitle.setText(data.Title);

            gridView = (GridView) container.getChildAt(1);
        }
        final List<GameBean> games = data.ContentItemList;

        // The style comes from the tag set in addIconListPanel; each click routes the chosen
        // game's Action.
        gridView.setAdapter(new GameGridAdapter(getActivity(), (GridStyle) gridView.getTag(), games));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActionRouter.route(games.get(position).Action);
            }
        });
    }

    /**
     * Acts only on the panel stored under "mygame". A null or empty list shows the tip and removes
     * the adapter; otherwise the tip is hidden and the games are shown with the grid's tagged
     * style.
     */
    @Override
    public void showMyGame(final RespMyGameData data) {
        View view = panelViews.get("mygame");
        if (view != null) {
            LinearLayout llTip = (LinearLayout) view.findViewById(R.id.llTip);
            FullGridView gvCustom = (FullGridView) view.findViewById(R.id.gvCustom);
            if (data.Data == null || data.Data.isEmpty()) {
                llTip.setVisibility(View.VISIBLE);
                gvCustom.setAdapter(null);
            } else {
                llTip.setVisibility(View.GONE);
                gvCustom.setAdapter(new GameGridAdapter(getActivity(), (GridStyle) gvCustom.getTag(), data.Data));
                gvCustom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ActionRouter.route(data.Data.get(position).Action);
                    }
                });
            }
        }
    }

    /**
     * Does nothing until addNoticeBarPanel has registered the bar under "noticeBar".
     */
    @Override
    public void showNotice(RespHomeMsg data) {
        View noticeBar = panelViews.get("noticeBar");
        if (noticeBar != null) {
            bindNotice(data, (RollingView) noticeBar);
        }
    }

    @Override
    public void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.tvMyGuess:
                // tvMyGuess goes through AppUtils.isLoggedIn, which opens the login screen when
                // logged out. tvEdit checks UserSession and offers the login dialog instead.
                if (AppUtils.isLoggedIn()) {
                    new MyGuessDialog().show(getChildFragmentManager(), "");
                }
                break;
            case R.id.tvEdit:
                if (UserSession.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), EditGuessActivity.class));
                } else {
                    showLoginDialog();
                }
                break;
        }
    }

    /**
     * A confirm dialog whose negative button only dismisses it and whose positive button opens
     * LoginActivity.
     */
    private void showLoginDialog() {
        new ConfirmDialogBuilder((AppCompatActivity) getActivity())
                .setTitle("未登录，是否去登录")
                .setNegativeDismiss()
                .setPositiveText("去登录")
                .setPositiveCallback(new ConfirmDialogBuilder.ButtonCallback() {
                    @Override
                    public void onAction(ConfirmDialogBuilder builder) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                }).show();
    }
}
