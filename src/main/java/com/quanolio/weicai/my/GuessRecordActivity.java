/*
 * Hosts two bet-record tabs, each a BetRecordFragment built for a different record type,
 * plus a drop-down popup that filters both by game code. The radio group swaps which fragment is
 * visible, and the right one is added to the container only on its first show. loadGames fills the
 * shared games list, always headed by a "全部" entry with code "all", and the popup's adapter
 * renders that same list. Picking a game marks it as the only selected entry, hands its code to
 * both fragments and updates the header text. The activity registers with EventBus in onCreate,
 * unregisters in onDestroy and closes itself on a RefreshEvent.
 */
package com.quanolio.weicai.my;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivity;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.GridSpacingDecoration;
import com.quanolio.weicai.model.GameBean;
import com.quanolio.weicai.model.HomeItem;
import com.quanolio.weicai.model.RespGameData;
import com.quanolio.weicai.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GuessRecordActivity extends BaseActivity{
    private RadioButton leftRadio;
    private RadioButton rightRadio;

    private BetRecordFragment leftFragment;
    private BetRecordFragment rightFragment;
    /**
     * True until the right fragment has been added to the container, so the add happens exactly
     * once.
     */
    private boolean firstRightShow = true;
    private TextView selectText;
    private PopupWindow selectPopup;
    private View titleBar;
    private View container;
    private GameTypeAdapter popupAdapter;
    /**
     * Empty until the user picks a game in the popup; the picked code is then pushed to both
     * fragments.
     */
    private String selectedCode = "";
    /**
     * Shared by loadGames and GameTypeAdapter; after a successful load, index 0 is the "all"
     * entry.
     */
    private List<GameBean> games = new ArrayList<>();
    /**
     * True after the last game list request failed, so the next popup open asks for it again.
     */
    private boolean gamesLoadFailed;
    /**
     * Height of the fragment container, which the popup is sized to cover; it stays 0 until the
     * posted measurement runs.
     */
    private int popupHeight;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guess_record);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android6.0以后可以对状态栏文字颜色和图标进行修改
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            qiu.niorgai.StatusBarCompat.translucentStatusBar(this);
            // On older systems the root fits system windows, so the layout is padded clear of the
            // status bar.
            ViewCompat.setFitsSystemWindows(findViewById(R.id.root), true);
        }
        container = findViewById(R.id.container);
        // Posting defers the read until after layout, when getTop and getBottom hold the
        // container's real position.
        container.post(()->{
            popupHeight = container.getBottom() - container.getTop();
        });
        titleBar = findViewById(R.id.rlTitleBar);
        findViewById(R.id.ivBack).setOnClickListener(this);
        selectText = (TextView)findViewById(R.id.tvSelect);
        selectText.setOnClickListener(this);
        RadioGroup tabGroup = (RadioGroup)findViewById(R.id.rgTab);
        leftRadio = (RadioButton)findViewById(R.id.rbLeft);
        rightRadio = (RadioButton)findViewById(R.id.rbRight);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rbLeft:
                        showLeftTab();
                        break;
                    case R.id.rbRight:
                        showRightTab();
                        break;
                }
            }
        });
        // Both fragments exist from the start, so a filter chosen before the right tab is ever
        // shown still reaches it.
        leftFragment = BetRecordFragment.newInstance(BetRecordFragment.QUOTE_TYPE);
        rightFragment = BetRecordFragment.newInstance(BetRecordFragment.UNDERTAKE_TYPE);
        // Only the left fragment is attached now; showRightTab attaches the right one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, leftFragment)
                .commit();
        // Sets the initial tab state directly, since the radio listener fires only on a change.
        showLeftTab();
        loadGames();
        EventBus.getDefault().register(this);
    }


    @Subscribe
    public void onLoginCancelled(EventModels.RefreshEvent event) {
        finish();
    }

    @Subscribe
    public void onLogin(EventModels.ExitEvent event) {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()){
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvSelect:
                showSelectPopup();
                break;
        }
    }

    private void showLeftTab(){
        leftRadio.setTextColor(getResources().getColor(R.color.white));
        rightRadio.setTextColor(getResources().getColor(R.color.red3));
        getSupportFragmentManager().beginTransaction()
                .hide(rightFragment)
                .show(leftFragment)
                .commit();
    }

    private void showRightTab(){
        rightRadio.setTextColor(getResources().getColor(R.color.white));
        leftRadio.setTextColor(getResources().getColor(R.color.red3));
        // The first show adds the right fragment in the same transaction that hides the left one.
        // Later shows only toggle visibility, so each fragment keeps its state.
        if(firstRightShow) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, rightFragment)
                    .hide(leftFragment)
                    .show(rightFragment)
                    .commit();
            firstRightShow = false;
        }else{
            getSupportFragmentManager().beginTransaction()
                    .hide(leftFragment)
                    .show(rightFragment)
                    .commit();
        }
    }

    private void loadGames(){
        showLoading();
        getTask(1)
                .setUrl("Account/GetMyGameWithAllGameList")
                .send(new HttpRequest.ResponseCallback<RespGameData>() {
                    @Override
                    public void onSuccess(RespGameData resp, boolean cache) {
                        hideLoading();
                        gamesLoadFailed = false;
                        // The list is rebuilt from scratch on each success, so repeated loads
                        // never duplicate entries, and the "all" entry starts selected.
                        games.clear();
                        addAllEntry();
                        // When AllGames is null, only the "all" entry remains. Otherwise each
                        // HomeItem adds its ContentItemList entries in order.
                        if(resp.Data.AllGames != null){
                            for(HomeItem homeItem : resp.Data.AllGames){
                                games.addAll(homeItem.ContentItemList);
                            }
                        }
                        // The adapter is null until the popup is first opened; when it is created
                        // later, it reads games directly.
                        if(popupAdapter != null){
                            popupAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        gamesLoadFailed = true;
                        // Keeps at least the "all" entry available while the list is missing.
                        if(games.isEmpty()){
                            addAllEntry();
                            if(popupAdapter != null){
                                popupAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    private void addAllEntry(){
        GameBean allBean = new GameBean();
        allBean.Title = "全部";
        allBean.Code = "all";
        allBean.isSelected = true;
        games.add(allBean);
    }

    private void showSelectPopup(){
        if(gamesLoadFailed){
            loadGames();
        }
        // The popup is built once and reused, so later opens keep the adapter and its selection
        // highlight.
        if(selectPopup != null){
            selectPopup.showAsDropDown(titleBar);
            return;
        }
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_select_guess,null,false);
        RecyclerView recyclerView = (RecyclerView)dialogView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this,3));
        // Three columns with 10dp spacing, converted to pixels for the decoration.
        recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtil.dpToPx(10.0F),3));
        popupAdapter = new GameTypeAdapter();
        recyclerView.setAdapter(popupAdapter);
        // A tap on the popup's root view, outside the grid items, dismisses it.
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPopup.dismiss();
            }
        });
        // The height is fixed to the container height captured when the popup is first built.
        selectPopup = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, popupHeight);
        selectPopup.setOutsideTouchable(false);
        selectPopup.setFocusable(true);
        selectPopup.setTouchable(true);
        selectPopup.setBackgroundDrawable(new ColorDrawable(0x22000000));
        selectPopup.showAsDropDown(titleBar);
    }

    /**
     * typeText is assigned by the adapter's onCreateViewHolder rather than in this constructor.
     */
    private class GameTypeViewHolder extends RecyclerView.ViewHolder{

        TextView typeText;

        public GameTypeViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class GameTypeAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.item_guess_type,parent,false);
            GameTypeViewHolder holder = new GameTypeViewHolder(itemView);
            holder.typeText = (TextView)itemView.findViewById(R.id.tvType);
            return holder ;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GameTypeViewHolder viewHolder = (GameTypeViewHolder)holder;
            viewHolder.typeText.setText(games.get(position).Title);
            if(games.get(position).isSelected){
                viewHolder.typeText.setBackgroundResource(R.drawable.stroke_round_rect_red);
                viewHolder.typeText.setTextColor(getResources().getColor(R.color.red3));
            }else{
                viewHolder.typeText.setBackgroundResource(R.drawable.stroke_round_rect_grey);
                viewHolder.typeText.setTextColor(getResources().getColor(R.color.app_text));
            }
            viewHolder.typeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every flag before setting one keeps exactly one entry highlighted.
                    for(GameBean game:games){
                        game.isSelected = false;
                    }
                    selectedCode = games.get(position).Code;
                    // Both fragments receive the same code, so switching tabs keeps the filter;
                    // the "all" entry passes "all".
                    leftFragment.setLotteryCode(selectedCode);
                    rightFragment.setLotteryCode(selectedCode);
                    games.get(position).isSelected = true;
                    popupAdapter.notifyDataSetChanged();
                    selectText.setText(games.get(position).Title);
                    selectPopup.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a missing list instead of throwing.
            return games == null ? 0 : games.size();
        }
    }
}
