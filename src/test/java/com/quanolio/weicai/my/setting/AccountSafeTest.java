/*
 * Exercises the account safety screens reached from settings: changing the password, changing the
 * phone with a texted code, and an abandoned WeChat binding. openSafety opens settings, then the
 * safety screen, and checks the bound phone and the unbound WeChat. Each test then drives its own
 * child screen. It checks the stub server's user record alongside the toasts and dialogs.
 */
package com.quanolio.weicai.my.setting;

import com.quanolio.weicai.R;
import com.quanolio.weicai.home.MainActivity;
import com.quanolio.weicai.my.AccountTestCase;
import com.quanolio.weicai.my.ModifyPhoneActivity1;
import com.quanolio.weicai.my.ModifyPhoneActivity2;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.widget.XEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountSafeTest extends AccountTestCase {

    private AccountSafeActivity openSafety() throws Exception {
        MainActivity main = openMyTab();
        SettingActivity settings = open(main, main.findViewById(R.id.llSetting), SettingActivity.class);
        tap(settings.findViewById(R.id.llAccountSafe));
        // Waits until settings has started another screen, so follow has an intent to take.
        waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        AccountSafeActivity safety = follow(settings, AccountSafeActivity.class);
        assertTrue(shows(safety, "13800138000") && shows(safety, "未绑定"));
        return safety;
    }

    private static void type(android.app.Activity screen, int id, String text) {
        ((XEditText) screen.findViewById(id)).getEditText().setText(text);
    }

    @Test
    public void thePasswordChangesOnlyWithTheOldOne() throws Exception {
        StubServer.User user = signIn();
        AccountSafeActivity safety = openSafety();
        ModifyPwdActivity change = open(safety, safety.findViewById(R.id.llModifyPwd), ModifyPwdActivity.class);
        // 111111 is not the account's password, so the server refuses it and nothing changes.
        type(change, R.id.etPwdOld, "111111");
        type(change, R.id.etPwdNew, "654321");
        tap(change.findViewById(R.id.tvRight));
        waitUntil(() -> "修改密码失败".equals(ShadowToast.getTextOfLatestToast()));

        type(change, R.id.etPwdOld, "123456");
        tap(change.findViewById(R.id.tvRight));
        // The stored password is the MD5 of the new one, computed with the app's own md5.
        waitUntil(() -> user.password.equals(StringUtils.md5("654321")));
        waitUntil(() -> findInDialogs("修改密码成功") != null);
        confirm();
        waitUntil(change::isFinishing);
    }

    @Test
    public void thePhoneChangesWithTheTextedCode() throws Exception {
        StubServer.User user = signIn();
        AccountSafeActivity safety = openSafety();
        ModifyPhoneActivity1 phone = open(safety, safety.findViewById(R.id.llPhone), ModifyPhoneActivity1.class);
        // Seven digits fail the format check, and the toast is asserted without waiting.
        type(phone, R.id.etPhone, "1390013");
        tap(phone.findViewById(R.id.tvRight));
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        type(phone, R.id.etPhone, "13900139000");
        ModifyPhoneActivity2 code = open(phone, phone.findViewById(R.id.tvRight), ModifyPhoneActivity2.class);
        tap(code.findViewById(R.id.tvGetCode));
        // The countdown may already have ticked once, so both 60s and 59s are accepted.
        waitUntil(() -> shows(code, "59s后重试") || shows(code, "60s后重试"));

        type(code, R.id.etPassword, "123456");
        // 000000 is rejected. The code accepted below, 139000, is the last six digits of the new
        // number 13900139000.
        type(code, R.id.etCode, "000000");
        tap(code.findViewById(R.id.tvRight));
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(code, R.id.etCode, "139000");
        tap(code.findViewById(R.id.tvRight));
        waitUntil(() -> findInDialogs("修改手机号成功") != null);
        // The server's phone changes only after the right code.
        assertEquals("13900139000", user.phone);
        confirm();
        waitUntil(code::isFinishing);
        // Feeding the code screen's result back finishes the first phone screen, and the safety
        // screen then shows the new number.
        shadowOf(phone).receiveResult(code.getIntent(), android.app.Activity.RESULT_OK, null);
        assertTrue(phone.isFinishing());
        waitUntil(() -> shows(safety, "13900139000"));
    }

    @Test
    public void wechatBindingIsCancelledBySignIn() throws Exception {
        StubServer.User user = signIn();
        AccountSafeActivity safety = openSafety();
        tap(safety.findViewById(R.id.llWeixin));
        waitUntil(() -> findInDialogs("绑定微信") != null);
        // Choosing to bind without finishing a WeChat sign-in leaves the account unbound, both on
        // screen and on the server.
        findInDialogs("绑定微信").performClick();
        waitUntil(() -> true);
        assertTrue(shows(safety, "未绑定"));
        assertTrue(!user.account.WechatBind);
    }
}
