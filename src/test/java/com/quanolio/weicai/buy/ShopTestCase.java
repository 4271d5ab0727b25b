package com.quanolio.weicai.buy;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.quanolio.weicai.AppTestCase;
import com.quanolio.weicai.R;
import com.quanolio.weicai.common.DataRepository;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.home.MainActivity;
import com.quanolio.weicai.model.RespAccount;
import com.quanolio.weicai.base.HttpRequest;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The shop's screens as a user reaches them: taps, the screens they open, what they show. */
public abstract class ShopTestCase extends AppTestCase {

    /** Signs in as a finished login leaves the app: the token and the account it saved. */
    protected StubServer.User signInWithAccount() throws Exception {
        StubServer.User user = signIn();
        RespAccount[] account = new RespAccount[1];
        DataRepository.getInstance().fetchAccountSummary(new HttpRequest.ResponseCallback<RespAccount>() {
            @Override
            public void onSuccess(RespAccount response, boolean isFromCache) {
                account[0] = response;
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        waitUntil(() -> account[0] != null);
        UserSession.saveAccount(account[0]);
        return user;
    }

    /** The main screen on one of its tabs, as a tap on the tab bar leaves it. */
    protected MainActivity mainOnTab(int tabId) throws Exception {
        MainActivity main = open(MainActivity.class, new Intent());
        tap(main.findViewById(tabId));
        waitUntil(() -> true);
        return main;
    }

    /** Opens the screen that this one started last, with the intent it put. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(expected, intent);
    }

    /** A tap as a user makes it: the screens ignore a second tap within 200 ms. */
    protected static void tap(View view) throws Exception {
        Thread.sleep(210);
        view.performClick();
    }

    protected static DialogFragment dialog(Activity activity) {
        for (Fragment fragment : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    /** The texts a user sees on the screen, in order, joined by "|". */
    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    protected static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts, "|");
        return texts.toString();
    }

    /** Row i of a screen's list. */
    protected static View row(Activity activity, int i) {
        return ((ViewGroup) activity.findViewById(R.id.recycler)).getChildAt(i);
    }
}
