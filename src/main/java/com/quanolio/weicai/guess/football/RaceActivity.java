/*
 * Shows a football schedule screen: a vertical strip of round labels beside a container fragment
 * that lists one round's matches. On create it fetches the schedule once, and that reply carries
 * both the round labels and the current round's matches. Tapping another label fetches only that
 * round's matches and then moves the highlight. The adapter and both network callbacks share
 * selectedIndex and selectedFlags, which mark the highlighted label by list position. The game
 * code comes from the launching intent and is sent with both requests.
 */
package com.quanolio.weicai.guess.football;

import android.graphics.Color;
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
import com.quanolio.weicai.model.RespFootballRace;
import com.quanolio.weicai.model.RespFootballRaceNew;
import com.quanolio.weicai.model.ScheduleListBean;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RaceActivity extends BaseActivityWithTitleWhite {

    private ShowNumberAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Position of the highlighted label; it stays at its previous value, 0 at first, if the
     * reply's ShowNumber matches no label.
     */
    private int selectedIndex;
    /**
     * One flag per label, in the same order as the adapter items; the adapter reads it by
     * position, so it must be rebuilt whenever the item list is replaced.
     */
    private List<Boolean> selectedFlags = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_race);

        setBarTitle(CommonUtils.getGameName(getCode()) + "赛程");

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration());
        adapter = new ShowNumberAdapter();
        recyclerView.setAdapter(adapter);

        showLoading();
        loadSchedule();
    }

    private void loadSchedule() {
        getTask(1).setUrl("GAME/GetFootballSchedule").addParam("code", getCode()).send(new HttpRequest.ResponseCallback<RespFootballRaceNew>() {
            @Override
            public void onSuccess(RespFootballRaceNew response, boolean fromCache) {
                hideLoading();
                adapter.setItems(response.Data.ShowNumberList);
                // Rebuilds the flags to match the new list. Only labels equal to ShowNumber get
                // true; if two labels match, both are flagged but selectedIndex ends on the later
                // one.
                selectedFlags.clear();
                for (int i = 0; i < response.Data.ShowNumberList.size(); i++) {
                    if (response.Data.ShowNumber.equals(response.Data.ShowNumberList.get(i))) {
                        selectedIndex = i;
                        selectedFlags.add(true);
                    } else {
                        selectedFlags.add(false);
                    }
                }
                // Brings the current round into view, e.g. the tenth label when the matching
                // ShowNumber is at index 9.
                recyclerView.scrollToPosition(selectedIndex);
                showScheduleFragment(response.Data.ScheduleList);
            }

            @Override
            public void onError(Throwable e) {
                // A failed request only hides the spinner, so the list and fragment stay empty.
                hideLoading();
            }
        });
    }

    /**
     * Fetches one round's matches. The highlight moves only after a successful reply, so a failed
     * request leaves the old round selected and shown.
     */
    private void loadTurnDetails(String showNumber, final int index) {
        showLoading();
        getTask(2).setUrl("GAME/GetFootballTurnDetails").addParam("code", getCode())
                .addParam("showNumber", showNumber)
                .send(new HttpRequest.ResponseCallback<RespFootballRace>() {
                    @Override
                    public void onSuccess(RespFootballRace race, boolean fromCache) {
                        hideLoading();
                        showScheduleFragment(race.Data);
                        // Clears the old flag before setting the new one so that exactly one label
                        // stays highlighted; the full refresh then redraws both affected cells.
                        selectedFlags.set(selectedIndex, false);
                        selectedFlags.set(index, true);
                        selectedIndex = index;
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                    }
                });
    }

    /**
     * Reads the "id" extra and falls back to "yc" when StringUtils.isEmpty reports it empty; the
     * result names the title and is sent as "code".
     */
    private String getCode() {
        String code = getIntent().getStringExtra("id");
        if (StringUtils.isEmpty(code)) {
            code = "yc";
        }
        return code;
    }

    private void showScheduleFragment(List<ScheduleListBean> list) {
        // Replaces any fragment already in the container. The list must be an ArrayList at
        // runtime, or the cast throws ClassCastException.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, ScheduleListFragment.newInstance((ArrayList<ScheduleListBean>) list)).commit();
    }

    private class ShowNumberAdapter extends BaseRecyclerAdapter {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            final TextView textView = new TextView(activity);
            // Each label is a 64 by 49 dp TextView built in code rather than inflated.
            textView.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dp2px(64), DensityUtil.dp2px(49)));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setGravity(Gravity.CENTER);
            return new ItemHolder(textView);
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position, final Object item) {
            final TextView textView = (TextView) holder.itemView;
            textView.setText((String) item);
            // Both branches set a background because recycled views would otherwise keep the
            // previous cell's colour.
            if (selectedFlags.get(position)) {
                textView.setBackgroundColor(Color.WHITE);
            } else {
                textView.setBackgroundColor(getResources().getColor(R.color.app_bg));
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the highlighted label does nothing; position is the one bound to
                    // this view and stays fixed until it is bound again.
                    if (selectedIndex == position) return;
                    loadTurnDetails((String) item, position);
                }
            });
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

}
