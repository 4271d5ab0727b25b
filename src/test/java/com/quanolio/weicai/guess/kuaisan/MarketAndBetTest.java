/*
 * Exercises the market screen (QuotationActivity) for a single round. It covers betting from the
 * quick panel, opening a quote and betting from the full panel, and the sealed state with its
 * countdown. openMarket reaches tomorrow's first round through the lobby, as a user would. The
 * tests tap controls and confirm the dialogs that follow. They then check both the screen's texts
 * and the balance of the user that StubServer signed in. The bet panel in use is identified by the
 * fragment attached to flContainer.
 */
package com.quanolio.weicai.guess.kuaisan;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.util.SpUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so the market's ten rows are all laid out. */
@Config(qualifiers = "h1200dp")
public class MarketAndBetTest extends LotteryTestCase {

    /** The lobby's first round of tomorrow, open for bets whatever the time of day. */
    private Activity openMarket(String code) throws Exception {
        Activity lobby = openLobby(code);
        String tomorrow = LocalDate.now().plusDays(1).toString();
        // Tomorrow's list is used because today's rounds may already be sealed when the test runs.
        click(lobby.findViewById(R.id.tvNext));
        waitUntil(() -> text(lobby, R.id.tvDate).equals(tomorrow) && loaded(lobby));
        // Row 0 of tomorrow's list is its first round, which the market's weekNum extra confirms
        // below.
        click(((RecyclerView) lobby.findViewById(R.id.recycler)).getChildAt(0));
        Activity market = openStarted(lobby);
        assertTrue(market instanceof QuotationActivity);
        assertEquals(LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "001",
                market.getIntent().getStringExtra("weekNum"));
        // 1.98/5,000 is the quote the market loads with; waiting for it makes sure the rows are
        // present before the tests tap them.
        waitUntil(() -> texts(market).contains("1.98/5,000"));
        return market;
    }

