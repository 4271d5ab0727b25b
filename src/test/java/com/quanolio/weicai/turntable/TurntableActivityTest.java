package com.quanolio.weicai.turntable;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.common.ActionRouter;
import com.quanolio.weicai.common.DataRepository;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.home.MainActivity;
import com.quanolio.weicai.model.ActionBean;
import com.quanolio.weicai.model.RespAccount;
import com.quanolio.weicai.widget.CircleTurntableView2;
import com.quanolio.weicai.widget.RollingTextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TurntableActivityTest extends TurntableTestCase {

    /** The phone the wheels run on: the app may use the network and storage, and has room on it. */
    @Before
    public void preparePhone() throws Exception {
        AndroidHttpHeaders.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 100000, 100000, 100000);
    }

    /** Signs in as a finished login leaves the app: with the token and the account it loaded. */
    private void signInWithAccount() {
        signIn();
        RespAccount account = new RespAccount();
        account.Data = server.users.get(0).account;
        UserSession.saveAccount(account);
    }

    @Test
    public void spinsTheWheelsOpenedFromTheGamesTab() throws Exception {
        signInWithAccount();
        MainActivity main = openLoaded(MainActivity.class, new Intent());
        main.findViewById(R.id.rlGame).performClick();
        waitUntil(() -> true);
        ((RecyclerView) main.findViewById(R.id.recycler)).getChildAt(0).performClick();
        TurntableActivity screen = openLoaded(TurntableActivity.class, shadowOf(main).getNextStartedActivity());
        waitForSkin(screen, 1);

        assertEquals("20,000", text(screen, R.id.tvCaidou));
        assertEquals("500", text(screen, R.id.tvCoupon));
        RollingTextView notices = screen.findViewById(R.id.tvMsg);
        waitUntil(notices::isShown);
        // The latest wins roll by (Robolectric's switcher keeps the line on either of its two views).
        String lines = ((TextView) notices.getChildAt(0)).getText() + "|" + ((TextView) notices.getChildAt(1)).getText();
        assertTrue(lines, lines.contains("恭喜用户"));
        // The panels wear the unpacked skin: the bean icon is the skin's 24-pixel picture.
        assertEquals(24, ((ImageView) screen.findViewById(R.id.ivCaidou)).getDrawable().getIntrinsicWidth());
        ViewGroup tabs = screen.findViewById(R.id.llTab);
        assertEquals("免费转盘", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("百豆转盘", ((TextView) tabs.getChildAt(1)).getText().toString());

        // The free wheel's first turn is no win: the wheel stops and can be tapped again.
        spin(screen);
        assertEquals("很遗憾，未中奖", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // The hundred-bean wheel, in its own skin, wins twice; each win plays its whole hit animation.
        tabs.getChildAt(1).performClick();
        waitForSkin(screen, 2);
        assertTrue(spin(screen) >= 60);
        assertWinDialog("恭喜您抽中50猜豆");
        waitUntil(() -> "19,950".equals(text(screen, R.id.tvCaidou)));
        assertTrue(spin(screen) >= 60);
        assertWinDialog("恭喜您抽中200猜豆");
        waitUntil(() -> "20,050".equals(text(screen, R.id.tvCaidou)));
        assertEquals(20050, server.users.get(0).account.BounsMoney);

        screen.findViewById(R.id.ivRight).performClick();
        assertEquals(TurntableRecordActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTurnTheUserCannotPayForOrHasNoTurnsLeftForIsRefused() throws Exception {
        signInWithAccount();
        for (int i = 0; i < 50; i++) {
            turn(2);
        }
        server.users.get(0).account.BounsMoney = 50;
        signInWithAccount();
        // Opened as a server action (a banner or a notice) opens it.
        ActionBean action = new ActionBean();
        action.ActionType = "activity";
        action.ActionValue = "turntable";
        ActionRouter.route(action);
        TurntableActivity screen = openLoaded(TurntableActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitForSkin(screen, 1);
        ((ViewGroup) screen.findViewById(R.id.llTab)).getChildAt(1).performClick();
        waitForSkin(screen, 2);

        // 50 beans don't pay for a 100-bean turn: the app says so and the wheel doesn't start.
        tap(wheel(screen));
        assertEquals("猜豆余额不足", ShadowToast.getTextOfLatestToast());
        assertFalse(wheel(screen).isSpinning());
        assertTrue(wheel(screen).isClickEnabled());

        // Beans bought, but the day's 50 turns are used: the server refuses, the wheel comes to rest.
        server.users.get(0).account.BounsMoney = 20000;
        DataRepository.refreshAccountSummary();
        waitUntil(() -> "20,000".equals(text(screen, R.id.tvCaidou)));
        spin(screen);
        assertEquals("今日次数已用完", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(20000, server.users.get(0).account.BounsMoney);
    }

    /** Waits until the wheel's skin is downloaded, unpacked and on the screen: the bean icon is the skin's picture. */
    private void waitForSkin(TurntableActivity screen, int wheel) throws Exception {
        String unpacked = "/" + wheel + "_skin_" + wheel + "/bonus_img.png";
        waitUntil(() -> {
            BitmapDrawable icon = (BitmapDrawable) ((ImageView) screen.findViewById(R.id.ivCaidou)).getDrawable();
            return icon != null && shadowOf(icon.getBitmap()).getCreatedFromPath().endsWith(unpacked);
        });
    }

    private static CircleTurntableView2 wheel(TurntableActivity screen) {
        return (CircleTurntableView2) ((ViewGroup) screen.findViewById(R.id.container)).getChildAt(0);
    }

    /**
     * Taps the wheel's start button and shows frames, as the screen would, until the turn is over:
     * a win dialog is up, or the wheel can be tapped again. Returns the frames shown after the
     * wheel came to rest.
     */
    private int spin(TurntableActivity screen) throws Exception {
        CircleTurntableView2 wheel = wheel(screen);
        Dialog before = ShadowDialog.getLatestDialog();
        tap(wheel);
        Canvas canvas = new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888));
        int still = 0;
        for (int frame = 0; frame < 2000; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            wheel.draw(canvas);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != before && dialog instanceof AlertDialog || wheel.isClickEnabled()) {
                return still;
            }
            still += wheel.isSpinning() ? 0 : 1;
            Thread.sleep(1);
        }
        throw new AssertionError("the wheel never stopped");
    }

    private static void tap(CircleTurntableView2 wheel) {
        long now = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void assertWinDialog(String statement) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("恭喜中奖", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(statement, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String text(TurntableActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
