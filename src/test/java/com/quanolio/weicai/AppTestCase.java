package com.quanolio.weicai;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.util.DensityUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts a fresh server stand-in for each test and points the app at it; the user starts signed out. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StubServer server;
    protected final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        System.setProperty("weicai.server", server.url);
        UserSession.setToken("");
        UserSession.setRoomId(0);
        UserSession.setRoomOwner(false);
        // DensityUtil keeps the metrics of the first app it saw, which may be an earlier test's.
        DensityUtil.init(App.getContext());
        // Location is allowed, so the main screen starts nothing to ask for it.
        shadowOf((Application) App.getContext()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopServer() {
        closeScreens();
        server.stop();
        System.clearProperty("weicai.server");
    }

    /** Destroys the screens opened so far: left open, they would hear the next test's events. */
    protected void closeScreens() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the screen itself
            }
        }
        opened.clear();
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

    /** Builds and shows a screen with the intent it was started with; it is destroyed after the test. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Appends the texts shown under the view, in order, each followed by the separator. */
    protected static void collect(View view, StringBuilder texts, String separator) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append(separator);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, separator);
            }
        }
    }

    /** The first view under this one, itself included and in order, that passes the test, or null. */
    protected static View first(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown TextView whose text is exactly this one, or null. */
    protected static TextView find(View view, String text) {
        return (TextView) first(view, v -> v.isShown() && v instanceof TextView
                && text.equals(((TextView) v).getText().toString()));
    }
}
