/*
 * Checks that UserSession ties the room id to the sign-in token, and what logout clears and
 * announces. The test object itself subscribes to the event bus around logout and counts reload
 * events in reloads.
 */
package com.quanolio.weicai.common;

import com.quanolio.weicai.AppTestCase;
import com.quanolio.weicai.util.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UserSessionTest extends AppTestCase {

    /**
     * Starts at zero in every test, since JUnit creates a new instance for each test method.
     */
    private int reloads;

    @Subscribe
    public void onReload(EventModels.ReloadEvent event) {
        reloads++;
    }

    @Test
    public void theRoomCountsOnlyWhileSignedIn() {
        UserSession.setToken("t1");
        UserSession.setRoomId(42);
        assertTrue(UserSession.isLoggedIn());
        assertEquals(42, UserSession.getRoomId());
        // Setting the token also persists it under the USER_TOKEN key.
        assertEquals("t1", SpUtils.getInfo("USER_TOKEN", ""));

        UserSession.setToken(null);
        assertFalse(UserSession.isLoggedIn());
        // Once the token is cleared, the room id reads as 0 even though 42 was set.
        assertEquals(0, UserSession.getRoomId());
    }

    @Test
    public void logoutClearsTheSessionAndTellsTheScreens() {
        UserSession.setToken("t1");
        UserSession.setRoomId(42);
        SpUtils.putInfo("CHECKIN_DATE", "2026-12-18");
        // Registered only around logout, so only the events logout posts are counted.
        EventBus.getDefault().register(this);
        try {
            UserSession.logout();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertFalse(UserSession.isLoggedIn());
        assertFalse(UserSession.isRoomVisible());
        // Logout resets the stored check-in entry to an empty string rather than removing it,
        // since the "x" default is not returned.
        assertEquals("", SpUtils.getInfo("CHECKIN_DATE", "x"));
        assertEquals(1, reloads);
    }
}
