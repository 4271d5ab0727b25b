/*
 * Drives the after-sale screens of one seeded shipped order: the parcel list and its trace, then
 * refund, return and exchange requests started from the after-sale menu. Each test signs in first.
 * The request tests open the menu with the intent that orderItem builds, so every screen works on
 * order 1001 and model 101. A screen is reached only through next, which opens whatever the
 * previous screen last started. So the tap that starts a screen must come before the matching next
 * call.
 */
package com.quanolio.weicai.buy;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quanolio.weicai.R;
import com.quanolio.weicai.model.RespOrderDetail;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** B6 and B7: a shipped order's tracking; after-sale requests, their status and undo. */
public class AfterSaleTest extends ShopTestCase {

    /** The seeded shipped order's item, as the order detail screen hands it on. */
    private static Intent orderItem() {
        // These fields feed the menu's item row. The row later shows ¥169.00 from DiscountPrice,
        // not the 199 list price, with count 1.
        RespOrderDetail.OrderGoodsListBean goods = new RespOrderDetail.OrderGoodsListBean();
        goods.GoodsId = 1;
        goods.ModelId = 101;
        goods.ModelName = "蓝牙耳机";
        goods.ModelDetails = "黑色";
        goods.Price = 199;
        goods.DiscountPrice = 169;
        goods.Count = 1;
        // The order number must match the seeded order, because the refund status screen later
        // shows it after 订单编号.
        return new Intent().putExtra("orderId", 1001).putExtra("orderSN", "SO20240110001").putExtra("info", goods);
    }

    @Test
    public void theOrdersPackagesShowTheirTrace() throws Exception {
        signIn();
        // As the order screens open it: the order id as a long.
        ExpressActivity express = open(ExpressActivity.class, new Intent().putExtra("id", 1001L));
        // texts joins every visible string with |, so this substring also fixes the order of the
        // package count, carrier line, state and item.
        waitUntil(() -> texts(express).contains("共1个包裹|顺丰速运: SF1234567890|在途中|蓝牙耳机|黑色"));
        // Row 0 is the single package in the list.
        tap(row(express, 0));
        ExpressDetailActivity trace = next(express, ExpressDetailActivity.class);
        // The trace lines run newest first: today's 08:20 entry comes before yesterday's 18:05
        // entry.
        assertTrue(texts(trace), texts(trace).contains("在途中|顺丰速运: SF1234567890|官方电话: 95338|小彩 13800138000 广东省深圳市南山区科技园1号"
                + "|今天|08:20|●|快件已到达【深圳南山营业点】|昨天|18:05|●|快件已从【广州转运中心】发出|"));
    }

    @Test
    public void aRefundIsAppliedForShownAndUndone() throws Exception {
        signIn();
        AfterMarketActivity menu = open(AfterMarketActivity.class, orderItem());
        assertTrue(texts(menu).contains("蓝牙耳机|黑色|¥|169|.00|x 1"));
        tap(menu.findViewById(R.id.llRefund));
        ApplyRefundActivity refund = next(menu, ApplyRefundActivity.class);
        tap(refund.findViewById(R.id.llReason));
        // dialog returns the picker only once its dialog is showing, so its list is read after
        // this wait.
        waitUntil(() -> dialog(refund) != null);
        DialogFragment reasons = dialog(refund);
        ViewGroup list = reasons.getView().findViewById(R.id.recycler);
        // The list needs five reasons before a child can be tapped. The third one, at index 2, is
        // the reason checked on the form afterwards.
        waitUntil(() -> list.getChildCount() == 5);
        tap(list.getChildAt(2));
        tap(reasons.getView().findViewById(R.id.tvConfirm));
        waitUntil(() -> texts(refund).contains("退款原因|快递/物流一直未到"));
        ((EditText) refund.findViewById(R.id.etRemark)).setText("等了两周");
        tap(refund.findViewById(R.id.tvConfirm));
        // The form finishes once the request is accepted. The status screen it started is then
        // opened from the intent it left.
        waitUntil(refund::isFinishing);
        RefundDetailActivity status = next(refund, RefundDetailActivity.class);
        waitUntil(() -> texts(status).contains("退款原因：快递/物流一直未到"));
        // A new request shows as awaiting review, with links to fill in return shipping and to
        // undo.
        assertTrue(texts(status), texts(status).contains("等待平台审核|我们将在1~3个工作日内完成审核，请耐心等待|填写退货物流|>|撤销申请|"));
        assertTrue(texts(status).contains("提交退款申请，等待平台审核|订单编号：SO20240110001|蓝牙耳机"));

        // One request per item at a time.
        tap(menu.findViewById(R.id.llTuihuo));
        ApplyRefundActivity again = next(menu, ApplyRefundActivity.class);
        tap(again.findViewById(R.id.tvConfirm));
        waitUntil(() -> "该商品已在售后中".equals(ShadowToast.getTextOfLatestToast()));

        // This only checks that the status screen starts the return-shipping form; the form is
        // never filled.
        tap(status.findViewById(R.id.llWriteExpress));
        next(status, WriteExpressActivity.class);
        // Undo closes the status screen and toasts that the request was withdrawn.
        tap(status.findViewById(R.id.tvUndo));
        waitUntil(status::isFinishing);
        assertEquals("已撤销", ShadowToast.getTextOfLatestToast());
        // Undone, the item may be sent again.
        tap(again.findViewById(R.id.tvConfirm));
        waitUntil(again::isFinishing);
    }

    @Test
    public void anExchangeIsApplied() throws Exception {
        signIn();
        AfterMarketActivity menu = open(AfterMarketActivity.class, orderItem());
        tap(menu.findViewById(R.id.llExchange));
        ApplyRepairActivity exchange = next(menu, ApplyRepairActivity.class);
        assertTrue(texts(exchange).contains("蓝牙耳机|黑色|¥|169|.00|x 1|换货原因|"));
        tap(exchange.findViewById(R.id.llReason));
        waitUntil(() -> dialog(exchange) != null);
        // No reason is tapped, so confirm keeps the picker's preselected reason, which the status
        // screen then shows.
        tap(dialog(exchange).getView().findViewById(R.id.tvConfirm));
        tap(exchange.findViewById(R.id.tvConfirm));
        waitUntil(exchange::isFinishing);
        RefundDetailActivity status = next(exchange, RefundDetailActivity.class);
        waitUntil(() -> texts(status).contains("提交换货申请，等待平台审核"));
        // The status screen labels the reason 退款原因 for an exchange as well.
        assertTrue(texts(status).contains("退款原因：产品质量原因"));
    }
}
