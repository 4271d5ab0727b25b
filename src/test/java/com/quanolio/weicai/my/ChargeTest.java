/*
 * Drives the recharge flow from the my tab through the amount, confirm and wait screens. Both
 * tests call the charge helper after signing in. The helper checks each screen's text on the way
 * and returns the wait screen. The tests differ only in the account typed and the toast they wait
 * for.
 */
package com.quanolio.weicai.my;

import android.widget.EditText;
import android.widget.GridView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.home.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChargeTest extends AccountTestCase {

    /** From the my tab: picks the second amount and confirms; the pay screen then starts paying. */
    private ChargeWaitActivity charge(String account) throws Exception {
        MainActivity main = openMyTab();
        ChargeActivity charge = open(main, main.findViewById(R.id.tvCharge), ChargeActivity.class);
        // The amounts and the account number must have loaded before the disabled state of the
        // charge button is checked.
        waitUntil(() -> shows(charge, "50元") && shows(charge, "13800138000"));
        assertFalse(charge.findViewById(R.id.tvCharge).isEnabled());
        GridView amounts = charge.findViewById(R.id.gvChargeMoney);
        // Position 1 is the second amount, and the screen must then show 5500猜豆 for it.
        amounts.performItemClick(amounts.getChildAt(1), 1, 1);
        assertTrue(shows(charge, "5500猜豆"));
        // A null account keeps the number the screen filled in itself.
        if (account != null) {
            ((EditText) charge.findViewById(R.id.etAccount)).setText(account);
        }
        ChargeConfirmActivity confirm = open(charge, charge.findViewById(R.id.tvCharge), ChargeConfirmActivity.class);
        assertTrue(shows(confirm, "50元") && shows(confirm, "送500猜豆") && shows(confirm, "支付宝"));
        return open(confirm, confirm.findViewById(R.id.tvConfirm), ChargeWaitActivity.class);
    }

    @Test
    public void aRechargeGoesToThePayClientAndStaysUnpaid() throws Exception {
        signIn();
        ChargeWaitActivity wait = charge(null);
        // The cancel toast is awaited before back is tapped, so the order is left unpaid when the
        // screen closes.
        waitUntil(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast()));
        tap(wait.findViewById(R.id.tvBack));
        assertTrue(wait.isFinishing());
    }

    @Test
    public void aRechargeForAnUnknownAccountIsRefused() throws Exception {
        signIn();
        charge("13900000000");
        // The refusal comes only after confirming, so the toast is awaited rather than asserted at
        // once.
        waitUntil(() -> "充值账号不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
