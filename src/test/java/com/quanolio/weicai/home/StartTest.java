/*
 * Checks app start without signing in. The splash must start MainActivity and finish. A first
 * launch shows the welcome fragment, and a later launch shows the splash fragment. Closing the
 * guess switch hides the home tab. Tests also switch between the four tabs and exit with two back
 * presses. Tabs are fragments held by the main screen's fragment manager, and the helper shown
 * tells the visible one apart from hidden ones.
 */
package com.quanolio.weicai.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.quanolio.weicai.AppTestCase;
import com.quanolio.weicai.R;
import com.quanolio.weicai.buy.ShopFragment;
import com.quanolio.weicai.my.MyFragment;
import com.quanolio.weicai.util.SpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S1: the launcher splash runs into the four-tab main screen. */
public class StartTest extends AppTestCase {

    private MainActivity splashIntoMain() throws Exception {
        SplashActivity splash = open(SplashActivity.class, null);
        // peek leaves the intent in place, so the following getNextStartedActivity still returns
        // it.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return open(MainActivity.class, next);
    }

    /**
     * Hidden tab fragments stay in the manager, so only one that is both of the type and visible
     * counts; null means none is shown.
     */
    private static Fragment shown(MainActivity main, Class<?> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void theSplashRunsIntoTheMainScreenAndItsTabsOpen() throws Exception {
        MainActivity main = splashIntoMain();
        // With no launch flag saved, the main screen carries the welcome fragment.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("welcome"));
        // The saved OPEN_GUESS flag turns true once the switch check has answered, and the home
        // tab's state is read only after that.
        waitUntil(() -> SpUtils.getInfo("OPEN_GUESS", false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlHome).getVisibility());
        assertNotNull(shown(main, HomeFragment.class));

        main.findViewById(R.id.rlGame).performClick();
        waitUntil(() -> shown(main, GameFragment.class) != null);
        // performClick is called directly here, so this sleep stands in for the gap tap leaves;
        // without it the app's 200 ms guard would drop the next click.
        Thread.sleep(250);
        main.findViewById(R.id.rlShop).performClick();
        waitUntil(() -> shown(main, ShopFragment.class) != null);
        // Only one tab is visible at a time: showing the shop hides the game tab.
        assertNull(shown(main, GameFragment.class));
        Thread.sleep(250);
        main.findViewById(R.id.rlMy).performClick();
        waitUntil(() -> shown(main, MyFragment.class) != null);
    }

    @Test
    public void laterLaunchesShowTheSplashAndAClosedGuessSwitchHidesTheHomeTab() throws Exception {
        SpUtils.putInfo("IS_FIRST_LAUNCH", false);
        // The switch route answers false; the home tab then goes GONE and the game tab is shown
        // first.
        server.route("FunctionSwitch/GuessIsClose", call -> false);
        MainActivity main = open(MainActivity.class, null);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("splash"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("welcome"));
        waitUntil(() -> main.findViewById(R.id.rlHome).getVisibility() == View.GONE);
        assertNotNull(shown(main, GameFragment.class));
    }

    @Test
    public void backTwiceExits() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        // The first back press only shows the press-again toast; the second, right after it,
        // finishes the screen.
        main.onBackPressed();
        assertEquals("再次按返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
