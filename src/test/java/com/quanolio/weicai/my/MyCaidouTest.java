/*
 * Follows the caidou screens: the balance and ways to earn, the detail list, and month bills
 * opened from the newest month or through the filter's month picker. The month to pick is computed
 * from the clock, the same way as the expected date extra, so the test holds whatever month it
 * runs in.
 */
package com.quanolio.weicai.my;

import android.app.Application;

import com.quanolio.weicai.R;
import com.quanolio.weicai.home.MainActivity;
import com.quanolio.weicai.turntable.TurntableActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyCaidouTest extends AccountTestCase {

    @Test
    public void beansShowTheWaysToEarnAndTheDetailsByMonth() throws Exception {
        signIn();
        MainActivity main = openMyTab();
        MyCaidouActivity beans = open(main, main.findViewById(R.id.llCaidou), MyCaidouActivity.class);
        waitUntil(() -> shows(beans, "幸运大转盘"));
        // 20,000 is the balance shown with a thousands separator.
        assertTrue(shows(beans, "20,000") && shows(beans, "每日签到"));
        clickRow(beans, "幸运大转盘");
        // The lucky wheel row must start the turntable screen, read from the application's next
        // started intent.
        assertEquals(TurntableActivity.class.getName(), shadowOf((Application) RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());

        CaidouDetailActivity details = open(beans, beans.findViewById(R.id.tvRight), CaidouDetailActivity.class);
        waitUntil(() -> shows(details, "+100猜豆"));
        assertTrue(shows(details, "-500猜豆") && shows(details, "足球竞猜投注"));

        // The first month is the newest record's: its bill lists it.
        MonthBillActivity bill = open(details, find(details, "月账单 >"), MonthBillActivity.class);
        waitUntil(() -> shows(bill, "+100猜豆"));

        // The filter opens the bill of the month picked: the sign-up reward's, 800 hours ago.
        Calendar signUp = Calendar.getInstance();
        // 800 hours is about 33 days back. The month is computed rather than assumed, since it can
        // be one or two months earlier.
        signUp.add(Calendar.HOUR, -800);
        tap(details.findViewById(R.id.tvRight));
        // The month goes in as Calendar gives it, counted from 0.
        pick(signUp.get(Calendar.YEAR), signUp.get(Calendar.MONTH));
        MonthBillActivity picked = follow(details, MonthBillActivity.class);
        // The date extra is six digits, the year followed by the two-digit month.
        assertEquals(new SimpleDateFormat("yyyyMM").format(signUp.getTime()), picked.getIntent().getStringExtra("date"));
        waitUntil(() -> shows(picked, "+10000猜豆"));
        // The -500 spend is not in that month's bill.
        assertTrue(!shows(picked, "-500猜豆"));
    }
}
