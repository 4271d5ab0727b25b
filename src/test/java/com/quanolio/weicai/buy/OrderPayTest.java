/*
 * Checks the order screen opened from the full seeded cart, and the pay screen it starts. It
 * covers the address, weight and postage, gold coupons, discount cards and the total, then payment
 * by Alipay and by WeChat, neither of which completes. weChatAnswer builds the intent that the
 * WeChat entry activity receives, so the result path runs without the WeChat app. The last test
 * holds the gold-coupon reply on a latch, so the switch can be turned on before the reply arrives.
 * The taller screen qualifier keeps every order row laid out.
 */
package com.quanolio.weicai.buy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;

import com.quanolio.weicai.R;
import com.quanolio.weicai.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B4: order with address, postage, gold coupons and discount cards; pay (stays unpaid). */
@Config(qualifiers = "h1000dp") // the whole order on one screen
public class OrderPayTest extends ShopTestCase {

    /** The whole seeded cart checked out, as the cart screen opens the order. */
    private OrderActivity orderFromCart() throws Exception {
        // Opens the cart directly; select all and checkout put both seeded lines on the order. The
        // wait covers both the weight line and the card text before any assertion reads them.
        ShoppingCartActivity cart = open(ShoppingCartActivity.class, new Intent());
        waitUntil(() -> texts(cart).contains("保温杯"));
        tap(cart.findViewById(R.id.ivSelectAll));
        tap(cart.findViewById(R.id.tvOpt));
        OrderActivity order = next(cart, OrderActivity.class);
        waitUntil(() -> texts(order).contains("总重") && texts(order).contains("满100减10"));
        return order;
    }

    @Test
    public void anOrderFromTheCartIsSubmittedAndStaysUnpaid() throws Exception {
        signInWithAccount();
        OrderActivity order = orderFromCart();
        String shown = texts(order);
        assertTrue(shown, shown.contains("小彩|13800138000|广东省深圳市南山区科技园1号"));
        // Goods come to 169 + 2 × 99 = 367. Adding 8 postage gives 375.00 for the two lines, which
        // weigh 1.200 kg.
        assertTrue(shown, shown.contains("共2件商品，总重1.200kg|运费：¥|8|.00|商品总额（含运费）|¥|375|.00"));
        assertTrue(shown, shown.contains("可使用 10 抵扣券 抵 8.45 元|抵扣券可用余额: 500张"));
        assertTrue(shown, shown.contains("——满100减10元|x1|-¥|10|省10.0"));
        // 375.00 less the 10 card gives 365.00.
        assertTrue(shown, shown.contains("合计：¥|365|.00"));

        // A second 100 card is more than the 169 of card goods allow.
        tap(order.findViewById(R.id.llCard));
        waitUntil(() -> dialog(order) != null);
        DialogFragment cards = dialog(order);
        ViewGroup list = cards.getView().findViewById(R.id.recycler);
        // Three cards are listed. The second is refused with a toast, and the picker is then
        // confirmed as it was.
        waitUntil(() -> list.getChildCount() == 3);
        tap(list.getChildAt(1));
        assertEquals("金额不满足条件", ShadowToast.getTextOfLatestToast());
        tap(cards.getView().findViewById(R.id.tvConfirm));

        // Switching the gold coupons on takes off the 8.45 offered above: 365.00 − 8.45 = 356.55.
        tap(order.findViewById(R.id.switchView));
        assertTrue(texts(order).contains("合计：¥|356|.55"));
        tap(order.findViewById(R.id.tvSubmit));
        // Submitting waits on the server, so the test waits for the pay screen to be started
        // before calling next.
        waitUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
        PayBillActivity pay = next(order, PayBillActivity.class);
        waitUntil(() -> texts(pay).contains("支付宝"));
        // The pay screen shows the same 356.55 and a countdown.
        assertTrue(texts(pay), texts(pay).contains("应付金额（元）|356.55|支付剩余时间 00:"));

        // Alipay answers cancelled: no wait screen, the bill stays to be paid.
        tap(pay.findViewById(R.id.btnConfirm));
        // Sleeps half a second and then runs pending work, so a wait screen started by the payment
        // answer would be caught.
        Thread.sleep(500);
        waitUntil(() -> true);
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertTrue(!pay.isFinishing());

        ShoppingCartActivity cart = open(ShoppingCartActivity.class, new Intent());
        // The checked-out lines have left the server's cart.
        waitUntil(() -> texts(cart).contains("购物车还是空的"));
    }

