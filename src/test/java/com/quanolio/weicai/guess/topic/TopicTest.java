/*
 * Checks the topics screen, reached through the third tile of the games tab. It covers staking on
 * options, the confirmation dialog, the balance, the records screen and a video option. openTopics
 * sets the list field, which option and control share; both find rows by their visible text. A
 * topic's control is taken from the first row, at or after the row showing its title, that holds
 * that view id. tap pairs each click with a wait so the list can update before the next lookup.
 */
package com.quanolio.weicai.guess.topic;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quanolio.weicai.R;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.guess.kuaisan.LotteryTestCase;
import com.quanolio.weicai.home.GameFragment;
import com.quanolio.weicai.home.MainActivity;
import com.quanolio.weicai.model.RespAccount;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A tall screen, so the first topics are all laid out. */
@Config(qualifiers = "h1600dp")
public class TopicTest extends LotteryTestCase {

    /**
     * Set by openTopics; option and control search only this list, so openTopics must run first.
     */
    private RecyclerView list;

    /** Opens the topics from the games tab's third tile, as a user does. */
    private Activity openTopics() throws Exception {
        Activity main = open(MainActivity.class, null);
        click(main.findViewById(R.id.rlGame));
        waitUntil(() -> true);
        // Only a GameFragment's list is clicked among the attached fragments.
        for (Fragment fragment : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GameFragment) {
                // Child 2 is the third laid-out tile, the one GameFragmentTest shows opening
                // TopicActivity.
                click(((RecyclerView) fragment.getView().findViewById(R.id.recycler)).getChildAt(2));
            }
        }
        Activity topics = openStarted(main);
        assertTrue(topics instanceof TopicActivity);
        list = topics.findViewById(R.id.recycler);
        waitUntil(() -> texts(list).contains("客队胜"));
        return topics;
    }

    /** The option row with this text. */
    private View option(String text) {
        // The parent of the text's view is used as the option row, whose texts include its stake.
        return (View) find(list, text).getParent();
    }

    /** A stake control of the topic with this title. */
    private View control(String title, int id) {
        // Rows before the title's row are skipped. The first row from there on that holds the id
        // is returned, so a topic gets its own control when its rows carry one; null if none does.
        boolean seen = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Once true, seen stays true, because the controls sit in a row below the title's.
            seen |= texts(row).contains(title);
            if (seen && row.findViewById(id) != null) {
                return row.findViewById(id);
            }
        }
        return null;
    }

    private void tap(View view) throws Exception {
        click(view);
        waitUntil(() -> true);
    }

    @Test
    public void stakeOnATopicFromTheGamesTabThenSeeItInTheRecords() throws Exception {
        StubServer.User user = signIn();
        // An account saved before a stake placed elsewhere: the screen shows the fresh balance.
        RespAccount saved = new RespAccount();
        saved.Data = new RespAccount.DataBean();
        saved.Data.BounsMoney = 5;
        UserSession.saveAccount(saved);
        Activity topics = openTopics();
        waitUntil(() -> text(topics, R.id.tvCaidou).equals("20,000"));

        String title = "本周末的比赛主队能否取胜？";
        tap(option("平局"));
        tap(control(title, R.id.tvConfirm));
        // Confirming with an option picked but nothing staked is refused with a toast.
        assertEquals("请投注", ShadowToast.getTextOfLatestToast());
        tap(control(title, R.id.tvAdd1));
        tap(control(title, R.id.tvAdd1));
        // Two tvAdd1 taps put 20 on 平局, 10 per tap for this topic.
        assertTrue(texts(option("平局")).contains("已投注20"));
        // A stake of 20 with reward 3.2 wins 20 × 3.2 = 64, as the dialog below also lists.
        assertTrue(texts(list).contains("猜对后将获得 64 猜豆"));

        tap(control(title, R.id.tvConfirm));
        assertTrue(dialogTexts().contains(title + "|选项|投注|奖励|可得|平局|20|奖励3.2|64|"));
        confirmDialog();
        waitUntil(() -> "参与成功".equals(ShadowToast.getTextOfLatestToast()));
        // 20,000 less the 20 staked.
        assertEquals(19980, user.account.BounsMoney);
        assertEquals("19,980", text(topics, R.id.tvCaidou));

        click(topics.findViewById(R.id.tvRight));
        Activity records = openStarted(topics);
        assertTrue(records instanceof TopicRecordActivity);
        waitUntil(() -> texts(records).contains("投注20猜豆"));
        // The record row lists title, stake, state, result and chosen option, in that order.
        assertTrue(texts(records).matches(".*\\|" + title + "\\|投注20猜豆\\|待开奖\\|结果：待揭晓\\|投注选项\\|\\[平局\\]\\|.*"));

        tap(option("播放视频"));
        Activity video = openStarted(topics);
        assertTrue(video instanceof VideoActivity);
        // The video screen receives the option's clip in its url extra.
        assertTrue(video.getIntent().getStringExtra("url").endsWith("/video/topic3.mp4"));
        click(video.findViewById(R.id.ivClose));
        assertTrue(video.isFinishing());
    }

    @Test
    public void stakesFollowTheTopicsRulesAndTheBalance() throws Exception {
        signIn().account.BounsMoney = 200;
        Activity topics = openTopics();
        // A balance of 200 sets the limit the multiple-choice stakes run into below.
        waitUntil(() -> text(topics, R.id.tvCaidou).equals("200"));

        // A single-choice topic keeps its staked option: tapping another leaves the focus there.
        String single = "本周末的比赛主队能否取胜？";
        tap(option("主队胜"));
        tap(control(single, R.id.tvAdd1));
        tap(option("平局"));
        tap(control(single, R.id.tvAdd1));
        // The second tap also staked on 主队胜, so it has 20 and 平局 has none.
        assertTrue(texts(option("主队胜")).contains("已投注20"));
        assertTrue(texts(list).contains("猜对后将获得 36 猜豆"));

        // A multiple-choice topic takes stakes on several options and adds up their wins.
        String multiple = "下个月哪些新品会上架？（可多选）";
        tap(option("手机"));
        tap(control(multiple, R.id.tvAdd1));
        tap(option("耳机"));
        tap(control(multiple, R.id.tvAdd1));
        assertTrue(texts(list).contains("猜对后将获得 175 猜豆"));
        tap(control(multiple, R.id.tvAdd2));
        // Stake steps differ between topics: one tvAdd1 put 50 on 耳机 here. tvAdd2 would go past
        // the 200-bean balance, so it is refused and 耳机 keeps 50.
        assertEquals("猜豆不足", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(option("耳机")).contains("已投注50"));

        // A closed topic shows its draw time and takes no stake.
        tap(option("双"));
        assertTrue(texts(list).contains("2018-01-06 20:00开奖"));
        assertTrue(!texts(option("双")).contains("已投注"));
    }
}
