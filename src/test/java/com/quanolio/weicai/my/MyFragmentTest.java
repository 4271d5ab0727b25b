/*
 * Checks the my tab signed in and signed out. Signed in, it shows the user's name, level and
 * balances and opens its menu screens. Signed out, it shows the login prompt and sends menu taps
 * to the login screen.
 */
package com.quanolio.weicai.my;

import android.app.Application;
import android.content.Intent;

import com.quanolio.weicai.R;
import com.quanolio.weicai.home.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyFragmentTest extends AccountTestCase {

    @Test
    public void theMyTabShowsTheAccountAndOpensItsMenu() throws Exception {
        StubServer.User user = signIn();
        // Set before the tab opens; it must then show as 12,345.
        user.account.BounsMoney = 12345;
        MainActivity main = openMyTab();
        // texts(main) is the failure message, so a failed check reports what the screen showed.
        assertTrue(texts(main), shows(main, "小彩") && shows(main, "VIP1"));
        assertTrue(shows(main, "12,345") && shows(main, "500") && shows(main, "3"));

        open(main, main.findViewById(R.id.llShop), ShoppingRecordActivity.class);
        open(main, main.findViewById(R.id.tvCharge), ChargeActivity.class);
    }

    @Test
    public void signedOutTheMenuOpensTheLoginScreen() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        tap(main.findViewById(R.id.rlMy));
        waitUntil(() -> true);
        assertTrue(shows(main, "登录 / 注册"));
        assertEquals("0", ((android.widget.TextView) main.findViewById(R.id.tvCaidou)).getText().toString());

        tap(main.findViewById(R.id.llCaidou));
        // The login screen is started from the application, not from the main activity, as the
        // last assertion shows by finding nothing started there.
        Intent login = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.quanolio.weicai.login.LoginActivity", login.getComponent().getClassName());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
