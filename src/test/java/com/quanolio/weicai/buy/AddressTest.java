/*
 * Drives the address screens against StubServer after signing in the seed user, whose seeded
 * addresses include 体育西路100号 and 科技园1号. Robolectric only records the screens a screen starts, so
 * each test keeps the started intent and hands results back with receiveResult, as Android would
 * on return. The first test follows the order flow: order, list, editor and back. The second opens
 * the list without extras, as a plain manager.
 */
package com.quanolio.weicai.buy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.model.RespCartList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B5: the address list; add, edit, default, delete; pick one for an order. */
public class AddressTest extends ShopTestCase {

    /**
     * Fills a field by setting its text directly, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The editor's area picker, confirmed on its first province, city and county. */
    private void pickFirstArea(EditAddressActivity edit) throws Exception {
        // The area row opens the picker as a dialog; the test waits until it shows before reading
        // it as the latest dialog.
        tap(edit.findViewById(R.id.llCity));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog picker = ShadowDialog.getLatestDialog();
        // Confirms the picker's starting choice, which the assertion below expects to be 北京市 北京市
        // 东城区.
        find(picker.getWindow().getDecorView(), "确定").performClick();
    }

    @Test
    public void aNewAddressIsAddedAndPickedForTheOrder() throws Exception {
        signIn();
        // One cart line, passed to the order screen in the "list" extra.
        RespCartList.Bean cup = new RespCartList.Bean();
        cup.GoodsId = 3;
        cup.ModelId = 301;
        cup.BuyCount = 1;
        cup.DiscountPrice = 99;
        ArrayList<RespCartList.Bean> list = new ArrayList<>();
        list.add(cup);
        OrderActivity order = open(OrderActivity.class, new Intent().putParcelableArrayListExtra("list", list));
        // The order screen loads an address from the server before the list can be opened.
        waitUntil(() -> texts(order).contains("科技园1号"));

        tap(order.findViewById(R.id.vAddressInfo));
        // peek, not get, leaves the intent queued; it is kept to match the list's result to this
        // request later.
        Intent toList = shadowOf(order).peekNextStartedActivity();
        ManagerAddressActivity addresses = next(order, ManagerAddressActivity.class);
        waitUntil(() -> texts(addresses).contains("体育西路100号"));
        tap(addresses.findViewById(R.id.tvRight));
        Intent toEditor = shadowOf(addresses).peekNextStartedActivity();
        EditAddressActivity edit = next(addresses, EditAddressActivity.class);
        type(edit, R.id.etName, "王五");
        type(edit, R.id.etPhone, "13900001111");
        type(edit, R.id.etAddress, "人民路8号");
        type(edit, R.id.etPostcode, "100000");
        // No area picked yet.
        tap(edit.findViewById(R.id.tvRight));
        // Validation rejects the save before anything is sent.
        assertEquals("地区不能为空", ShadowToast.getTextOfLatestToast());
        pickFirstArea(edit);
        assertEquals("北京市 北京市 东城区", ((TextView) edit.findViewById(R.id.tvCity)).getText().toString());
        tap(edit.findViewById(R.id.tvRight));
        // The editor finishes only once the server has accepted the new address.
        waitUntil(edit::isFinishing);
        assertEquals("添加地址成功", ShadowToast.getTextOfLatestToast());

        // Only the result code comes back; the list is expected to reload and show the new
        // address.
        shadowOf(addresses).receiveResult(toEditor, shadowOf(edit).getResultCode(), null);
        waitUntil(() -> texts(addresses).contains("王五|13900001111|北京市东城区人民路8号"));
        // Row 2 is the new address, after the two seeded ones; opened from the order screen, a row
        // tap finishes the list with that address.
        tap(row(addresses, 2).findViewById(R.id.llInfo));
        assertTrue(addresses.isFinishing());
        // The list's result intent carries the picked address back to the order screen.
        shadowOf(order).receiveResult(toList, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        waitUntil(() -> texts(order).contains("王五|13900001111|北京市东城区人民路8号"));
    }

    @Test
    public void theDefaultIsSetAddressesAreEditedAndDeleted() throws Exception {
        signIn();
        // As the settings screen opens it: no extras, rows don't pick.
        ManagerAddressActivity addresses = open(ManagerAddressActivity.class, new Intent());
        waitUntil(() -> texts(addresses).contains("体育西路100号"));
        tap(row(addresses, 0).findViewById(R.id.llInfo));
        // Checked right after the tap: picking would have finished the screen.
        assertFalse(addresses.isFinishing());

        // Setting a default asks first; the positive button confirms it.
        tap(row(addresses, 1).findViewById(R.id.tvDefaultAddress));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        int green = addresses.getResources().getColor(R.color.text_green);
        // The row's default label turning text_green marks the new default.
        waitUntil(() -> ((TextView) row(addresses, 1).findViewById(R.id.tvDefaultAddress)).getCurrentTextColor() == green);
        // A fresh list shows the server's order after the change.
        ManagerAddressActivity reopened = open(ManagerAddressActivity.class, new Intent());
        // The default comes first.
        waitUntil(() -> texts(reopened).startsWith("返回|管理收货地址|添加|小彩|13800138000|广东省广州市天河区体育西路100号"));

        // Row 1 is now 科技园1号, since the new default moved 体育西路100号 to the top.
        tap(row(reopened, 1).findViewById(R.id.tvEdit));
        Intent toEditor = shadowOf(reopened).peekNextStartedActivity();
        EditAddressActivity edit = next(reopened, EditAddressActivity.class);
        // The editor opens filled with the row's area.
        assertEquals("广东省 深圳市 南山区", ((TextView) edit.findViewById(R.id.tvCity)).getText().toString());
        type(edit, R.id.etAddress, "科技园2号");
        tap(edit.findViewById(R.id.tvRight));
        waitUntil(edit::isFinishing);
        // The editor returns only a code, so no data intent is passed.
        shadowOf(reopened).receiveResult(toEditor, shadowOf(edit).getResultCode(), null);
        waitUntil(() -> texts(reopened).contains("广东省深圳市南山区科技园2号"));

        // Deletes row 0, the address just made default, again after confirming.
        tap(row(reopened, 0).findViewById(R.id.tvDelete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !texts(reopened).contains("体育西路100号"));
        assertTrue(texts(reopened).contains("科技园2号"));
    }
}
