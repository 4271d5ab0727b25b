/*
 * Shows a tournament's points tables: a side list of groups from the server and, beside it, a
 * FootballRaceScoreFragment for the chosen group. Groups are always requested with type 1. The
 * code comes from the intent's id, or falls back to "yc". After loading, the first group with
 * Status 0 is highlighted, scrolled to and shown; tapping another group replaces the fragment and
 * moves the highlight.
 */
package com.quanolio.weicai.guess.football;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.common.DividerDecoration;
import com.quanolio.weicai.model.RespRaceGroup;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class OGRaceScoreActivity extends BaseActivityWithTitleWhite {

    private RecyclerView recyclerView;
    private ScoreGroupAdapter adapter;

    /**
     * Index of the highlighted group; it keeps its previous value, starting at 0, when no group
     * has Status 0.
     */
    private int selectedIndex;
    /**
     * Parallel to groups, with exactly one true at selectedIndex once a non-empty list has loaded;
     * the adapter reads it to colour the rows.
     */
    private List<Boolean> selectedFlags = new ArrayList<>();
    private List<RespRaceGroup.GroupListBean> groups;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_og_race_score);

        setBarTitle(CommonUtils.getGameName(getCode()) + "积分");

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration());
        adapter = new ScoreGroupAdapter();
        recyclerView.setAdapter(adapter);

        showLoading();
        loadGroups();
    }

    private void loadGroups() {
        getTask(1)
                .setUrl("Game/GetGameGroupInfo")
                .addParam("code", getCode())
                .addParam("type", 1)
                .send(new HttpRequest.ResponseCallback<RespRaceGroup>() {
                    @Override
                    public void onSuccess(RespRaceGroup result, boolean isProguard) {
                        hideLoading();
                        groups = result.Data.GroupList;
                        // A missing list becomes empty, so the adapter is cleared instead of
                        // keeping old rows; an empty list then stops before any selection.
                        if (groups == null) {
                            groups = new ArrayList<>();
                        }
                        adapter.setItems(groups);
                        if (groups.size() == 0) {
                            return;
                        }
                        selectedFlags.clear();
                        for (int i = 0; i < groups.size(); i++) {
                            selectedFlags.add(false);
                        }
                        // Example: statuses 1, 0, 0 select index 1 and show that group's table.
                        for (int i = 0; i < groups.size(); i++) {
                            if (groups.get(i).Status == 0) {
                                selectedIndex = i;
                                break;
                            }
                        }
                        selectedFlags.set(selectedIndex, true);
                        recyclerView.scrollToPosition(selectedIndex);
                        showGroup(groups.get(selectedIndex).GameGroupId);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                    }
                });
    }

    private String getCode() {
        String code = getIntent().getStringExtra("id");
        // An empty or missing id falls back to the code yc.
        if (StringUtils.isEmpty(code)) {
            code = "yc";
        }
        return code;
    }

    /**
     * Each call replaces the container's fragment with a new one for the group, while
     * OGRaceActivity refreshes a single fragment.
     */
    private void showGroup(int groupId) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, FootballRaceScoreFragment.newInstance(groupId))
                .commit();
    }

    private class ScoreGroupAdapter extends BaseRecyclerAdapter<RespRaceGroup.GroupListBean> {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            TextView textView = new TextView(activity);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    DensityUtil.dpToPx(64), DensityUtil.dpToPx(49));
            textView.setLayoutParams(layoutParams);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setGravity(Gravity.CENTER);
            return new ScoreViewHolder(textView);
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position, RespRaceGroup.GroupListBean group) {
            TextView groupText = (TextView) holder.itemView;
            groupText.setText(group.GameGroupTitle);
            // Only the selected group gets a white background; the rest use the app background
            // colour.
            if (selectedFlags.get(position)) {
                groupText.setBackgroundColor(0xffffffff);
            } else {
                groupText.setBackgroundColor(getResources().getColor(R.color.app_bg));
            }
            groupText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the selected group is ignored. Otherwise the new table is shown,
                    // the flags swap and the whole list is redrawn to move the highlight.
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

    private class ScoreViewHolder extends RecyclerView.ViewHolder {

        public ScoreViewHolder(View itemView) {
            super(itemView);
        }
    }
}
