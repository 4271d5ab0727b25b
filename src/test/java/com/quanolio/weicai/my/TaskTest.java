/*
 * Opens the task screen from the check-in button, claims the prize of a finished task and starts
 * an open one. It then switches to the second tab, where a different set of tasks is listed.
 */
package com.quanolio.weicai.my;

import android.app.Application;
import android.widget.RadioButton;

import com.quanolio.weicai.R;
import com.quanolio.weicai.home.MainActivity;
import com.quanolio.weicai.turntable.TurntableActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskTest extends AccountTestCase {

    @Test
    public void aFinishedTaskPaysItsPrizeAndAnOpenOneStarts() throws Exception {
        StubServer.User user = signIn();
        MainActivity main = openMyTab();
        TaskActivity tasks = open(main, main.findViewById(R.id.tvCheckIn), TaskActivity.class);
        waitUntil(() -> shows(tasks, "去领取"));
        assertTrue(shows(tasks, "每日签到") && shows(tasks, "进行中") && shows(tasks, "开始任务"));

        tap(find(tasks, "去领取"));
        waitUntil(() -> shows(tasks, "已领取"));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        // After the claim the stub account's balance must read 20100, taken straight from the
        // server's record.
        assertEquals(20100, user.account.BounsMoney);

        tap(find(tasks, "开始任务"));
        // Starting the task must open the turntable, read from the application's next started
        // intent.
        assertEquals(TurntableActivity.class.getName(), shadowOf((Application) RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());

        ((RadioButton) tasks.findViewById(R.id.rbRight)).setChecked(true);
        waitUntil(() -> shows(tasks, "完善个人资料"));
        // The second tab lists other tasks and not the daily check-in.
        assertTrue(shows(tasks, "首次商城购物") && !shows(tasks, "每日签到"));
    }
}
