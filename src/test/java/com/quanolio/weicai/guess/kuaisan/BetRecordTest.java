/*
 * Places a quote and two bets on tomorrow's first round through the API, one of the bets made as a
 * second stub-server user. It then checks how the records screen, its two tabs and the trade
 * detail show them. The quote's pause and reopen toggle is checked on screen and through
 * quoteStatus, which reads the status back from the server. Every API call goes through send,
 * which waits for either callback, so each step finishes before the next begins.
 */
package com.quanolio.weicai.guess.kuaisan;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.model.RespBetRecord;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BetRecordTest extends LotteryTestCase {

    /**
     * Tomorrow's date as yyyyMMdd followed by 001, so the round always lies ahead of the day the
     * test runs.
     */
    private final String round = LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "001";

    /** Keeps the answer to one call. */
    static class Answer<T> extends HttpRequest.ResponseCallback<T> {
        T data;
        /**
         * Set by both callbacks; on error, data stays null.
         */
        boolean done;

        @Override
        public void onSuccess(T response, boolean fromCache) {
            data = response;
            done = true;
        }

        @Override
        public void onError(Throwable e) {
            done = true;
        }
    }

    /** Sends one call as the signed-in user and waits for its answer. */
    private <T> T send(HttpRequest request, Answer<T> answer) throws Exception {
        // Returns null when the call failed, because only onSuccess stores data.
        request.send(answer);
        waitUntil(() -> answer.done);
        return answer.data;
    }

    private HttpRequest call(String url) {
        // Every game call targets gxks and the round above.
        return ProviderFactory.createApiService().setUrl(url).addParam("Code", "gxks").addParam("LotteryNumber", round);
    }

    /**
     * Reads the status of the user's first quote record: 1 while open, 2 once paused, as the test
     * expects.
     */
    private int quoteStatus() throws Exception {
        return send(ProviderFactory.createApiService().setUrl("Game/GetMyGameRecord").addParam("Code", "gxks")
                .addParam("type", "quote"), new Answer<RespBetRecord>() {}).Data.get(0).Status;
    }

    @Test
    public void recordsShowTheQuoteItsDealsAndPauseAndReopenIt() throws Exception {
        signIn();
        // Multiples are hundredths: 200 shows as 大2.00 and 198 as 1.98. Type 2 shows as 大 and type
        // 1 as 小.
        send(call("Game/Quote").addParam("BettingType", 2).addParam("BigMultiples", 200)
                .addParam("QuoteMoney", 1000), new Answer<BaseResp>() {});
        send(call("Game/Undertake").addParam("BettingType", 1).addParam("Multiples", 198)
                .addParam("BettingMoney", 300), new Answer<BaseResp>() {});
        // Another player takes 500 of the quote.
        StubServer.User other = new StubServer.User();
        other.id = "1002";
        other.phone = "13900139000";
        other.account.BounsMoney = 5000;
        server.users.add(other);
        String mine = UserSession.getToken();
        // Swapping the session token sends the next call as the other user; the saved token is
        // restored right after.
        UserSession.setToken(server.newToken(other));
        send(call("Game/Undertake").addParam("BettingType", 2).addParam("Multiples", 198)
                .addParam("BettingMoney", 500), new Answer<BaseResp>() {});
        UserSession.setToken(mine);

        Activity lobby = openLobby("gxks");
        click(lobby.findViewById(R.id.ivRecord));
        Activity records = openStarted(lobby);
        assertTrue(records instanceof BetRecordActivity);
        RecyclerView quotes = records.findViewById(R.id.recycler);
        waitUntil(() -> quotes.getChildCount() > 1);
        // The quote row shows 1,000 opened with 500 dealt; only the other player's 500 bet on the
        // same side counts toward it.
        assertTrue(texts(quotes.getChildAt(0)).matches(
                "第\\|" + round + "\\|期\\|.*\\|开盘\\|大2.00\\|开盘金额\\|1,000\\|成交金额\\|500\\|可投注\\|"));

        ((RadioButton) records.findViewById(R.id.rbRight)).setChecked(true);
        waitUntil(() -> texts(records).contains("投注金额"));
        // The second tab lists the user's own 300 bet on 小 at 1.98, fully dealt.
        assertTrue(texts(records).contains("|投注|小    1.98|投注金额|300|成交金额|300|可投注|"));

        ((RadioButton) records.findViewById(R.id.rbLeft)).setChecked(true);
        waitUntil(() -> true);
        // Tapping the quote row opens its trade detail.
        click(quotes.getChildAt(0));
        Activity trade = openStarted(records);
        assertTrue(trade instanceof TradeDetailActivity);
        waitUntil(() -> texts(trade).contains("参与(1人)"));
        // The one participant is the other player, shown by masked phone with the 500 deal.
        assertTrue(texts(trade).contains("|139****9000|成交金额  500|"));
        assertEquals("暂停投注", text(trade, R.id.tvRight));

        // Cancelling the confirm keeps the quote open; confirming pauses it.
        click(trade.findViewById(R.id.tvRight));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        // Cancelling the confirm dialog leaves the server-side status at 1.
        assertEquals(1, quoteStatus());
        click(trade.findViewById(R.id.tvRight));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil(() -> text(trade, R.id.tvRight).equals("开启投注"));
        // Confirming pauses the quote, so the server reports status 2 and the button offers
        // reopening.
        assertEquals(2, quoteStatus());

        // Reopening goes through no dialog button; the label flips back and the status returns to
        // 1.
        click(trade.findViewById(R.id.tvRight));
        waitUntil(() -> text(trade, R.id.tvRight).equals("暂停投注"));
        assertEquals(1, quoteStatus());
    }
}
