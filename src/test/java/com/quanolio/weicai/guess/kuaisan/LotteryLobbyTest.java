/*
 * Drives the lottery lobby screen. One test reaches the gxks lobby from its tile on the home
 * screen and checks the header and the first round listed for the day. The other opens two other
 * games through openLobby and walks the date bar with its previous, next and today buttons. Rows
 * are read from the lobby's RecyclerView by laid-out child position and view id.
 */
package com.quanolio.weicai.guess.kuaisan;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.home.MainActivity;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LotteryLobbyTest extends LotteryTestCase {

    /**
     * Reads one TextView in the laid-out row at this position; the row must already exist, so
     * callers first wait for loaded.
     */
    static String row(Activity lobby, int position, int id) {
        RecyclerView list = lobby.findViewById(R.id.recycler);
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void homeTileOpensTheLobbyWithTheLastDrawAndTheDaysRounds() throws Exception {
        Activity main = open(MainActivity.class, null);
        waitUntil(() -> find(main.getWindow().getDecorView(), "广西快三") != null);
        View tile = find(main.getWindow().getDecorView(), "广西快三");
        // The label found by its text sits somewhere inside a grid cell. Climbing parents until
        // the parent is an AdapterView leaves tile as the cell itself, which performItemClick
        // needs together with its child index.
        while (!(tile.getParent() instanceof AdapterView)) {
            tile = (View) tile.getParent();
        }
        AdapterView<?> grid = (AdapterView<?>) tile.getParent();
        // The child index is passed as the position; it equals the adapter position only while the
        // grid shows from its first item, as on a freshly opened home screen.
        grid.performItemClick(tile, grid.indexOfChild(tile), 0);
        // The tile's start is read from the application rather than from main, which is where this
        // lobby's intent is recorded.
        Activity lobby = openStarted(null);
        assertTrue(lobby instanceof GxksActivity);
        waitUntil(() -> loaded(lobby));

        assertEquals("广西快三", text(lobby, R.id.tvBarTitle));
        String last = text(lobby, R.id.tvWeekNum);
        assertTrue(text(lobby, R.id.tvSum).startsWith("和值"));
        assertTrue(text(lobby, R.id.tvCountDown).startsWith("距下期开奖结束"));
        String today = text(lobby, R.id.tvDate);
        String first = row(lobby, 0, R.id.tvWeekNum);
        // The list's first row is a round later than the last drawn one. Its number begins with
        // the shown date without dashes: a date of 2018-01-06 gives the prefix 20180106.
        assertTrue(first.compareTo(last) > 0);
        assertTrue(first.startsWith(today.replace("-", "")));
        // Only a number ending in 144 is exempt from the 今日 open-time label.
        if (!first.endsWith("144")) {
            // The day's last round is drawn at midnight, on the next day.
            assertTrue(row(lobby, 0, R.id.tvOpenTime).startsWith("今日"));
        }
    }

    @Test
    public void theOtherGamesShowTheirDrawAndTheDayButtonsStayInTheirThreeDays() throws Exception {
        Activity cqssc = openLobby("cqssc");
        assertEquals("重庆时时彩", text(cqssc, R.id.tvBarTitle));
        assertTrue(text(cqssc, R.id.tvNumber5).matches("\\d"));

        Activity gdklsf = openLobby("gdklsf");
        assertEquals("广东快乐十分", text(gdklsf, R.id.tvBarTitle));
        assertTrue(text(gdklsf, R.id.tvNumber8).matches("\\d\\d"));

        LocalDate today = LocalDate.parse(text(gdklsf, R.id.tvDate));
        click(gdklsf.findViewById(R.id.tvPrevious));
        // The condition holds at once; the assertion below then checks that tvPrevious left
        // today's date in place, so no earlier day is offered.
        waitUntil(() -> true);
        assertEquals(today.toString(), text(gdklsf, R.id.tvDate));

        LocalDate tomorrow = today.plusDays(1);
        click(gdklsf.findViewById(R.id.tvNext));
        // Waiting for both the new date and a loaded list keeps the row read below from coming
        // from today's list.
        waitUntil(() -> text(gdklsf, R.id.tvDate).equals(tomorrow.toString()) && loaded(gdklsf));
        // Tomorrow's first round is its date in BASIC_ISO_DATE form plus "001": 2018-01-07 gives
        // 20180107001, drawn at 00:10 that day.
        assertEquals(tomorrow.format(DateTimeFormatter.BASIC_ISO_DATE) + "001", row(gdklsf, 0, R.id.tvWeekNum));
        assertEquals(tomorrow + "T00:10:00开奖", row(gdklsf, 0, R.id.tvOpenTime));

        click(gdklsf.findViewById(R.id.tvNext));
        waitUntil(() -> text(gdklsf, R.id.tvDate).equals(today.plusDays(2).toString()));
        click(gdklsf.findViewById(R.id.tvNext));
        waitUntil(() -> true);
        // After two next taps a third leaves the date at two days after today, the last of the
        // three days shown.
        assertEquals(today.plusDays(2).toString(), text(gdklsf, R.id.tvDate));

        click(gdklsf.findViewById(R.id.ivToday));
        waitUntil(() -> text(gdklsf, R.id.tvDate).equals(today.toString()));
        // ivToday brings the list back to today's rounds from a later day.
        assertTrue(row(gdklsf, 0, R.id.tvWeekNum).startsWith(today.format(DateTimeFormatter.BASIC_ISO_DATE)));
    }
}
