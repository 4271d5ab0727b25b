/*
 * Reuses FootballOddsFragment for basketball, replacing only the request path and reading the
 * lottery number from the host activity.
 */
package com.quanolio.weicai.guess.basketball;

import android.os.Bundle;

import com.quanolio.weicai.guess.football.FootballOddsFragment;

public class BasketballMultipleFragment extends FootballOddsFragment {

    public static BasketballMultipleFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        BasketballMultipleFragment fragment = new BasketballMultipleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getApiPath() {
        return "Game/GetBasketballMultiple";
    }

    @Override
    protected String getLotteryNumber() {
        // The host must be a BasketballDetailActivity, or the cast throws ClassCastException.
        return ((BasketballDetailActivity) getActivity()).getGameInfo().LotteryNumber;
    }
}