    private static Fragment panel(Activity market) {
        // Null when no panel is attached, as in a sealed round; otherwise it is the quick fragment
        // or the full bet fragment.
        return ((AppCompatActivity) market).getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    /** Taps a slanted tab strip at this fraction of its width. */
    private static void tapTab(View strip, float at) {
        long now = SystemClock.uptimeMillis();
        // The strip chooses its tab from x, so a fraction near 1 lands on a tab at its right end,
        // while y stays in the middle.
        float x = strip.getWidth() * at;
        float y = strip.getHeight() / 2f;
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point and time make one tap.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void quickPanelTakesABetThatTheMarketAndItsDetailThenShow() throws Exception {
        StubServer.User user = signIn();
        // With 1,500 beans a second add of 1,000 would go over the total, which the toast below
        // checks.
        user.account.BounsMoney = 1500;
        Activity market = openMarket("cqssc");

        click(market.findViewById(R.id.llBet));
        waitUntil(() -> text(market, R.id.tvTotalMoney).equals("1,500"));
        // Confirming before any amount is entered is refused with a toast.
        click(market.findViewById(R.id.tvConfirm));
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        click(market.findViewById(R.id.llSingle));
        click(market.findViewById(R.id.tvAdd1000));
        // The second add would make 2,000, over the 1,500 total, so it is refused and the amount
        // stays at 1,000.
        click(market.findViewById(R.id.tvAdd1000));
        assertEquals("超出总金额", ShadowToast.getTextOfLatestToast());
        assertEquals("1,000", text(market, R.id.tvMoney));

        click(market.findViewById(R.id.tvConfirm));
        waitUntil(() -> true);
        assertTrue(dialogTexts().contains("竞猜内容：|单|赔        率：|1.98|投注金额：|1000猜豆|"));
        confirmDialog();
        waitUntil(() -> texts(market).contains("1.98/1,000"));
        // 1,500 less the 1,000 staked leaves 500, and the panel's total follows the account.
        assertEquals(500, user.account.BounsMoney);
        assertEquals("500", text(market, R.id.tvTotalMoney));

        // The maker who took the bet has 4,000 of his 5,000 left; the 单 row opens its detail.
        click(((RecyclerView) market.findViewById(R.id.recycler)).getChildAt(3));
        Activity detail = openStarted(market);
        assertTrue(detail instanceof QuotationDetailActivity);
        // The maker's 5,000 less the 1,000 taken leaves the 4,000 shown at odds 1.98.
        waitUntil(() -> texts(detail).contains("赔率1.98|4,000猜豆|"));
        assertTrue(texts(detail).contains("开盘 - 单"));
    }

    @Test
    public void fullPanelOpensAQuoteAndTakesABetOnAnotherTab() throws Exception {
        StubServer.User user = signIn();
        Activity market = openMarket("gxks");

        // The first switch from the quick panel asks in a dialog that carries 下次不再提示; confirming
        // it brings up the full panel.
        click(market.findViewById(R.id.btnDot));
        waitUntil(() -> true);
        assertTrue(dialogTexts().contains("下次不再提示"));
        confirmDialog();
        waitUntil(() -> panel(market) instanceof BetDialogFragment);

        click(market.findViewById(R.id.llOpen));
        waitUntil(() -> find(market.getWindow().getDecorView(), "大1.98") != null);
        click(market.findViewById(R.id.ivDaPlus));
        click(market.findViewById(R.id.tvAdd1000));
        // One ivDaPlus step and an add of 1,000 make the quote ask for 1,990 beans.
        assertEquals("需猜豆 1,990", ((TextView) panel(market).getView().findViewById(R.id.tvTip)).getText().toString());
        click(market.findViewById(R.id.tvConfirm));
        waitUntil(() -> true);
        // The confirmation lists all four odds, with 大 raised from 1.98 to 1.99 by the plus step.
        assertTrue(dialogTexts().contains("竞猜内容：|大小单双|赔        率：|大1.99  小1.98\n单1.98  双1.98|"));
        confirmDialog();
        waitUntil(() -> texts(market).contains("1.99/1,000"));
        // 1,990 beans leave the signed-in account; starting from the 20,000 that TopicTest also
        // shows after signIn, 18,010 remain.
        assertEquals(18010, user.account.BounsMoney);

        click(market.findViewById(R.id.llOpen));
        waitUntil(() -> market.findViewById(R.id.tabViewOpen).isShown());
        // At 0.9 of the open strip's width the 单 tab is chosen, so 单 odds are listed and 大 odds
        // are not.
        tapTab(market.findViewById(R.id.tabViewOpen), 0.9f);
        waitUntil(() -> true);
        assertTrue(texts(market).contains("单 赔率"));
        assertFalse(texts(market).contains("大 赔率"));

        click(market.findViewById(R.id.llBet));
        waitUntil(() -> market.findViewById(R.id.tabViewBet).isShown());
        // At 0.95 of the bet strip's width the 双 tab is chosen.
        tapTab(market.findViewById(R.id.tabViewBet), 0.95f);
        waitUntil(() -> find(market.getWindow().getDecorView(), "双1.98") != null);
        click(market.findViewById(R.id.tvAdd100));
        click(market.findViewById(R.id.tvConfirm));
        waitUntil(() -> true);
        assertTrue(dialogTexts().contains("竞猜内容：|双|"));
        confirmDialog();
        // The 100 bet on 双 takes 18,010 down to 17,910.
        waitUntil(() -> user.account.BounsMoney == 17910);

        // "下次不再提示" stayed ticked: switching back and forth no longer asks.
        assertFalse(SpUtils.getInfo("show_bet_switch_dialog", true));
        // With the prompt turned off, each btnDot tap switches the panel at once, in both
        // directions.
        click(market.findViewById(R.id.btnDot));
        waitUntil(() -> panel(market) instanceof QuickBetFragment);
        click(market.findViewById(R.id.btnDot));
        waitUntil(() -> panel(market) instanceof BetDialogFragment);
    }

    @Test
    public void aSealedRoundHasNoPanelAndTheSealCountdownRemovesAnOpenOne() throws Exception {
        // Tomorrow's first round number, in the same form the lobby passes as weekNum.
        String number = LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "001";
        // A status of 1 with time 0 opens a round that is already sealed.
        Intent sealed = new Intent().putExtra("status", 1).putExtra("weekNum", number)
                .putExtra("time", 0).putExtra("code", "gxks");
        Activity closed = open(QuotationActivity.class, sealed);
        assertEquals("该期已封盘", text(closed, R.id.tvTip));
        assertEquals(View.GONE, closed.findViewById(R.id.flBottom).getVisibility());
        assertEquals(null, panel(closed));

        // The same round opened (status 0) with a time of 2; three seconds of main-looper time
        // outlast it, and the round seals while the screen is up.
        Activity market = open(QuotationActivity.class, new Intent(sealed).putExtra("status", 0).putExtra("time", 2));
        waitUntil(() -> panel(market) instanceof QuickBetFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("该期已封盘", text(market, R.id.tvTip));
        assertEquals(View.GONE, market.findViewById(R.id.flBottom).getVisibility());
        // The panel is removed once sealing completes, so the test waits for it rather than
        // asserting at once.
        waitUntil(() -> panel(market) == null);
    }
}
