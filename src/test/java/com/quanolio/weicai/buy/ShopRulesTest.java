/*
 * Checks rules the shop screens apply across jobs. Signed out, the cart icon, the buy button and
 * the try-luck button start the login screen and open no dialog. The address editor rejects fields
 * one at a time and asks before dropping changes. A failed goods search shows an error view whose
 * retry loads the list. nextLogin looks for the login screen on the application's started-activity
 * queue, not on the screen that was tapped.
 */
package com.quanolio.weicai.buy;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.quanolio.weicai.App;
import com.quanolio.weicai.R;
import com.quanolio.weicai.home.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules the shop's jobs rest on: sign-in gates, the address checks, a failed list's retry. */
public class ShopRulesTest extends ShopTestCase {

    private static String nextLogin() {
        // Returns null when nothing was started, so a missing redirect fails the equality check
        // rather than throwing.
        Intent started = shadowOf((Application) App.getContext()).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void signedOutTheCartSpecsAndJoiningSendToLogin() throws Exception {
        String login = "com.quanolio.weicai.login.LoginActivity";
        MainActivity main = mainOnTab(R.id.rlShop);
        tap(main.findViewById(R.id.ivCart));
        assertEquals(login, nextLogin());

        // Goods id 1 is the earphones with 128 sold, and its page loads while signed out.
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, new Intent().putExtra("id", 1));
        waitUntil(() -> texts(detail).contains("已抢128件"));
        tap(detail.findViewById(R.id.tvBuy));
        assertEquals(login, nextLogin());
        // The redirect opens no spec dialog.
        assertNull(dialog(detail));

        TryLuckyActivity luck = open(TryLuckyActivity.class, new Intent());
        waitUntil(() -> texts(luck).contains("智能手表"));
        tap(row(luck, 0).findViewById(R.id.tvTryLuck));
        assertEquals(login, nextLogin());
        // Signed out, the try-luck button likewise only redirects.
        assertNull(dialog(luck));
    }

    @Test
    public void theAddressEditorChecksEachFieldInTurnAndAsksBeforeDroppingChanges() throws Exception {
        signIn();
        EditAddressActivity edit = open(EditAddressActivity.class, new Intent().putExtra("type", 1));
        EditText name = edit.findViewById(R.id.etName), phone = edit.findViewById(R.id.etPhone);
        View save = edit.findViewById(R.id.tvRight);
        // Each save checks one field and stops at the first failure. The order is an empty name, a
        // name under 2 characters, a bad phone number, then an empty address.
        tap(save);
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("王");
        tap(save);
        assertEquals("姓名不少于2位字符", ShadowToast.getTextOfLatestToast());
        name.setText("王五");
        phone.setText("139");
        tap(save);
        assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast());
        phone.setText("13900001111");
        tap(save);
        assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());

        // Back with unsaved input shows a confirm dialog instead of closing, and its positive
        // button closes the editor.
        edit.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(edit.isFinishing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(edit::isFinishing);
    }

    @Test
    public void aFailedSearchOffersARetry() throws Exception {
        // An array, so the route's lambda reads a flag that the test flips later.
        boolean[] down = {true};
        server.route("Mall/GetGoodsList", call -> {
            if (down[0]) {
                // While down, the route throws StubServer.Failed instead of giving the default
                // reply.
                throw new StubServer.Failed("系统繁忙");
            }
            return call.previous.handle(call);
        });
        GoodsListActivity list = open(GoodsListActivity.class, new Intent().putExtra("key", "杯"));
        View error = list.findViewById(R.id.vError);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        // Restores the default reply before the retry.
        down[0] = false;
        tap(list.findViewById(R.id.tvTryAgain));
        waitUntil(() -> texts(list).contains("保温杯"));
        // A successful retry hides the error view.
        assertEquals(View.GONE, error.getVisibility());
    }
}
