/*
 * Reuses the football history list for basketball, swapping in the basketball data API path,
 * SeasonType as the display number and BasketballDetailActivity for details, and marking a game
 * special when it went to overtime or either team's special flag is non-zero.
 */
package com.quanolio.weicai.guess.basketball;

import com.quanolio.weicai.guess.football.FootballHistoryActivity;
import com.quanolio.weicai.model.BallGameInfo;

public class BasketballHistoryActivity extends FootballHistoryActivity {

    @Override
    protected String getApiPath() {
        return "Game/GetBasketballDataInfo";
    }

    @Override
    protected String getDisplayNumber(BallGameInfo info) {
        return info.SeasonType;
    }

    @Override
    protected boolean isSpecialGame(BallGameInfo info) {
        return info.IsOvertime || info.HomeSpecial != 0 || info.GuestSpecial != 0;
    }

    @Override
    protected boolean isFootballMode() {
        return false;
    }

    @Override
    protected Class getDetailActivity() {
        return BasketballDetailActivity.class;
    }
}
