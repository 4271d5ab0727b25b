package com.quanolio.weicai.guess.kuaisan;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quanolio.weicai.App;
import com.quanolio.weicai.AppTestCase;
import com.quanolio.weicai.R;
import com.quanolio.weicai.common.ActionRouter;
import com.quanolio.weicai.model.ActionBean;
import com.quanolio.weicai.model.ParametersBean;

import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/** Screens opened as the app opens them, closed again after each test (they register on EventBus). */
public abstract class LotteryTestCase extends AppTestCase {

    /** Opens the screen that this one (or, with null, the application) started last. */
    @SuppressWarnings("unchecked")
    protected Activity openStarted(Activity from) throws Exception {
        Intent intent = from == null ? shadowOf((Application) App.getContext()).getNextStartedActivity()
                : shadowOf(from).getNextStartedActivity();
        return open((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** A tap as a user makes it: the screens ignore taps that follow one another within 200 ms. */
    protected static void click(View view) throws InterruptedException {
        Thread.sleep(210);
        view.performClick();
    }

    /** The texts a user sees under this view, in order, each followed by "|". */
    protected static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts, "|");
        return texts.toString();
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the dialog shown last. */
    protected static String dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Taps the "确定" of the dialog shown last. */
    protected static void confirmDialog() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(find(dialog.getWindow().getDecorView(), "确定"));
    }

    protected static boolean loaded(Activity lobby) {
        RecyclerView list = lobby.findViewById(R.id.recycler);
        return list.getChildCount() > 1 && text(lobby, R.id.tvWeekNum).length() > 0;
    }

    /** Opens a game's lobby as a home tile or a server action does: action "lottery" with its code. */
    protected Activity openLobby(String code) throws Exception {
        ActionBean action = new ActionBean();
        action.ActionType = "activity";
        action.ActionValue = "lottery";
        action.Parameters = Collections.singletonList(new ParametersBean("code", code));
        ActionRouter.route(action);
        Activity lobby = openStarted(null);
        waitUntil(() -> loaded(lobby));
        return lobby;
    }
}
