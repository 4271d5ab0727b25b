/*
 * Covers the two screens that choose which games appear in the home tab's "my guesses" row. Tests
 * sign in, wait for the home list, and drive an edit screen, comparing bar-joined texts of the
 * chosen grid and of the home screen; follow() reaches the screen the home started. The first
 * screen saves when finished. The second opens games until its toggle turns on edit mode, and then
 * saves in place. The last test presses that toggle after a failed load.
 */
package com.quanolio.weicai.guess;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.quanolio.weicai.R;
import com.quanolio.weicai.guess.basketball.BasketballActivity;
import com.quanolio.weicai.home.HomeTestCase;
import com.quanolio.weicai.home.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EditGuessActivityTest extends HomeTestCase {

    /**
     * Returns the main screen once its list shows 广西快三 and 英超 as the chosen games.
     */
    private MainActivity openHome() throws Exception {
        signInWithAccount();
        MainActivity home = openMain();
        waitUntil(() -> texts(root(home)).contains("|我的竞猜|编辑|广西快三|英超|"));
        return home;
    }

    @Test
    public void chooseMyGamesFromTheHomeTab() throws Exception {
        MainActivity home = openHome();
        click(home.findViewById(R.id.tvEdit));
        EditGuessActivity edit = (EditGuessActivity) follow(home);
        waitUntil(() -> texts(root(edit)).contains("|篮球|NBA|CBA|"));
        View mine = edit.findViewById(R.id.dragGrid);
        View all = edit.findViewById(R.id.container);

        click(row(mine, "广西快三")); // a tap on a chosen game takes it out
        click(row(all, "NBA"));
        // Removing 广西快三 and adding NBA leaves 英超 then NBA, in that order.
        waitUntil(() -> texts(mine).equals("|英超|NBA|"));

        click(edit.findViewById(R.id.tvRight)); // 完成
        // Finishing the screen is what saves; the home list is updated only after that.
        waitUntil(edit::isFinishing);
        waitUntil(() -> texts(root(home)).contains("|我的竞猜|编辑|英超|NBA|球赛竞猜|"));
    }

    @Test
    public void myGuessDialogOpensGamesAndEditsWithTheToggle() throws Exception {
        MainActivity home = openHome();
        click(home.findViewById(R.id.tvMyGuess));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && texts(root(ShadowDialog.getLatestDialog())).contains("|广西快三|英超|"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.ivDetail));
        EditGuessActivity2 edit = (EditGuessActivity2) follow(home);
        waitUntil(() -> texts(root(edit)).contains("|篮球|NBA|CBA|"));
        View all = edit.findViewById(R.id.container);

        click(row(all, "NBA")); // outside edit mode a tap opens the game
        // started() reads the intent this screen started; nothing is added to the chosen games.
        assertEquals(BasketballActivity.class.getName(), started(edit).getComponent().getClassName());

        click(edit.findViewById(R.id.tvRight)); // 编辑
        // Edit mode shows the add icon on each row, so the test waits for it before tapping.
        waitUntil(() -> row(all, "NBA").findViewById(R.id.ivAdd).isShown());
        click(row(all, "NBA"));
        click(edit.findViewById(R.id.tvRight)); // 完成
        waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Unlike the first screen, saving here keeps the screen open and refreshes its own grid.
        assertFalse(edit.isFinishing());
        waitUntil(() -> texts(edit.findViewById(R.id.dragGrid)).equals("|广西快三|英超|NBA|"));
        waitUntil(() -> texts(root(home)).contains("|我的竞猜|编辑|广西快三|英超|NBA|"));
    }

    @Test
    public void editingAfterTheGamesFailedToLoadKeepsTheScreen() throws Exception {
        signIn();
        // A failing game-list call leaves the screen with no data behind it.
        server.route("Account/GetMyGameWithAllGameList", call -> {
            throw new StubServer.Failed("系统繁忙");
        });
        EditGuessActivity2 edit = open(EditGuessActivity2.class, new Intent());
        // Waiting for the error toast makes the tap happen after the failed load.
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        click(edit.findViewById(R.id.tvRight)); // 编辑
        assertFalse(edit.isFinishing());
    }
}
