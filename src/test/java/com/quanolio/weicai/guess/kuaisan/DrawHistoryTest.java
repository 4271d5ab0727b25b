/*
 * Checks that a lottery lobby's last draw reappears as the first row of both its history screen
 * and its trend screen. It covers a three-dice game (gxks) and an eight-number game (gdklsf). Each
 * test opens the lobby with openLobby and reads the draw shown there. It then taps the history or
 * trend icon and opens whatever the lobby started. Once the list holds more than two rows, it
 * compares a row's texts, joined by texts with a "|" after each, against the lobby's values.
 */
package com.quanolio.weicai.guess.kuaisan;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quanolio.weicai.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DrawHistoryTest extends LotteryTestCase {

    /**
     * Returns the laid-out child at this position, not the adapter item, so row 0 is the top
     * visible row of the unscrolled list.
     */
    static View row(Activity screen, int listId, int position) {
        return ((RecyclerView) screen.findViewById(listId)).getChildAt(position);
    }

    static boolean filled(Activity screen, int listId) {
        // More than two children means rows 0 and 1 both exist for the comparisons that follow.
        return ((RecyclerView) screen.findViewById(listId)).getChildCount() > 2;
    }

    @Test
    public void historyAndTrendStartAtTheLobbysLastDraw() throws Exception {
        Activity lobby = openLobby("gxks");
        String last = text(lobby, R.id.tvWeekNum);
        String sum = text(lobby, R.id.tvSum);
        boolean big = text(lobby, R.id.tvDx).equals("大");

        click(lobby.findViewById(R.id.ivHistory));
        Activity history = openStarted(lobby);
        assertTrue(history instanceof GxksHistoryActivity);
        waitUntil(() -> filled(history, R.id.recycler));
        // The history row holds the round number and the sum text and nothing else: round R with
        // sum S must read exactly "R|S|".
        assertEquals(last + "|" + sum + "|", texts(row(history, R.id.recycler, 0)));
        String previous = texts(row(history, R.id.recycler, 1));
        // Round numbers compare as strings, so the second row must hold an earlier round; this
        // ordering matches numeric order only while the numbers are the same length.
        assertTrue(previous.compareTo(last) < 0);

        click(lobby.findViewById(R.id.ivTrend));
        Activity trend = openStarted(lobby);
        assertTrue(trend instanceof GxksTrendActivity);
        waitUntil(() -> filled(trend, R.id.lvList));
        View first = row(trend, R.id.lvList, 0);
        assertTrue(texts(first).startsWith(last + "|"));
        // The lobby's sum text starts with a two-character label ("和值", checked in
        // LotteryLobbyTest), and the trend row ends with the bare value after it.
        assertTrue(texts(first).endsWith("|" + sum.substring(2) + "|"));
        // Big and small are two icons. Exactly one is visible, and it matches whether the lobby's
        // tvDx text read "大".
        assertEquals(big, first.findViewById(R.id.ivBig).getVisibility() == View.VISIBLE);
        assertEquals(!big, first.findViewById(R.id.ivSmall).getVisibility() == View.VISIBLE);
    }

    @Test
    public void eightNumberDrawsMatchBetweenLobbyHistoryAndTrend() throws Exception {
        Activity lobby = openLobby("gdklsf");
        StringBuilder numbers = new StringBuilder();
        // The eight number views are read in order, each followed by "|", which is the same form
        // texts produces, so the built string compares directly with a row.
        int[] ids = {R.id.tvNumber1, R.id.tvNumber2, R.id.tvNumber3, R.id.tvNumber4, R.id.tvNumber5,
                R.id.tvNumber6, R.id.tvNumber7, R.id.tvNumber8};
        for (int id : ids) {
            numbers.append(text(lobby, id)).append('|');
        }
        String last = text(lobby, R.id.tvWeekNum);

        click(lobby.findViewById(R.id.ivHistory));
        Activity history = openStarted(lobby);
        waitUntil(() -> filled(history, R.id.recycler));
        // For this game a history row is the round followed by the eight numbers, with no sum.
        assertEquals(last + "|" + numbers, texts(row(history, R.id.recycler, 0)));

        click(lobby.findViewById(R.id.ivTrend));
        Activity trend = openStarted(lobby);
        waitUntil(() -> filled(trend, R.id.lvList));
        // The trend row shows the same round and numbers in the same order as the history row.
        assertEquals(last + "|" + numbers, texts(row(trend, R.id.lvList, 0)));
    }
}
