/*
 * Opens the message types from the my tab and enters the system messages, checking that only those
 * are listed. It then triggers a pull-to-refresh by hand and waits for it to finish with the list
 * intact.
 */
package com.quanolio.weicai.my;

import android.support.v4.widget.SwipeRefreshLayout;

import com.quanolio.weicai.R;
import com.quanolio.weicai.home.MainActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MessageTest extends AccountTestCase {

    @Test
    public void theMessagesOfATypeAreListed() throws Exception {
        signIn();
        MainActivity main = openMyTab();
        MessageActivity2 types = open(main, main.findViewById(R.id.llMessage), MessageActivity2.class);
        waitUntil(() -> shows(types, "系统消息"));
        assertTrue(shows(types, "竞猜消息") && shows(types, "个人消息"));

        clickRow(types, "系统消息");
        MsgGuessActivity messages = follow(types, MsgGuessActivity.class);
        waitUntil(() -> shows(messages, "系统维护通知"));
        assertTrue(shows(messages, "欢迎来到微彩") && shows(messages, "本周日凌晨2:00-4:00进行系统维护。"));
        // A guess-settlement notice belongs to another type and must not appear here.
        assertFalse(shows(messages, "竞猜结算通知"));

        // Pulled down, the list reloads and the spinner stops.
        SwipeRefreshLayout refresh = messages.findViewById(R.id.refreshLayout);
        // The spinner is set first so the wait below sees it stop. The listener is read from the
        // layout's private mListener field and called directly.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        waitUntil(() -> !refresh.isRefreshing());
        assertTrue(shows(messages, "系统维护通知"));
    }
}