    /** What the WeChat app sends back to the app's WXPayEntryActivity after a payment. */
    private static Intent weChatAnswer(int errCode) throws Exception {
        // The SDK's own toBundle writes the response into the Bundle, so its keys are the ones the
        // SDK reads back.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp", from = "com.tencent.mm";
        int version = 0x27000D00;
        // The checksum is the MD5 of a fixed slice of the content, version, package and a constant
        // string. It is formatted as 32 lowercase hex digits and sent as bytes.
        String signed = (content + version + from + "mMcShCsTr").substring(1, 9);
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes())));
        // The token key and the message extras travel beside the response bundle in one intent.
        return new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", version)
                .putExtra("_mmessage_appPackage", from)
                .putExtra("_mmessage_checksum", md5.getBytes());
    }

    @Test
    public void aWeChatResultReachesThePayScreen() throws Exception {
        signIn();
        OrderActivity order = orderFromCart();
        tap(order.findViewById(R.id.tvSubmit));
        waitUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
        PayBillActivity pay = next(order, PayBillActivity.class);
        waitUntil(() -> texts(pay).contains("微信"));
        ViewGroup payTypes = pay.findViewById(R.id.llChargeType);
        // The second pay type is WeChat. With no WeChat app installed, the pay screen only toasts.
        tap(payTypes.getChildAt(1));
        tap(pay.findViewById(R.id.btnConfirm));
        waitUntil(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));

        // A cancelled result leaves the pay screen starting nothing.
        open(WXPayEntryActivity.class, weChatAnswer(BaseResp.ErrCode.ERR_USER_CANCEL));
        waitUntil(() -> true);
        assertNull(shadowOf(pay).getNextStartedActivity());

        AtomicInteger checks = new AtomicInteger();
        // Counts payment-status checks while still answering with the default reply.
        server.userRoute("Payment/PaymentIsSuccess", call -> {
            checks.incrementAndGet();
            return call.previous.handle(call);
        });
        // A success result makes the pay screen start the wait screen.
        open(WXPayEntryActivity.class, weChatAnswer(BaseResp.ErrCode.ERR_OK));
        OrderWaitActivity wait = next(pay, OrderWaitActivity.class);
        // The stand-in never sees the money arrive: the wait screen keeps waiting.
        waitUntil(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(wait).contains("等待完成支付"));
        // It asks again two seconds later, not at once.
        long asked = System.currentTimeMillis();
        // No second check may come within half a second of the first, so the count stays at 1.
        waitUntil(() -> checks.get() > 1 || System.currentTimeMillis() > asked + 500);
        assertEquals(1, checks.get());
        // Moving the main looper's clock on by two seconds releases the delayed check, and the
        // count reaches 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> checks.get() == 2);
        // No dialog is shown while it waits, and the back button closes the wait screen.
        assertNull(dialog(wait));
        tap(wait.findViewById(R.id.tvBack));
        assertTrue(wait.isFinishing());
    }

    @Test
    public void goldCouponsSwitchedOnBeforeTheirQuotaArrivesCountInTheTotal() throws Exception {
        signInWithAccount();
        // One latch signals that the gold quota was asked for. The other holds the reply until the
        // switch has been tapped.
        CountDownLatch quotaAsked = new CountDownLatch(1), switched = new CountDownLatch(1);
        server.userRoute("Mall/GetOrderGold", call -> {
            quotaAsked.countDown();
            // Blocks the reply for up to 10 seconds, and for no longer than it takes the switch to
            // be tapped.
            switched.await(10, TimeUnit.SECONDS);
            return call.previous.handle(call);
        });
        ShoppingCartActivity cart = open(ShoppingCartActivity.class, new Intent());
        waitUntil(() -> texts(cart).contains("保温杯"));
        tap(cart.findViewById(R.id.ivSelectAll));
        tap(cart.findViewById(R.id.tvOpt));
        OrderActivity order = next(cart, OrderActivity.class);
        quotaAsked.await(10, TimeUnit.SECONDS);
        // The switch is tapped while the quota reply is still held back.
        tap(order.findViewById(R.id.switchView));
        switched.countDown();
        waitUntil(() -> texts(order).contains("抵 8.45 元") && texts(order).contains("满100减10"));
        // Once the quota arrives, the earlier switch still counts: 365.00 − 8.45 = 356.55.
        assertTrue(texts(order), texts(order).contains("合计：¥|356|.55"));
    }
}
