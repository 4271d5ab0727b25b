/*
 * Checks the shopping order list and detail screens against orders kept by the stub server. One
 * test places an unpaid order through call, cancels it from the list and deletes it from its
 * detail, ending with the server reporting that it does not exist. The other follows an already
 * shipped order through the tabs, tracking and after-sale screens. The list stays open while the
 * detail acts, and must drop the deleted order without being reopened.
 */
package com.quanolio.weicai.my;

import android.support.design.widget.TabLayout;

import com.quanolio.weicai.R;
import com.quanolio.weicai.buy.AfterMarketActivity;
import com.quanolio.weicai.buy.ExpressActivity;
import com.quanolio.weicai.home.MainActivity;
import com.quanolio.weicai.model.RespOrderDetail;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShoppingOrderTest extends AccountTestCase {

    /**
     * Waits for the shipped 蓝牙耳机 order, which the account holds before either test adds one, so
     * the list is loaded when returned.
     */
    private ShoppingRecordActivity openOrders() throws Exception {
        MainActivity main = openMyTab();
        ShoppingRecordActivity orders = open(main, main.findViewById(R.id.llShop), ShoppingRecordActivity.class);
        waitUntil(() -> shows(orders, "蓝牙耳机"));
        return orders;
    }

    @Test
    public void anUnpaidOrderIsCancelledAndThenDeletedFromItsDetail() throws Exception {
        signIn();
        // The new order's id is kept to ask the server for it after deletion.
        String id = call("Mall/BuildGoodsOrder", "AddressId", "1", "CouponIdList", "",
                "GoodsArr", "[{\"GoodsId\":2,\"ModelId\":201,\"BuyCount\":2}]")
                .getAsJsonObject("Data").get("OrderId").getAsString();
        ShoppingRecordActivity orders = openOrders();
        assertTrue(texts(orders), shows(orders, "纯棉T恤") && shows(orders, "待支付"));

        // Changing one's mind in the dialog leaves the order as it was.
        tap(find(orders, "取消订单"));
        dismiss();
        assertTrue(shows(orders, "去支付"));

        tap(find(orders, "取消订单"));
        // Confirmed this time. The row turns to 交易关闭, while the detail labels the same order 交易取消.
        confirm();
        waitUntil(() -> shows(orders, "交易关闭"));
        assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());

        clickRow(orders, "纯棉T恤");
        ShoppingOrderDetailActivity detail = follow(orders, ShoppingOrderDetailActivity.class);
        waitUntil(() -> shows(detail, "交易取消"));
        tap(find(detail, "删除订单"));
        confirm();
        // The row must leave the open list, and the detail screen closes itself.
        waitUntil(() -> !shows(orders, "纯棉T恤"));
        assertTrue(detail.isFinishing());
        assertEquals("订单删除成功", ShadowToast.getTextOfLatestToast());
        // The server's Message confirms that the order is gone there too.
        assertEquals("订单不存在", call("MALL/GetOrderDetails", "orderId", id).get("Message").getAsString());
    }

    @Test
    public void aShippedOrderShowsUnderItsTabWithTrackingAndAfterSale() throws Exception {
        signIn();
        ShoppingRecordActivity orders = openOrders();
        ((TabLayout) orders.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Tab index 1 is expected to be empty, and tab index 3 to hold the shipped order.
        waitUntil(() -> shows(orders, "暂无订单"));
        ((TabLayout) orders.findViewById(R.id.tabLayout)).getTabAt(3).select();
        waitUntil(() -> shows(orders, "蓝牙耳机"));

        tap(find(orders, "查看物流"));
        // Tracking gets the order id 1001 as a long extra. If the extra were missing, the default
        // 0 would fail the check.
        assertEquals(1001, shadowOf(orders).getNextStartedActivity().getLongExtra("id", 0));

        clickRow(orders, "蓝牙耳机");
        ShoppingOrderDetailActivity detail = follow(orders, ShoppingOrderDetailActivity.class);
        waitUntil(() -> shows(detail, "订单已发货"));
        assertTrue(shows(detail, "科技园1号"));
        tap(find(detail, "申请售后"));
        // The after-sale screen receives the whole order detail as a parcelable, checked here
        // through its address.
        RespOrderDetail.Bean order = follow(detail, AfterMarketActivity.class).getIntent().getParcelableExtra("order");
        assertEquals("科技园1号", order.Address.AddressDetail);
        // A shipped order offers no cancel.
        assertFalse(shows(detail, "取消订单"));
    }
}
