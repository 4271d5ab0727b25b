/*
 * Checks the home tab built from the server's layout. It covers the panels and notices, and the
 * 我的竞猜 panel that appears for a signed-in user. It also checks that tiles and the banner start
 * screens, that a notice without an action starts nothing, and that the spinner stops after a
 * failed layout call. Texts come from root through texts, joined with "|", so each contains check
 * also fixes the order of the items.
 */
package com.quanolio.weicai.home;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.quanolio.weicai.R;
import com.quanolio.weicai.guess.football.FootballActivity;
import com.quanolio.weicai.turntable.TurntableActivity;
import com.quanolio.weicai.widget.RollingView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HomeFragmentTest extends HomeTestCase {

    @Test
    public void homeTabShowsServerPanelsNoticesAndMyGames() throws Exception {
        // Signing in shows 我的竞猜 with its 编辑 button.
        signInWithAccount();
        MainActivity home = openMain();
        waitUntil(() -> texts(root(home)).contains("|我的竞猜|编辑|广西快三|英超|"));
        String shown = texts(root(home));
        assertTrue(shown, shown.contains("|公告|欢迎来到微彩，每日签到领猜豆|"));
        assertTrue(shown, shown.contains("|热门竞猜|广西快三|重庆时时彩|广东快乐十分|幸运转盘|房间频道|"));
        assertTrue(shown, shown.contains("|球赛竞猜|中超|英超|欧冠杯|NBA|CBA|"));

        // The 中超 tile starts FootballActivity with code zc.
        tapTile(root(home), "中超");
        Intent football = started(home);
        assertEquals(FootballActivity.class.getName(), football.getComponent().getClassName());
        assertEquals("zc", football.getStringExtra("code"));

        View banner = first(root(home), v -> v instanceof ConvenientBanner);
        // The banner's images get click listeners only once they are set up, so the test waits for
        // one.
        waitUntil(() -> first(banner, v -> v instanceof ImageView && v.hasOnClickListeners()) != null);
        first(banner, v -> v instanceof ImageView && v.hasOnClickListeners()).performClick();
        assertEquals(TurntableActivity.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void aNoticeWithoutAnActionOpensNothingWhereOneWithAnActionWasShown() throws Exception {
        MainActivity home = openMain();
        waitUntil(() -> texts(root(home)).contains("|欢迎来到微彩，每日签到领猜豆|"));
        RollingView bar = (RollingView) first(root(home), v -> v instanceof RollingView);
        // Index 1 is a notice with an action. Tapping index 0 right after it checks that the click
        // follows the notice now shown, which has no action.
        bar.setCurIndex(1);
        click(bar.getCurrentView());
        assertEquals(TurntableActivity.class.getName(), started(home).getComponent().getClassName());
        bar.setCurIndex(0);
        click(bar.getCurrentView());
        assertNull(started(home));
    }

    @Test
    public void signedOutHomeHidesMyGamesAndOffersLogin() throws Exception {
        MainActivity home = openMain();
        waitUntil(() -> texts(root(home)).contains("|热门竞猜|"));
        assertFalse(texts(root(home)).contains("|编辑|"));

        HomeFragment fragment = (HomeFragment) home.getSupportFragmentManager().findFragmentByTag("home");
        click(fragment.getView().findViewById(R.id.tvEdit)); // the hidden panel's edit, as after a logout
        // Tapping 编辑 while signed out asks whether to log in; confirming starts the login screen.
        assertTrue(texts(root(ShadowDialog.getLatestDialog())).contains("未登录，是否去登录"));
        confirm();
        assertEquals("com.quanolio.weicai.login.LoginActivity", started(home).getComponent().getClassName());
    }

    @Test
    public void aFailedLayoutStopsTheSpinner() throws Exception {
        server.route("Layout/GetViewLayout", call -> {
            // Every layout call fails with a server error message.
            throw new StubServer.Failed("系统繁忙");
        });
        MainActivity home = openMain();
        HomeFragment fragment = (HomeFragment) home.getSupportFragmentManager().findFragmentByTag("home");
        SwipeRefreshLayout spinner = fragment.getView().findViewById(R.id.refreshLayout);
        // Refreshing must end even though the layout load failed.
        waitUntil(() -> !spinner.isRefreshing());
    }
}
