/*
 * Places a quote and an undertaking on the last football game through direct calls, then checks
 * the guess records from the my tab. The first tab lists the opened market and the second lists
 * the bet. Picking another game from the filter popup clears the bet. The calls come before the
 * screen opens, so its first load already holds both records.
 */
package com.quanolio.weicai.my;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.google.gson.JsonArray;
import com.quanolio.weicai.R;
import com.quanolio.weicai.guess.kuaisan.TradeDetailActivity;
import com.quanolio.weicai.home.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuessRecordTest extends AccountTestCase {

    @Test
    public void marketsAndBetsOfAllGamesAreListedAndFilteredByGame() throws Exception {
        signIn();
        JsonArray games = call("Game/GetFootballScheduleList", "code", "yc", "pageCount", "20").getAsJsonArray("Data");
        // The last game of the list is used, and both calls below name it by its LotteryNumber.
        String game = games.get(games.size() - 1).getAsJsonObject().get("LotteryNumber").getAsString();
        call("Game/Quote", "Code", "yc", "LotteryNumber", game, "BettingType", "2", "QuoteMoney", "1000",
                "BigMultiples", "180", "BigOrSmallScore", "2");
        call("Game/Undertake", "Code", "yc", "LotteryNumber", game, "BettingType", "1", "BettingMoney", "300",
                "Multiples", "150", "Score", "2");

        MainActivity main = openMyTab();
        GuessRecordActivity records = open(main, main.findViewById(R.id.llGuess), GuessRecordActivity.class);
        // 1,000 is the quote's 1000 with a thousands separator.
        waitUntil(() -> shows(records, "1,000"));
        // The 300 bet must stay off the first tab, which tells the two tabs apart.
        assertTrue(shows(records, "开盘金额") && !shows(records, "300"));

        ((RadioButton) records.findViewById(R.id.rbRight)).setChecked(true);
        waitUntil(() -> shows(records, "300"));
        clickRow(records, "300");
        // Only the intent for the trade detail screen is checked; that screen is not opened.
        assertEquals(TradeDetailActivity.class.getName(), shadowOf(records).getNextStartedActivity().getComponent().getClassName());

        // Another game has none.
        tap(records.findViewById(R.id.tvSelect));
        // The game filter appears as a popup window, taken from the application's latest one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitUntil(() -> find(popup.getContentView(), "广西快三") != null);
        View gxks = find(popup.getContentView(), "广西快三");
        gxks.performClick();
        // After the pick the bet row goes, the filter label shows the new game and the popup has
        // closed.
        waitUntil(() -> !shows(records, "300"));
        assertTrue(shows(records, "广西快三"));
        assertFalse(popup.isShowing());
    }
}
