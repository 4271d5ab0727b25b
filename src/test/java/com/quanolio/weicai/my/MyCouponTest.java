/*
 * Checks the coupon screen and its monthly detail. The detail's month header is compared with a
 * label built by month(). One detail screen is reused for each month picked. Each time the test
 * waits on the header text, so the totals it reads belong to that month.
 */
package com.quanolio.weicai.my;

import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.home.MainActivity;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyCouponTest extends AccountTestCase {

    private static String month(Calendar calendar) {
        // Adds 1 because Calendar months count from 0: the twelfth month prints as 12月, not 11月.
        return calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月";
    }

    private static String text(CouponDetailActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void couponsShowTheWaysToEarnAndTheTotalsOfAMonth() throws Exception {
        signIn();
        MainActivity main = openMyTab();
        MyCouponActivity coupons = open(main, main.findViewById(R.id.llCoupon), MyCouponActivity.class);
        waitUntil(() -> shows(coupons, "商城购物"));
        assertTrue(shows(coupons, "500") && shows(coupons, "试试手气"));

        CouponDetailActivity details = open(coupons, coupons.findViewById(R.id.tvRight), CouponDetailActivity.class);
        // The detail opens on the current month.
        waitUntil(() -> text(details, R.id.tvMonth).equals(month(Calendar.getInstance())));

        // The month of a lucky draw 900 hours ago holds that draw alone.
        Calendar draw = Calendar.getInstance();
        // 900 hours is 37.5 days back, when the test expects a lucky draw to have been made.
        draw.add(Calendar.HOUR, -900);
        tap(details.findViewById(R.id.llMonth));
        pick(draw.get(Calendar.YEAR), draw.get(Calendar.MONTH));
        waitUntil(() -> text(details, R.id.tvMonth).equals(month(draw)));
        // That month holds only the draw's 30, with nothing used and no -20 entry.
        assertEquals("获取优惠券：30", text(details, R.id.tvGet));
        assertEquals("使用优惠券：0", text(details, R.id.tvUsed));
        assertTrue(shows(details, "+30") && !shows(details, "-20"));

        // A month without any shows itself with nothing got or used.
        Calendar empty = Calendar.getInstance();
        // Three years back is expected to have no coupon records at all.
        empty.add(Calendar.YEAR, -3);
        tap(details.findViewById(R.id.llMonth));
        pick(empty.get(Calendar.YEAR), empty.get(Calendar.MONTH));
        waitUntil(() -> text(details, R.id.tvMonth).equals(month(empty)));
        // Only the got total is checked here, together with the absence of the draw's +30.
        assertEquals("获取优惠券：0", text(details, R.id.tvGet));
        assertTrue(!shows(details, "+30"));
    }
}
