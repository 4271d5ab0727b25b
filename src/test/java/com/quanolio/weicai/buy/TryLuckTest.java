/*
 * Drives the luck rounds end to end as a signed-in user. It opens the rounds list from the main
 * screen's game tab and tries to join one round with more shares than remain. It then joins
 * another round with 10 shares and follows that round into its detail page and into the user's
 * records. Every step waits on what the screen shows before the next tap, because replies from the
 * stub server arrive asynchronously.
 */
package com.quanolio.weicai.buy;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.quanolio.weicai.R;
import com.quanolio.weicai.home.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;

/** B8: luck rounds, joining with shares, a round's detail and participants, my records. */
@Config(qualifiers = "h1000dp") // the list's second row of rounds on screen
public class TryLuckTest extends ShopTestCase {

    /**
     * Opens a round's join dialog and picks 10 or 20 shares; any other count falls through to the
     * 20 button. It checks that the dialog's total reads that count and confirms. It returns once
     * the latest dialog is no longer the join dialog, so a result dialog may already be showing.
     */
    private void join(TryLuckyActivity luck, int round, int shares) throws Exception {
        tap(row(luck, round).findViewById(R.id.tvTryLuck));
        // The dialog appears only after the tap is handled, so reading its view earlier would find
        // none.
        waitUntil(() -> dialog(luck) != null);
        View dialog = dialog(luck).getView();
        tap(dialog.findViewById(shares == 10 ? R.id.tv10 : R.id.tv20));
        assertTrue(texts(dialog).contains("共" + shares + "份"));
        tap(dialog.findViewById(R.id.tvConfirm));
        // Waiting for the dialog to change keeps callers from checking the toast or balance while
        // the join request is still in flight.
        waitUntil(() -> !(dialog(luck) instanceof TryLuckDialog));
    }

    @Test
    public void aRoundIsJoinedAndShowsInItsDetailAndMyRecords() throws Exception {
        signInWithAccount();
        MainActivity main = mainOnTab(R.id.rlGame);
        ViewGroup tiles = main.findViewById(R.id.recycler);
        // Child 1 of the tile grid is the tile that leads to the luck rounds list.
        tap(tiles.getChildAt(1));
        TryLuckyActivity luck = next(main, TryLuckyActivity.class);
        waitUntil(() -> texts(luck).contains("蓝牙音箱"));
        // Texts are joined with bars in view order, so this one check pins the balance, the
        // voucher count, and the first round's name, bonus, 65-of-200 progress and per-share price
        // together.
        assertTrue(texts(luck), texts(luck).contains("猜豆：|20,000|抵扣券：|500|智能手表|参与即送10猜豆|进度 |65/200|100|猜豆/份|拼一下|"));

        // The speaker has 10 shares left.
        join(luck, 1, 20);
        // Asking for 20 shares when 10 remain is refused with this toast, and the later balance
        // shows nothing was spent.
        waitUntil(() -> "剩余份数不足".equals(ShadowToast.getTextOfLatestToast()));
        join(luck, 0, 10);
        // Worked: 10 shares at 100 beans is 1,000, so 20,000 drops to 19,000 and progress moves
        // from 65 to 75 of 200.
        waitUntil(() -> texts(luck).contains("猜豆：|19,000|"));
        assertTrue(texts(luck).contains("75/200"));
        // Once the join dialog is gone, the latest dialog is the success notice; dismissing it
        // lets the next tap reach the list.
        DialogFragment joined = dialog(luck);
        assertTrue(texts(joined.getView()).contains("您已成功参与拼运气"));
        joined.dismiss();

        // Tapping the picture, not the join button, opens the round's detail.
        tap(row(luck, 0).findViewById(R.id.ivPic));
        LuckyDetailActivity detail = next(luck, LuckyDetailActivity.class);
        waitUntil(() -> texts(detail).contains("本次参与次数：10次"));
        assertTrue(texts(detail), texts(detail).contains("追加|猜豆：|19,000|抵扣券：|500|进行中|第12期|智能手表|"));
        assertTrue(texts(detail).contains("已拼：75次|总需：200次|"));
        // The masked phone of the signed-in account is listed among the participants.
        assertTrue(texts(detail).contains("138****8000|"));

        tap(luck.findViewById(R.id.ivRight));
        LuckyRecordActivity records = next(luck, LuckyRecordActivity.class);
        waitUntil(() -> page(records, 0).contains("共10份"));
        // The first record repeats the round's number, name, price and the 10 shares just bought.
        assertTrue(page(records, 0), page(records, 0).contains("第12期|进行中|智能手表|参与即送10猜豆|100|猜豆/份  |共10份|"));
        assertTrue(page(records, 0).contains("共消耗猜豆 |1,000"));
        // Not drawn yet: neither won nor lost.
        assertTrue(page(records, 1).contains("暂无数据"));
        assertTrue(page(records, 2).contains("暂无数据"));
    }

    /** The texts of a record page by its type: 0 all, 1 won, 2 not won. */
    private static String page(LuckyRecordActivity records, int type) {
        // Record pages are fragments told apart only by their "type" argument. A page that does
        // not exist yet yields an empty string, so a check on it fails instead of throwing.
        for (Fragment fragment : records.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LuckyRecordFragment && fragment.getArguments().getInt("type") == type) {
                return texts(fragment.getView());
            }
        }
        return "";
    }
}
