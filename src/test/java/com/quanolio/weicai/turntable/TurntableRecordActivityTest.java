/*
 * Tests the turn-record screen. Turns are first taken on the server with turn(), then the screen
 * is opened and its rows are read back as text. The first test checks that the all, won and
 * not-won tabs list the right turns, with the later turn first. The second checks that the list
 * loads 20 rows, then 5 more, then shows the no-more label. The helpers always read the list on
 * the ViewPager's current page, so a tab click changes what rows() and itemCount() see.
 */
package com.quanolio.weicai.turntable;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseRecyclerAdapter;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TurntableRecordActivityTest extends TurntableTestCase {

    @Test
    public void showsTheTurnsByAllNotWonAndWon() throws Exception {
        signIn();
        turn(1); // no win
        turn(2); // 50 beans
        // The record screen is opened from the wheel screen's right-hand button, so the test opens
        // the wheels and takes the intent they started.
        TurntableActivity wheels = openLoaded(TurntableActivity.class, new Intent());
        wheels.findViewById(R.id.ivRight).performClick();
        TurntableRecordActivity screen = openLoaded(TurntableRecordActivity.class, shadowOf(wheels).getNextStartedActivity());

        assertEquals("转盘记录", ((TextView) screen.findViewById(R.id.tvBarTitle)).getText().toString());
        // The rows arrive after the first answer, so the test waits for both before reading them.
        waitUntil(() -> rows(screen).size() == 2);
        assertEquals("百豆转盘 中奖 花费：100 中：50猜豆", rows(screen).get(0));
        assertEquals("免费转盘 未中奖 花费：0", rows(screen).get(1));

        click(screen.findViewById(R.id.tvWin));
        waitUntil(() -> rows(screen).size() == 1);
        assertEquals("百豆转盘 中奖 花费：100 中：50猜豆", rows(screen).get(0));

        click(screen.findViewById(R.id.tvUnWin));
        waitUntil(() -> rows(screen).size() == 1);
        assertEquals("免费转盘 未中奖 花费：0", rows(screen).get(0));
    }

    @Test
    public void moreTurnsLoadAtTheEndOfTheListUntilThereAreNoMore() throws Exception {
        signIn();
        // 25 turns make one full page of 20 and a second page of 5, after which the test expects
        // no more.
        for (int i = 0; i < 25; i++) {
            turn(2);
        }
        TurntableRecordActivity screen = openLoaded(TurntableRecordActivity.class, new Intent());
        RecyclerView list = currentList(screen);
        // Counts the adapter's data, not the RecyclerView's children, so rows not yet laid out
        // still count.
        waitUntil(() -> itemCount(list) == 20);

        scrollToEnd(list);
        waitUntil(() -> itemCount(list) == 25);
        // The second scroll asks for a further page. The count stays at 25 and the footer label
        // appears.
        scrollToEnd(list);
        waitUntil(() -> "没有更多了".equals(noMore(list)));
        assertEquals(25, itemCount(list));
    }

    /** A tap a moment after the last one: the screens take taps at least 200 ms apart (by the wall clock). */
    private static void click(View view) throws InterruptedException {
        Thread.sleep(250);
        view.performClick();
    }

    private static RecyclerView currentList(TurntableRecordActivity screen) {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        // Relies on getItem returning the fragment already shown, with its view built; a fresh
        // fragment would have a null view here.
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return page.getView().findViewById(R.id.recycler);
    }

    private static int itemCount(RecyclerView list) {
        return ((BaseRecyclerAdapter<?>) list.getAdapter()).getDataCount();
    }

    /** Flings the list to its end, as a user would, and lets it come to rest. */
    private static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // && binds before ||, so the loop steps at least twice and then goes on while the list is
        // scrolling, up to 200 steps. That is at most 200 × 16 ms = 3.2 s of looper time. The
        // first two steps let the scroll start even if the state still reads idle.
        for (int i = 0; i < 200 && list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static String noMore(RecyclerView list) {
        TextView label = list.findViewById(R.id.tvNoMore);
        // The footer may not be bound yet, in which case the label is absent and "" is returned.
        return label != null && label.isShown() ? label.getText().toString() : "";
    }

    /** The rows the current page shows, each as its texts in reading order. */
    private static List<String> rows(TurntableRecordActivity screen) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = currentList(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows without a type field, such as the footer, are skipped.
            if (row.findViewById(R.id.tvType) == null) {
                continue;
            }
            StringBuilder texts = new StringBuilder();
            for (int id : new int[]{R.id.tvType, R.id.tvWinStatus, R.id.tvCost, R.id.tvWinMoney}) {
                TextView text = row.findViewById(id);
                // GONE and INVISIBLE fields are left out, so a row with no win ends at its cost:
                // "免费转盘 未中奖 花费：0".
                if (text.getVisibility() == View.VISIBLE) {
                    texts.append(texts.length() == 0 ? "" : " ").append(text.getText());
                }
            }
            rows.add(texts.toString());
        }
        return rows;
    }
}
