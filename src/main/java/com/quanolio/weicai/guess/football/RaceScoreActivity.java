/*
 * Shows a league score table. On create it requests the grouped scores for the game code taken
 * from the launching intent. On success it puts a RaceScoreFragment holding the returned list into
 * the container; a failure only hides the loading indicator, so the container stays empty.
 */
package com.quanolio.weicai.guess.football;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.model.RespFootballRaceScore;

import java.util.ArrayList;
import java.util.List;

public class RaceScoreActivity extends BaseActivityWithTitleWhite {

    private String[] tabTitles = new String[]{"常规赛", "季后赛"};
    private List<Boolean> selectedFlags = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_race_score);

        setBarTitle(CommonUtils.getGameName(getCode()) + "积分");

        showLoading();
        loadLeagueScores();
    }

    private void loadLeagueScores() {
        getTask(1).setUrl("GAME/GetFootballTeamLeagueScoreByGroup").addParam("code", getCode()).send(new HttpRequest.ResponseCallback<RespFootballRaceScore>() {
            @Override
            public void onSuccess(RespFootballRaceScore score, boolean fromCache) {
                hideLoading();
                showScoreFragment(score.Data);
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
            }
        });
    }

    private String getCode() {
        // Returns the "id" extra as is, with no fallback, so the code is null when the extra is
        // absent.
        return getIntent().getStringExtra("id");
    }

    private void showScoreFragment(List<RespFootballRaceScore.Bean> list) {
        // Each call swaps in a new fragment; Data must be an ArrayList at runtime or the cast
        // throws.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, RaceScoreFragment.newInstance((ArrayList<RespFootballRaceScore.Bean>) list)).commit();
    }

}
