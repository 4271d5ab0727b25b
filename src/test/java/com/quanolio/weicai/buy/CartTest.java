/*
 * Exercises the seeded two-item cart: selecting single items and all, the total and count on the
 * checkout button, the count change and delete in edit mode, and the intent handed to the order
 * screen. A second cart screen opened after the edits shows what the server now holds, while the
 * first keeps its own selection. The last test rewrites the server's cart reply to check a price
 * with cents.
 */
package com.quanolio.weicai.buy;

import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.quanolio.weicai.R;
import com.quanolio.weicai.home.MainActivity;
import com.quanolio.weicai.model.RespCartList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B3: the cart: select, total, edit counts, delete, check out. */
public class CartTest extends ShopTestCase {

    /**
     * The cart is reached through the cart icon on the shop tab. Waiting for the second seeded
     * item ensures the rows exist before a test taps them.
     */
    private ShoppingCartActivity openFromShopTab() throws Exception {
        MainActivity main = mainOnTab(R.id.rlShop);
        tap(main.findViewById(R.id.ivCart));
        ShoppingCartActivity cart = next(main, ShoppingCartActivity.class);
        waitUntil(() -> texts(cart).contains("保温杯"));
        return cart;
    }

    @Test
    public void selectEditDeleteAndCheckOut() throws Exception {
        signIn();
        ShoppingCartActivity cart = openFromShopTab();
        assertTrue(texts(cart).contains("合计：¥|0|结算|蓝牙耳机|黑色|¥|169.0|x 1|保温杯|500ml|¥|99.0|x 2"));
        // With nothing selected, checkout is disabled and the total reads 0.
        assertFalse(cart.findViewById(R.id.tvOpt).isEnabled());

        tap(row(cart, 1).findViewById(R.id.ivSelect));
        // Row 1 alone is two cups at 99, giving 198 and one line.
        assertTrue(texts(cart).contains("合计：¥|198|结算(1)"));
        tap(cart.findViewById(R.id.ivSelectAll));
        // Select all adds the earphones at 169: 198 + 169 = 367, two lines, and the button now
        // offers to deselect all.
        assertTrue(texts(cart).contains("取消全选|合计：¥|367|结算(2)"));

        // Edit: one more earphone, and the cup goes.
        tap(cart.findViewById(R.id.tvRight));
        // In edit mode, plus raises the earphones from 1 to 2.
        tap(row(cart, 0).findViewById(R.id.ivPlus));
        tap(row(cart, 1).findViewById(R.id.ivSelect));
        // In edit mode the same button deletes, once the confirm dialog's positive button is
        // pressed.
        tap(cart.findViewById(R.id.tvOpt));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !texts(cart).contains("保温杯"));
        tap(cart.findViewById(R.id.tvRight));

        // What the server now holds: a fresh cart shows it.
        ShoppingCartActivity again = open(ShoppingCartActivity.class, new Intent());
        waitUntil(() -> texts(again).contains("蓝牙耳机|黑色|¥|169.0|x 2"));
        assertFalse(texts(again).contains("保温杯"));

        // Back on the first screen, the earphones are now 2 × 169 = 338, with one line selected.
        assertTrue(texts(cart).contains("合计：¥|338|结算(1)"));
        tap(cart.findViewById(R.id.tvOpt));
        Intent order = shadowOf(cart).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        // The cart flag marks the order as coming from the cart. The list carries the one earphone
        // line with its new count of 2.
        assertTrue(order.getBooleanExtra("cart", false));
        ArrayList<RespCartList.Bean> items = order.getParcelableArrayListExtra("list");
        assertEquals(1, items.size());
        assertEquals(2, items.get(0).BuyCount);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPriceWithCentsKeepsThemInTheTotal() throws Exception {
        signIn();
        // Wraps the default route: the reply comes from call.previous, and the second line's
        // discount price is set to 9.9 before it is returned.
        server.userRoute("MALL/GetGoodsCartList", call -> {
            List<RespCartList.Bean> items = (List<RespCartList.Bean>) call.previous.handle(call);
            items.get(1).DiscountPrice = 9.9f;
            return items;
        });
        ShoppingCartActivity cart = openFromShopTab();
        tap(row(cart, 1).findViewById(R.id.ivSelect));
        // Two cups at 9.9 give 19.8, so the total must keep its cents.
        assertTrue(texts(cart), texts(cart).contains("合计：¥|19.8|结算(1)"));
    }
}
