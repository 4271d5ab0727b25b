package com.quanolio.weicai.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanolio.weicai.AppTestCase;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.home.MainActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The account screens as a signed-in user reaches them: from the my tab of the main screen. */
public abstract class AccountTestCase extends AppTestCase {

    /** Starts the main screen and shows the my tab with the account loaded. */
    protected MainActivity openMyTab() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.rlMy).performClick();
        waitUntil(() -> !shows(main, "登录 / 注册"));
        return main;
    }

    /** Clicks a view as a user does: the screens take one click per 200 ms. */
    protected static void tap(View view) throws InterruptedException {
        Thread.sleep(210);
        view.performClick();
    }

    /** Clicks a view and builds the screen it starts, with the intent it was given. */
    protected <T extends Activity> T open(Activity from, View clicked, Class<T> screen) throws InterruptedException {
        tap(clicked);
        return follow(from, screen);
    }

    /** Builds the screen the given one started last. */
    protected <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    /** The shown text of any dialog shown, or null. */
    protected static TextView findInDialogs(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView found = dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** How many items the list with this id holds. */
    protected static int count(Activity activity, int recyclerId) {
        return ((BaseRecyclerAdapter<?>) ((RecyclerView) activity.findViewById(recyclerId)).getAdapter()).getDataCount();
    }

    /** Clicks the list row that shows this text. */
    protected static void clickRow(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Asks the stand-in as the app does, signed in as the app is; answers the reply's JSON. */
    protected JsonObject call(String url, String... params) throws Exception {
        String[] reply = {null};
        HttpRequest request = ProviderFactory.createApiService().setUrl(url);
        for (int i = 0; i < params.length; i += 2) {
            request.addParam(params[i], params[i + 1]);
        }
        request.send(new HttpRequest.ResponseCallback<String>() {
            @Override
            public void onSuccess(String json, boolean fromCache) {
                reply[0] = json;
            }

            @Override
            public void onError(Throwable e) {
                reply[0] = "{}";
            }
        });
        waitUntil(() -> reply[0] != null);
        return JsonParser.parseString(reply[0]).getAsJsonObject();
    }

    /** Turns the wheels of the picker shown last to these values and presses its 确定. */
    protected static void pick(int... values) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        List<NumberPicker> wheels = new ArrayList<>();
        View root = null;
        for (int i = dialogs.size() - 1; wheels.isEmpty(); i--) {
            root = dialogs.get(i).getWindow().getDecorView();
            wheels(root, wheels);
        }
        for (int i = 0; i < values.length; i++) {
            ReflectionHelpers.callInstanceMethod(wheels.get(i), "setValueInternal",
                    ReflectionHelpers.ClassParameter.from(int.class, values[i]),
                    ReflectionHelpers.ClassParameter.from(boolean.class, true));
        }
        find(root, "确定").performClick();
    }

    private static void wheels(View view, List<NumberPicker> into) {
        if (view instanceof NumberPicker) {
            into.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** Presses the negative button of the dialog shown last. */
    protected void dismiss() {
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** Presses the positive button of the dialog shown last. */
    protected void confirm() {
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The question shown last (the main screen's own dialogs may come up later). */
    protected static AlertDialog alert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog && dialogs.get(i).isShowing()) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        throw new AssertionError("no question shown");
    }

    /** The shown texts of a screen, one after the other, "|" between them. */
    protected static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb, "|");
        return sb.toString();
    }

    protected static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    protected static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

}
