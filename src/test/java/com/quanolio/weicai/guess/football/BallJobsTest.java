/*
 * Exercises football and basketball guessing along the path a home-tab tile takes. openTile routes
 * an action through ActionRouter and opens whatever screen it starts, and next() follows each
 * later screen the same way, so every step goes through real intents. Text checks use shown(),
 * which joins the visible texts with " | ", and they first wait for stub-server data. The bet
 * tests sign in on the stub server, read the bean balance from its account object, and act on the
 * bottom panel, whose views are looked up inside its own container.
 */
package com.quanolio.weicai.guess.football;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quanolio.weicai.App;
import com.quanolio.weicai.AppTestCase;
import com.quanolio.weicai.R;
import com.quanolio.weicai.common.ActionRouter;
import com.quanolio.weicai.model.ActionBean;
import com.quanolio.weicai.model.BallGameInfo;
import com.quanolio.weicai.model.ParametersBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Football and basketball guessing, from the home tab's game tiles on. */
public class BallJobsTest extends AppTestCase {

    /** Opens a game as its home-tab tile does: the tile's action goes through ActionRouter. */
    private Activity openTile(String action, String code) {
        // Built like the tile's own action: type activity, the screen name as value, and the game
        // code as its only parameter.
        ActionBean bean = new ActionBean();
        bean.ActionType = "activity";
        bean.ActionValue = action;
        bean.Parameters = new ArrayList<>();
        bean.Parameters.add(new ParametersBean("code", code));
        ActionRouter.route(bean);
        // Robolectric only records the start, so the recorded intent is opened here; if nothing
        // was started, the null intent makes open fail.
        return open(shadowOf((Application) App.getContext()).getNextStartedActivity());
    }

