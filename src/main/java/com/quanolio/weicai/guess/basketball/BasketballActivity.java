/*
 * Turns the football schedule screen into a basketball one by overriding its hooks: a different
 * schedule API path, a banner key built from the page code, SeasonType as each game's display
 * number, BasketballDetailActivity for game details, and basketball targets for the history and
 * bet-record buttons.
 */
package com.quanolio.weicai.guess.basketball;

import android.content.Intent;
import android.view.View;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.quanolio.weicai.R;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.guess.football.FootballActivity;
import com.quanolio.weicai.guess.kuaisan.BetRecordActivity;
import com.quanolio.weicai.model.BallGameInfo;

public class BasketballActivity extends FootballActivity {

    @Override
    protected String getApiPath() {
        return "Game/GetBasketballScheduleList";
    }

    @Override
    protected void setupBanner(ConvenientBanner banner) {
        CommonUtils.loadBanner(banner, "basketball", getBannerKey());
    }

    /**
     * Builds the banner key from the upper-cased code, e.g. code "abc" gives
     * BASKETBALL_ABC_TOP_BANNER.
     */
    private String getBannerKey() {
        return "BASKETBALL_" + getCode().toUpperCase() + "_TOP_BANNER";
    }


    @Override
    protected boolean isFootball() {
        return false;
    }

    @Override
    protected Class getDetailActivity() {
        return BasketballDetailActivity.class;
    }

    @Override
    protected String getDisplayNumber(BallGameInfo info) {
        return info.SeasonType;
    }

    @Override
    protected void onSafeClick(View v) {
        switch (v.getId()) {
            case R.id._ivBack:
                finish();
                break;
            case R.id.ivHistory:
                startActivity(new Intent(this, BasketballHistoryActivity.class).putExtra("code", getCode()));
                break;
            case R.id.ivRecord:
                // Passes theme 1 along with the current code; clicks on any other view id fall
                // through and are ignored.
                startActivity(new Intent(this, BetRecordActivity.class).putExtra("theme", 1).putExtra("code", getCode()));
                break;
        }
    }
}
