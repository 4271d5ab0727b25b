package com.quanolio.weicai.home;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.quanolio.weicai.App;
import com.quanolio.weicai.AppTestCase;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.model.RespAccount;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Opens screens as the app does and reads what they show; the screens opened are closed after each test. */
public abstract class HomeTestCase extends AppTestCase {

    protected ActivityController<MainActivity> main;

    /** Closes one screen as leaving it does: paused, stopped, destroyed. */
    protected void close(Activity activity) {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
                opened.remove(controller);
                return;
            }
        }
    }

    /** The room channel as the home tab's "房间频道" tile opens it, for the signed-in seed user. */
    protected RoomListActivity openRoomChannel() throws Exception {
        signInWithAccount();
        MainActivity home = openMain();
        waitUntil(() -> texts(root(home)).contains("|房间频道|"));
        tapTile(root(home), "房间频道");
        RoomListActivity rooms = (RoomListActivity) follow(home);
        waitUntil(() -> texts(root(rooms)).contains("|我参与的房间|快三交流|"));
        return rooms;
    }

    /** Signs the seed user in with the account saved, as LoginActivity leaves it. */
    protected StubServer.User signInWithAccount() {
        StubServer.User user = signIn();
        RespAccount account = new RespAccount();
        account.State = "success";
        account.Data = user.account;
        UserSession.saveAccount(account);
        UserSession.setAccountName(null);
        return user;
    }

    protected MainActivity openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(main);
        return main.get();
    }

    /** The screen the given one (or the app, for routed actions) started last. */
    protected Intent started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next != null ? next : shadowOf((Application) App.getContext()).getNextStartedActivity();
    }

    /** Opens what the given screen started; MainActivity (singleTask) gets it as a new intent. */
    protected Activity follow(Activity from) throws Exception {
        Intent next = started(from);
        assertNotNull("nothing was started", next);
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        if (type == MainActivity.class && main != null) {
            main.newIntent(next);
            waitUntil(() -> true);
            return main.get();
        }
        return open(type, next);
    }

    /** A tap; taps closer than 200 ms to the screen's last one are ignored by the app. */
    protected void click(View view) throws InterruptedException {
        Thread.sleep(210);
        view.performClick();
    }

    /** Taps the positive button of the confirmation shown last. */
    protected void confirm() throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil(() -> true);
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** The visible texts under the view, in order, joined by "|". */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder("|");
        collect(view, out, "|");
        return out.toString();
    }

    /** The list row (a direct child of a list) holding this text. */
    protected static View row(View root, String text) {
        View view = find(root, text);
        assertNotNull("no " + text, view);
        while (!(view.getParent() instanceof AdapterView)
                && !(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the grid item showing this title, as a user taps a game tile. */
    protected static void tapTile(View root, String title) {
        View item = row(root, title);
        AdapterView<?> grid = (AdapterView<?>) item.getParent();
        int position = grid.getPositionForView(item);
        grid.performItemClick(item, position, position);
    }
}
