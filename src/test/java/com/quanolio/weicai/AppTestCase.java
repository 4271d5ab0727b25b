package com.quanolio.weicai;

import android.os.Looper;

import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.util.DensityUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts a fresh server stand-in for each test and points the app at it; the user starts signed out. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        System.setProperty("weicai.server", server.url);
        UserSession.setToken("");
        UserSession.setRoomId(0);
        UserSession.setRoomOwner(false);
        // DensityUtil keeps the metrics of the first app it saw, which may be an earlier test's.
        DensityUtil.init(App.getContext());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("weicai.server");
    }

    /** Signs the seed user in, as a finished login leaves the app. */
    protected StubServer.User signIn() {
        StubServer.User user = server.users.get(0);
        UserSession.setToken(server.newToken(user));
        return user;
    }

    /** Runs the main looper until the condition holds: answers arrive on OkHttp's threads. */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the server's answer");
            }
            Thread.sleep(10);
        }
    }
}
