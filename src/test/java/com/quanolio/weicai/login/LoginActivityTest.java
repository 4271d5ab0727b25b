/*
 * Signs in and registers through LoginActivity and RegisterActivity2, reached from the home tab's
 * guess entry by a signed-out user, and checks what the session holds afterwards. A third test
 * shows that an expired token sends a screen to login, and that backing out of login unsigned
 * finishes that screen as well. Fields are XEditText wrappers, so text goes into their inner
 * EditText.
 */
package com.quanolio.weicai.login;

import android.app.Activity;

import com.quanolio.weicai.R;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.home.HomeTestCase;
import com.quanolio.weicai.home.MainActivity;
import com.quanolio.weicai.home.RoomListActivity;
import com.quanolio.weicai.util.SpUtils;
import com.quanolio.weicai.widget.XEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends HomeTestCase {

    /** The login screen as the home tab's "我的竞猜" opens it for a signed-out user. */
    private LoginActivity openLoginFromHome() throws Exception {
        MainActivity home = openMain();
        // With no session, the guess entry starts the login screen rather than the guess page.
        click(home.findViewById(R.id.tvMyGuess));
        return (LoginActivity) follow(home);
    }

    private static void type(Activity activity, int id, String text) {
        ((XEditText) activity.findViewById(id)).getEditText().setText(text);
    }

    @Test
    public void signInWithPhoneAndPassword() throws Exception {
        LoginActivity login = openLoginFromHome();
        type(login, R.id.etPhone, "13800138000");
        type(login, R.id.etPassword, "654321");
        click(login.findViewById(R.id.tvLogin));
        // A wrong password raises the error toast and leaves the user signed out.
        waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserSession.isLoggedIn());

        type(login, R.id.etPassword, "123456");
        click(login.findViewById(R.id.tvLogin));
        // A good sign-in finishes the login screen. The session then holds the first seed user's
        // token and name, and the name-modified flag is saved.
        waitUntil(login::isFinishing);
        assertEquals(server.users.get(0).token, UserSession.getToken());
        assertEquals("小彩", UserSession.getAccountName());
        assertTrue(SpUtils.getInfo("UserNameIsModify", false));
    }

    @Test
    public void registerANewPhone() throws Exception {
        LoginActivity login = openLoginFromHome();
        type(login, R.id.etPhone, "13912345678");
        click(login.findViewById(R.id.tvRegister));
        // The register screen is started asynchronously, so follow runs only once something has
        // been started.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        RegisterActivity2 register = (RegisterActivity2) follow(login);

        click(register.findViewById(R.id.tvGetCode));
        // Asking for a code saves op_code in preferences once the server has answered.
        waitUntil(() -> !SpUtils.getInfo("op_code", "").isEmpty());
        type(register, R.id.etCode, "000000");
        type(register, R.id.etPassword, "abc123");
        click(register.findViewById(R.id.tvRight));
        // A wrong code keeps the user on the register screen with an error toast.
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(register, R.id.etCode, "345678"); // the stand-in's SMS code: the phone's last six digits
        click(register.findViewById(R.id.tvRight));
        confirm(); // "注册成功"
        waitUntil(register::isFinishing);
        StubServer.User user = server.userByPhone("13912345678");
        assertEquals(user.token, UserSession.getToken());
        // A new phone gets a default name built from its last four digits, so 13912345678 becomes
        // the one ending in 5678.
        assertEquals("彩友5678", user.account.AccountName);
    }

    @Test
    public void leavingLoginUnsignedClosesTheScreenThatSentThere() throws Exception {
        UserSession.setToken("expired");
        RoomListActivity rooms = open(RoomListActivity.class, null);
        // The expired token is refused, which clears the session and starts the login screen from
        // the room list.
        waitUntil(() -> !UserSession.isLoggedIn()); // "unlogin" opens the login screen
        LoginActivity login = (LoginActivity) follow(rooms);
        click(login.findViewById(R.id._ivBack));
        // Backing out unsigned and destroying login must finish the room list that sent the user
        // there.
        close(login);
        assertTrue(rooms.isFinishing());
    }
}
