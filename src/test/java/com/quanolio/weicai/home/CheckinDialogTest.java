/*
 * Checks the daily check-in prompt that follows the splash on a later launch. It covers the day
 * list, today's reward, the success dialog that closes itself, and that a claimed day is not
 * offered again. shown finds a fragment whose view exists, and gain reads the latest dialog's
 * tvGain. launchAndSkipSplash clears the first-launch flag, opens main and skips the splash if it
 * is still up. One test reroutes Account/GetCheckinList so that three days are already claimed.
 */
package com.quanolio.weicai.home;

import android.support.v4.app.Fragment;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.model.RespCheckinHistory;
import com.quanolio.weicai.util.SpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckinDialogTest extends HomeTestCase {

    /**
     * A fragment counts as shown only once it has a view; the first match of the type is returned,
     * or null if there is none.
     */
    private static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The success dialog's words; it closes itself two seconds later. */
    private static String gain() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null until a dialog holding tvGain has been shown, so it also works as a wait condition.
        TextView gain = dialog == null ? null : (TextView) dialog.findViewById(R.id.tvGain);
        return gain == null ? null : gain.getText().toString();
    }

    /** A later launch: the splash, skipped, is followed by the check-in prompt. */
    private MainActivity launchAndSkipSplash() throws Exception {
        // The check-in prompt follows the splash only on a later launch, so the first-launch flag
        // is cleared first.
        SpUtils.putInfo("IS_FIRST_LAUNCH", false);
        MainActivity main = openMain();
        SplashDialog splash = shown(main, SplashDialog.class);
        if (splash != null) { // else its five seconds are already over
            click(splash.getView().findViewById(R.id.tvTime));
        }
        // The splash's fragment tag disappearing marks its end, whether it was skipped or timed
        // out.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("splash") == null);
        return main;
    }

    @Test
    public void dailyCheckInPaysTodaysBeans() throws Exception {
        StubServer.User user = signInWithAccount();
        MainActivity main = launchAndSkipSplash();
        waitUntil(() -> shown(main, CheckinDialog.class) != null);
        View dialog = shown(main, CheckinDialog.class).getView();
        // The message argument prints the dialog's texts if the assertion fails.
        assertTrue(texts(dialog), texts(dialog).contains("|已连续签到0天|待领取|10猜豆|"));
        assertTrue(texts(dialog), texts(dialog).contains("|今天可领取10猜豆|领取奖励|"));

        // Frames wait for the clock, so the success dialog's spin doesn't use up its two seconds.
        ShadowChoreographer.setPaused(true);
        click(dialog.findViewById(R.id.btnCheckin));
        waitUntil(() -> gain() != null);
        assertEquals("恭喜获得10猜豆", gain());
        // The 10 beans claimed bring the account from 20,000 to 20,010.
        assertEquals(20010, user.account.BounsMoney);

        // Left for another app within the two seconds, the success dialog still closes itself.
        this.main.pause().saveInstanceState(new Bundle()).stop();
        // Two seconds of main-looper time make the success dialog's self-close come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> shown(main, CheckinSuccessDialog.class) == null);
    }

    @Test
    public void todaysRewardIsTheFirstUnclaimedDayAndIsOfferedOnce() throws Exception {
        signInWithAccount();
        server.route("Account/GetCheckinList", call -> {
            // three days in a row already claimed
            RespCheckinHistory.Data data = (RespCheckinHistory.Data) call.previous.handle(call);
            data.TotalCount = 3;
            for (int i = 0; i < 3; i++) {
                data.CheckInDays.get(i).State = 1;
            }
            return data;
        });
        MainActivity main = launchAndSkipSplash();
        waitUntil(() -> shown(main, CheckinDialog.class) != null);
        View dialog = shown(main, CheckinDialog.class).getView();
        // Days one to three read 已领取, so day four's 20 beans is the first unclaimed day and
        // becomes today's reward.
        assertTrue(texts(dialog), texts(dialog).contains("|已连续签到3天|已领取|10猜豆|已领取|10猜豆|已领取|20猜豆|待领取|20猜豆|待领取|30猜豆|"));
        assertTrue(texts(dialog), texts(dialog).contains("|今天可领取20猜豆|"));

        click(dialog.findViewById(R.id.btnCheckin));
        waitUntil(() -> gain() != null);
        // The screens are closed and the app launched again, to check that the claimed day is not
        // offered a second time.
        closeScreens();
        MainActivity again = launchAndSkipSplash();
        // Waiting for the home's 热门竞猜 section lets the prompt appear, if it were going to, before
        // asserting that it did not.
        waitUntil(() -> texts(root(again)).contains("|热门竞猜|"));
        assertNull(shown(again, CheckinDialog.class));
    }
}
