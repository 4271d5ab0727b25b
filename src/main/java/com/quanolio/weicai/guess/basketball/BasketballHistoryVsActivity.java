/*
 * Reuses HistoryVsActivity, only reporting isHomeFirst as false.
 */
package com.quanolio.weicai.guess.basketball;

import com.quanolio.weicai.guess.HistoryVsActivity;

public class BasketballHistoryVsActivity extends HistoryVsActivity {

    @Override
    protected boolean isHomeFirst() {
        return false;
    }
}
