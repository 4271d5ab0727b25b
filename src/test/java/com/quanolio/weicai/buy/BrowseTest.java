/*
 * Checks browsing in the shop: the shop tab's goods filtered by tag, search from the search screen
 * into a goods list, and the keyword history. It also covers the text shown when nothing matches
 * and a keyword far wider than the screen. Both tests run signed out. The first test keeps its
 * search screen open and starts two lists from it in turn, then taps a row of the first list.
 */
package com.quanolio.weicai.buy;

import android.support.design.widget.TabLayout;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.home.MainActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B1: the shop tab's goods by tag, search with history, the keyword list. */
public class BrowseTest extends ShopTestCase {

    @Test
    public void theShopTabListsGoodsByTagAndSearchFindsThem() throws Exception {
        MainActivity main = mainOnTab(R.id.rlShop);
        waitUntil(() -> texts(main).contains("纯棉T恤"));
        // One row's strings, in order: the coupon rate, coupon count, bean reward, price and sold
        // count.
        assertTrue(texts(main).contains("蓝牙耳机|抵5%|可用抵扣券 10|购后返5猜豆|¥|169|已抢128件"));
        TabLayout tags = main.findViewById(R.id.tabLayout);
        assertEquals(3, tags.getTabCount());
        // Selecting the third tag brings in the cup and drops the earphones.
        tags.getTabAt(2).select();
        waitUntil(() -> texts(main).contains("保温杯"));
        assertFalse(texts(main).contains("蓝牙耳机"));

        tap(main.findViewById(R.id.llSearch));
        SearchHistoryActivity search = next(main, SearchHistoryActivity.class);
        ((EditText) search.findViewById(R.id.etKey)).setText("耳机");
        tap(search.findViewById(R.id.tvSearch));
        GoodsListActivity list = next(search, GoodsListActivity.class);
        waitUntil(() -> texts(list).contains("蓝牙耳机"));
        assertFalse(texts(list).contains("保温杯"));
        // The searched keyword now appears in the history on the search screen behind the list.
        assertTrue(texts(search).contains("历史搜索|耳机|"));

        // A word no goods has: the list says so.
        ((EditText) search.findViewById(R.id.etKey)).setText("手机");
        tap(search.findViewById(R.id.tvSearch));
        GoodsListActivity none = next(search, GoodsListActivity.class);
        waitUntil(() -> texts(none).contains("暂无商品"));

        // The first list still holds the earphone result, and its row opens that goods page.
        tap(row(list, 0));
        GoodsDetailActivity detail = next(list, GoodsDetailActivity.class);
        waitUntil(() -> texts(detail).contains("蓝牙耳机"));
    }

    @Test
    public void aKeywordWiderThanTheScreenStaysInTheHistory() throws Exception {
        SearchHistoryActivity search = open(SearchHistoryActivity.class, new Intent());
        // Four hundred characters is far wider than the screen, so the tag must wrap and not be
        // pushed out of view.
        String keyword = String.join("", Collections.nCopies(400, "耳"));
        ((EditText) search.findViewById(R.id.etKey)).setText(keyword);
        tap(search.findViewById(R.id.tvSearch));
        // Lets the tag view lay out. Its first tag must then hold the whole keyword and sit at or
        // below the top of the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup tags = search.findViewById(R.id.tagView);
        assertEquals(keyword, ((TextView) tags.getChildAt(0).findViewById(R.id.tv_tag_item_contain)).getText().toString());
        assertTrue(tags.getChildAt(0).getTop() >= 0);
    }
}