    private Activity open(Intent intent) {
        try {
            // The screen class comes from the intent's component; a name that is not a class
            // becomes a test failure instead of a checked exception.
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen the activity started last. */
    private Activity next(Activity from) {
        // Each call consumes one recorded start, so calls must follow their taps in order.
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** Taps after the screens' 200 ms double-tap filter. */
    private static void tap(View view) throws InterruptedException {
        // Sleeping 210 ms, just over the 200 ms filter, keeps taps in quick succession from being
        // dropped as double taps.
        Thread.sleep(210);
        view.performClick();
    }

    /** What the user reads: the visible texts, in order. */
    private static String shown(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts, " | ");
        return texts.toString();
    }

    private static String shown(Activity activity) {
        return shown(activity.getWindow().getDecorView());
    }

    /** Waits for the dialog showing this text and returns all it shows. */
    private String dialog(String text) throws Exception {
        // Requiring isShowing keeps an earlier, dismissed dialog with the same text from matching.
        waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && shown(dialog.getWindow().getDecorView()).contains(text);
        });
        // Returns everything the dialog shows, so callers can check more than the text they waited
        // for.
        return shown(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private void waitFor(Activity activity, String text) throws Exception {
        waitUntil(() -> shown(activity).contains(text));
    }

    private static View row(Activity activity, int index) {
        return ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(index);
    }

    /** A view of the bet panel at the bottom of a match detail (the pages above reuse some ids). */
    private static View panel(Activity detail, int id) {
        // Searching inside flContainer keeps a view with the same id on the pages above from being
        // found first.
        return detail.findViewById(R.id.flContainer).findViewById(id);
    }

    /** The detail of yc's next open match, 切尔西 VS 阿森纳, as its list row opens it. */
    private Activity openOpenMatch() throws Exception {
        Activity list = openTile("football", "yc");
        waitFor(list, "阿森纳");
        // Row 1 of the yc list is the open 切尔西 VS 阿森纳 match, and the detail's 1.90/5,000 quote
        // signals that its data has loaded.
        tap(row(list, 1));
        Activity detail = next(list);
        waitFor(detail, "1.90/5,000");
        return detail;
    }

    @Test
    public void matchListsShowComingAndFinishedMatches() throws Exception {
        Activity football = openTile("football", "yc");
        waitFor(football, "阿森纳");
        String rows = shown(football);
        // The message argument prints the whole list when the check fails.
        assertTrue(rows, rows.contains("利物浦 | VS | 曼城") && rows.contains("切尔西 | VS | 阿森纳"));
        assertTrue(rows, rows.contains("0时00分00秒") && rows.contains("0时29分") && rows.contains("开盘  | 8,000"));
        // The history icon opens the finished matches of the same league.
        tap(football.findViewById(R.id.ivHistory));
        Activity finished = next(football);
        waitFor(finished, "(已结束)");
        assertTrue(shown(finished), shown(finished).contains("阿森纳 | 1 : 2 | 利物浦"));

        Activity basketball = openTile("basketball", "cba");
        waitFor(basketball, "新疆 | VS | 辽宁");
        tap(basketball.findViewById(R.id.ivHistory));
        Activity history = next(basketball);
        waitFor(history, "(已结束)");
        assertTrue(shown(history), shown(history).contains("辽宁 | 92 : 98 | 广东"));
    }

    @Test
    public void matchDetailShowsQuotesPredictionOddsAndStandings() throws Exception {
        Activity detail = openOpenMatch();
        assertTrue(shown(detail).contains("切尔西近3场 0胜2平1负"));
        ((ViewPager) detail.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Page 1 of the pager holds the odds, which load only once the page is shown.
        waitFor(detail, "威廉希尔");
        tap(detail.findViewById(R.id.tvVsDetail));
        Activity headToHead = next(detail);
        assertTrue(shown(headToHead).contains("近1场交锋，切尔西0胜1平0负 | 20"));

        Activity basketball = openTile("basketball", "nba");
        waitFor(basketball, "凯尔特人");
        tap(row(basketball, 0));
        Activity nbaDetail = next(basketball);
        waitFor(nbaDetail, "球队排名");
        tap(nbaDetail.findViewById(R.id.tvRankingDetail));
        // The ranking screen lists the eastern and western tables one after the other.
        String ranking = shown(next(nbaDetail));
        assertTrue(ranking, ranking.contains("东部排名") && ranking.contains("凯尔特人 | 2 | 雄鹿")
                && ranking.contains("西部排名") && ranking.contains("0.67"));
    }

    @Test
    public void aBetAndAMarketSpendBeansAndShowInTheQuotes() throws Exception {
        StubServer.User user = signIn();
        Activity detail = openOpenMatch();
        // Opening the bet tab shows the handicap line; the guest side and a 1,000 stake are then
        // chosen.
        tap(panel(detail, R.id.llBet));
        waitFor(detail, "客受让1球");
        tap(panel(detail, R.id.llGuest));
        tap(panel(detail, R.id.tvAdd1000));
        tap(panel(detail, R.id.tvConfirm));
        String confirm = dialog("投注确定");
        // The confirm dialog repeats the choice: guest win at 1.90 for 1,000 beans.
        assertTrue(confirm, confirm.contains("客胜 | 赔        率： | 1.90 | 投注金额： | 1000猜豆"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm));
        dialog("恭喜您投注成功");
        // The stub account's balance drops by the 1,000 stake as soon as the bet succeeds.
        assertEquals(19000, user.account.BounsMoney);
        waitFor(detail, "1.90/1,000");

        // The dot button asks before switching to the full panel, which offers opening a market.
        tap(detail.findViewById(R.id.btnDot));
        dialog("确定切换到完整投注面板吗");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm));
        waitUntil(() -> panel(detail, R.id.llOpen) != null);
        tap(panel(detail, R.id.llOpen));
        waitFor(detail, "主胜1.90");
        tap(panel(detail, R.id.tvAdd1000));
        // Worked: a 1,000 market at odds 1.90 needs 1,000 × 1.90 = 1,900 beans, so the balance
        // later goes from 19,000 to 17,100.
        assertTrue(shown(detail).contains("需猜豆 1,900"));
        tap(panel(detail, R.id.tvConfirm));
        dialog("开盘确定");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm));
        dialog("恭喜您开盘成功");
        assertEquals(17100, user.account.BounsMoney);
        waitFor(detail, "1.90/6,000");
        assertTrue(shown(detail).contains("17,100"));
    }

    @Test
    public void betsNeedASignedInUserAnAmountAndEnoughBeans() throws Exception {
        Activity detail = openOpenMatch();
        tap(panel(detail, R.id.llBet));
        // A one-element array lets the lambda keep the intent it found.
        Intent[] login = new Intent[1];
        waitUntil(() -> (login[0] = shadowOf((Application) App.getContext()).getNextStartedActivity()) != null);
        assertEquals("com.quanolio.weicai.login.LoginActivity", login[0].getComponent().getClassName());
        // Without a signed-in user, the tap starts the login screen and leaves the panel hidden.
        assertFalse(panel(detail, R.id.llDialog).isShown());

        // Signs in with 1,500 beans, so a second 1,000 added to the stake exceeds the balance.
        signIn().account.BounsMoney = 1500;
        tap(panel(detail, R.id.llBet));
        waitFor(detail, "1,500");
        tap(panel(detail, R.id.tvConfirm));
        // Confirming with no amount only shows a toast.
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        tap(panel(detail, R.id.tvAdd1000));
        tap(panel(detail, R.id.tvAdd1000));
        assertEquals("超出总金额", ShadowToast.getTextOfLatestToast());
        // Worked: 1,000 + 1,000 = 2,000, which is more than 1,500, so the second add is refused
        // and the amount stays at 1,000.
        assertEquals("1,000", ((TextView) panel(detail, R.id.tvMoney)).getText().toString());
    }

    @Test
    public void schedulesAndStandingsOfALeagueAndACup() throws Exception {
        Activity league = openTile("football", "yc");
        assertTrue(shown(league).contains("英超赛程 | 查看赛程 | 联赛积分排行"));
        // llRace opens the schedule and llScore opens the standings, for leagues and cups alike.
        tap(league.findViewById(R.id.llRace));
        Activity rounds = next(league);
        waitFor(rounds, "切尔西");
        assertTrue(shown(rounds).contains("第5轮") && shown(rounds).contains("利物浦 | VS | 曼城"));
        tap(league.findViewById(R.id.llScore));
        Activity table = next(league);
        waitFor(table, "曼城");
        assertTrue(shown(table).contains("1 | 9 | 3 | 0 | 0 | 6 | 1 | 5"));

        // A cup opens under the football_cup action and splits its schedule into group and
        // knockout stages.
        Activity cup = openTile("football_cup", "ogb");
        assertTrue(shown(cup).contains("杯赛积分排行"));
        tap(cup.findViewById(R.id.llRace));
        Activity groups = next(cup);
        waitFor(groups, "皇马 | 3 : 1 | 巴黎");
        assertTrue(shown(groups).contains("小组赛 | 淘汰赛"));
        tap(cup.findViewById(R.id.llScore));
        Activity groupTables = next(cup);
        waitFor(groupTables, "皇马");
        // Choosing entry 1 shows another group, so 巴萨 appears and the first group's 皇马 row is
        // gone.
        row(groupTables, 1).performClick();
        waitFor(groupTables, "巴萨");
        assertFalse(shown(groupTables).contains("皇马 |"));
    }

    @Test
    public void theBetPanelGoesAtTheSealEvenUnderAnotherScreen() throws Exception {
        signIn();
        Activity list = openTile("football", "yc");
        waitFor(list, "阿森纳");
        tap(row(list, 1));
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The list hands the match to the detail as the parcelable "info" extra; cutting its
        // countdown to 2 seconds brings the seal within the test's reach.
        BallGameInfo info = intent.getParcelableExtra("info");
        info.BetSealCountdownSeconds = 2;
        ActivityController<FootballDetailActivity> detail =
                Robolectric.buildActivity(FootballDetailActivity.class, intent.putExtra("info", info)).setup();
        assertTrue(detail.get().findViewById(R.id.flBottom).isShown());
        // Pausing, stopping and saving state put the detail in the background, as if another
        // screen covered it.
        detail.pause().stop().saveInstanceState(new Bundle());
        // Advancing the main looper by 3 seconds, past the 2-second countdown, must still hide the
        // panel while the screen is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, detail.get().findViewById(R.id.flBottom).getVisibility());
    }
}
