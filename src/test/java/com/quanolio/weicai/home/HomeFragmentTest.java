package com.quanolio.weicai.home;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.quanolio.weicai.R;
import com.quanolio.weicai.guess.football.FootballActivity;
import com.quanolio.weicai.turntable.TurntableActivity;
import com.quanolio.weicai.widget.RollingView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HomeFragmentTest extends HomeTestCase {

    /** The first image under the view that reacts to a tap: the banner's page. */
    private static View tappableImage(View view) {
        if (view instanceof ImageView && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tappableImage(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void homeTabShowsServerPanelsNoticesAndMyGames() throws Exception {
        signInWithAccount();
        MainActivity home = openMain();
        waitUntil(() -> texts(root(home)).contains("|我的竞猜|编辑|广西快三|英超|"));
        String shown = texts(root(home));
        assertTrue(shown, shown.contains("|公告|欢迎来到微彩，每日签到领猜豆|"));
        assertTrue(shown, shown.contains("|热门竞猜|广西快三|重庆时时彩|广东快乐十分|幸运转盘|房间频道|"));
        assertTrue(shown, shown.contains("|球赛竞猜|中超|英超|欧冠杯|NBA|CBA|"));

        tapTile(root(home), "中超");
        Intent football = started(home);
        assertEquals(FootballActivity.class.getName(), football.getComponent().getClassName());
        assertEquals("zc", football.getStringExtra("code"));

        waitUntil(() -> tappableImage(first(root(home), ConvenientBanner.class)) != null);
        tappableImage(first(root(home), ConvenientBanner.class)).performClick();
        assertEquals(TurntableActivity.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void aNoticeWithoutAnActionOpensNothingWhereOneWithAnActionWasShown() throws Exception {
        MainActivity home = openMain();
        waitUntil(() -> texts(root(home)).contains("|欢迎来到微彩，每日签到领猜豆|"));
        RollingView bar = first(root(home), RollingView.class);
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
        assertTrue(texts(root(ShadowDialog.getLatestDialog())).contains("未登录，是否去登录"));
        confirm();
        assertEquals("com.quanolio.weicai.login.LoginActivity", started(home).getComponent().getClassName());
    }
}
