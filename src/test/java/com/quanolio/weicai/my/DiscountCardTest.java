/*
 * Checks discount cards two ways. Using one on a mall order moves it from the valid list to the
 * used list. Buying one leaves it unpaid but adds a purchase record. Both tests go through
 * openCards, which waits for a known card title, so later row counts see a loaded list. The first
 * test mixes screens with direct server calls: it reads the valid cards and places the order
 * through call, then reopens the screens to see the change.
 */
package com.quanolio.weicai.my;

import android.widget.GridView;

import com.google.gson.JsonElement;
import com.quanolio.weicai.R;
import com.quanolio.weicai.home.MainActivity;

import org.junit.Test;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DiscountCardTest extends AccountTestCase {

    /**
     * Returns only after the 满200减30元 card is shown, so callers can count rows without waiting
     * again.
     */
    private MyDiscountCardActivity openCards() throws Exception {
        MainActivity main = openMyTab();
        MyDiscountCardActivity cards = open(main, main.findViewById(R.id.llCard), MyDiscountCardActivity.class);
        waitUntil(() -> shows(cards, "满200减30元"));
        return cards;
    }

    @Test
    public void aCardUsedOnAnOrderShowsAsUsed() throws Exception {
        StubServer.User user = signIn();
        MyDiscountCardActivity before = openCards();
        assertEquals(3, count(before, R.id.recycler));
        MyDiscountCardUsedActivity used = open(before, before.findViewById(R.id.tvUsedCard), MyDiscountCardUsedActivity.class);
        assertEquals(1, count(used, R.id.recycler));
        assertTrue(shows(used, "满500减100元"));

        // The order screen reads the cards the same way, then orders with one.
        String card = "";
        // Keeps the CouponId of a card whose FullValue is 100, the last one if several match. If
        // none matches, card stays empty and the order is placed without a card.
        for (JsonElement each : call("Account/GetAccountMoneySummary").getAsJsonObject("Data").getAsJsonArray("MyValidCouponList")) {
            if (each.getAsJsonObject().get("FullValue").getAsInt() == 100) {
                card = each.getAsJsonObject().get("CouponId").getAsString();
            }
        }
        // Orders two of model 201 of goods 2, with the chosen card.
        call("Mall/BuildGoodsOrder", "AddressId", "1", "CouponIdList", card,
                "GoodsArr", "[{\"GoodsId\":2,\"ModelId\":201,\"BuyCount\":2}]");

        // A new screen is opened so the list is loaded after the order: valid cards fall from 3 to
        // 2 and used ones rise from 1 to 2.
        MyDiscountCardActivity after = openCards();
        assertEquals(2, count(after, R.id.recycler));
        assertEquals(2, count(open(after, after.findViewById(R.id.tvUsedCard), MyDiscountCardUsedActivity.class), R.id.recycler));
        // The stub account's coupon count must fall to 2 as well.
        assertEquals(2, user.account.CouponCount);
    }

    @Test
    public void aBoughtCardStaysUnpaidAndIsRecorded() throws Exception {
        signIn();
        MyDiscountCardActivity cards = openCards();
        BuyCardActivity buy = open(cards, cards.findViewById(R.id.toBuyCard), BuyCardActivity.class);
        waitUntil(() -> shows(buy, "满200减30元") && shows(buy, "13800138000"));
        // The buy button starts disabled. As the next steps show, it is enabled only with both a
        // choice picked and an account present.
        assertFalse(buy.findViewById(R.id.tvBuy).isEnabled());
        GridView choices = buy.findViewById(R.id.gvChargeMoney);
        // The second choice is expected to carry 30积分.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        assertTrue(shows(buy, "30积分") && buy.findViewById(R.id.tvBuy).isEnabled());
        // Without an account there is nothing to buy for.
        tap(buy.findViewById(R.id.ivClear));
        assertFalse(buy.findViewById(R.id.tvBuy).isEnabled());
        ((android.widget.EditText) buy.findViewById(R.id.etAccount)).setText("13800138000");

        // Typing the account back enables the button again, so confirm can open.
        BuyCardConfirmActivity confirm = open(buy, buy.findViewById(R.id.tvBuy), BuyCardConfirmActivity.class);
        assertTrue(shows(confirm, "满200减30元") && shows(confirm, "赠30积分") && shows(confirm, "支付宝"));
        tap(confirm.findViewById(R.id.tvConfirm));
        // Polls the purchase records through the server until they number five, the new purchase
        // included.
        waitUntil(() -> call("Account/GetBuyCouponRecord", "lastTime", "", "pageCount", "20").getAsJsonArray("Data").size() == 5);

        // The records screen is opened from the buy screen's right title button.
        CardRecordActivity records = open(buy, buy.findViewById(R.id.tvRight), CardRecordActivity.class);
        waitUntil(() -> count(records, R.id.recycler) == 5);
        assertTrue(shows(records, "满200减30元,商城购物满200元可用"));
    }
}
