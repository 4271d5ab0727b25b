/*
 * Opens the games tab and taps its first three tiles in turn, checking that each starts the
 * expected screen: the wheel, try-luck and topics.
 */
package com.quanolio.weicai.home;

import android.support.v7.widget.RecyclerView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.buy.TryLuckyActivity;
import com.quanolio.weicai.guess.topic.TopicActivity;
import com.quanolio.weicai.turntable.TurntableActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GameFragmentTest extends HomeTestCase {

    @Test
    public void gamesTabOpensWheelsTryLuckAndTopics() throws Exception {
        MainActivity main = openMain();
        click(main.findViewById(R.id.rlGame));
        waitUntil(() -> main.findViewById(R.id.recycler) != null);
        RecyclerView tiles = main.findViewById(R.id.recycler);

        Class<?>[] opened = {TurntableActivity.class, TryLuckyActivity.class, TopicActivity.class};
        for (int i = 0; i < opened.length; i++) {
            // A final copy of i for the lambdas below.
            int position = i;
            tiles.scrollToPosition(position); // the last tile may be below the fold
            waitUntil(() -> tiles.findViewHolderForAdapterPosition(position) != null);
            // The tile is tapped by adapter position, since scrolling changes which child holds
            // it.
            tiles.findViewHolderForAdapterPosition(position).itemView.performClick();
            assertEquals(opened[i].getName(), started(main).getComponent().getClassName());
        }
    }
}
