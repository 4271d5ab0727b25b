/*
 * Shows a tournament's schedule: a side list of race groups from the server, and one
 * FootballScheduleFragment showing the chosen group. The launching intent's id gives the game code
 * and the title. Only for "ogb" is a tab bar shown, switching between group stage (type 1) and
 * knockout (type 2); other codes always ask for type 0. Each load picks the first group whose
 * Status is 0, highlights it and scrolls to it, then creates the fragment or tells the existing
 * one to refresh. Tapping another group refreshes the fragment and moves the highlight.
 */
package com.quanolio.weicai.guess.football;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.common.DividerDecoration;
import com.quanolio.weicai.model.RespRaceGroup;
import com.quanolio.weicai.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class OGRaceActivity extends BaseActivityWithTitleWhite {

    /**
     * tabTitles and tabTypes are parallel: the selected tab's index picks the type sent to the
     * server.
     */
    private String[] tabTitles = new String[]{"小组赛", "淘汰赛"};
    private int[] tabTypes = new int[]{1, 2};
    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    private RaceGroupAdapter adapter;

    /**
     * Created on the first successful load and then reused; later selections call refresh on it
     * instead of adding a new fragment.
     */
    FootballScheduleFragment groupFragment;

    /**
     * Index of the highlighted group; each load starts it at 0, which stays when no group has
     * Status 0.
     */
    private int selectedIndex;
    /**
     * One flag per group, true only at selectedIndex; rebuilt on every load and read by the
     * adapter to colour the rows.
     */
    private List<Boolean> selectedFlags = new ArrayList<>();
    private List<RespRaceGroup.GroupListBean> groups = new ArrayList<>();
    private int selectedTab;
    private int groupType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_og_race);

        setBarTitle(CommonUtils.getGameName(getActivityId()) + "赛程");

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The TabLayout's first child is the strip that holds the tab views, so the dividers
        // between tabs are set on it.
        LinearLayout root = (LinearLayout) tabLayout.getChildAt(0);
        root.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        root.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.shape_divider));
        for (String title : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        // Attached after the tabs are added, so the automatic selection of the first tab does not
        // start a load. Each later selection sets groupType and reloads.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                groupType = tabTypes[selectedTab];
                loadGroups();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        if ("ogb".equals(getActivityId())) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        // selectedTab is still 0 here, so "ogb" starts with type 1 and any other code with type 0.
        groupType = "ogb".equals(getActivityId()) ? tabTypes[selectedTab] : 0;

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration());
        adapter = new RaceGroupAdapter();
        recyclerView.setAdapter(adapter);

        showLoading();
        loadGroups();
    }

    private void loadGroups() {
        getTask(1)
                .setUrl("Game/GetGameGroupInfo")
                .addParam("code", getActivityId())
                .addParam("type", groupType)
                .send(new HttpRequest.ResponseCallback<RespRaceGroup>() {
                    @Override
                    public void onSuccess(RespRaceGroup result, boolean isProguard) {
                        hideLoading();
                        List<RespRaceGroup.GroupListBean> list = result.Data.GroupList;
                        // A missing or empty list returns early and leaves the list, the flags and
                        // the fragment as they were.
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        groups = list;
                        adapter.setItems(groups);
                        selectedFlags.clear();
                        for (int i = 0; i < groups.size(); i++) {
                            selectedFlags.add(false);
                        }
                        // Example: statuses 1, 1, 0, 0 select index 2.
                        selectedIndex = 0;
                        for (int i = 0; i < groups.size(); i++) {
                            if (groups.get(i).Status == 0) {
                                selectedIndex = i;
                                break;
                            }
                        }
                        selectedFlags.set(selectedIndex, true);
                        recyclerView.scrollToPosition(selectedIndex);
                        // The fragment is added only once; later loads, such as after a tab
                        // change, refresh it with the new group and type.
                        if (groupFragment == null) {
                            groupFragment = FootballScheduleFragment.newInstance(groups.get(selectedIndex).GameGroupId, groupType);
                            getSupportFragmentManager().beginTransaction().add(R.id.container, groupFragment).commit();
                        } else {
                            showGroup(groups.get(selectedIndex).GameGroupId);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                    }
                });
    }

    private void showGroup(int groupId) {
        // Passes the current groupType as well, so the fragment follows the selected tab.
        groupFragment.refresh(groupId, groupType);
    }

    private class RaceGroupAdapter extends BaseRecyclerAdapter<RespRaceGroup.GroupListBean> {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            TextView textView = new TextView(activity);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    DensityUtil.dpToPx(64), DensityUtil.dpToPx(49));
            textView.setLayoutParams(layoutParams);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setGravity(Gravity.CENTER);
            return new RaceViewHolder(textView);
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position, RespRaceGroup.GroupListBean group) {
            TextView groupText = (TextView) holder.itemView;
            groupText.setText(group.GameGroupTitle);
            // White marks the selected group; the others use the app background colour.
            if (selectedFlags.get(position)) {
                groupText.setBackgroundColor(0xffffffff);
            } else {
                groupText.setBackgroundColor(getResources().getColor(R.color.app_bg));
            }
            groupText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected group does nothing. Otherwise the fragment is refreshed
                    // first, then the flags swap and the whole list is redrawn to move the
                    // highlight.
                    if (selectedIndex != position) {
                        showGroup(groups.get(position).GameGroupId);
                        selectedFlags.set(selectedIndex, false);
                        selectedFlags.set(position, true);
                        selectedIndex = position;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private class RaceViewHolder extends RecyclerView.ViewHolder {

        public RaceViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Game code from the launching intent's id extra; it is sent as code and used in the title.
     */
    private String getActivityId() {
        return getIntent().getStringExtra("id");
    }
}
