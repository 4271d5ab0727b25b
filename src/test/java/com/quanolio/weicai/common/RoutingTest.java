/*
 * Checks that server actions and tapped push notifications open the intended screens. Actions
 * built with action() are passed to ActionRouter. next() then takes the intent the application
 * last started, so most routes are checked by the intent's target class and extras rather than by
 * a running screen. The mall action is fed back into a live main screen to see the tab change. The
 * notification is delivered straight to JPushReceiver after confirming that the manifest routes
 * that broadcast to it.
 */
package com.quanolio.weicai.common;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.quanolio.weicai.App;
import com.quanolio.weicai.AppTestCase;
import com.quanolio.weicai.R;
import com.quanolio.weicai.buy.GoodsDetailActivity;
import com.quanolio.weicai.buy.ShopFragment;
import com.quanolio.weicai.guess.kuaisan.GxksActivity;
import com.quanolio.weicai.home.MainActivity;
import com.quanolio.weicai.model.ActionBean;
import com.quanolio.weicai.model.ParametersBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S2: server actions and tapped notifications open their screens; web pages open in the app. */
public class RoutingTest extends AppTestCase {

    /**
     * Removes and returns the oldest recorded start, or null when nothing was started, so each
     * call consumes one intent.
     */
    private static Intent next() {
        return shadowOf((Application) App.getContext()).getNextStartedActivity();
    }

    /**
     * With no parameters, the varargs become an empty list, not null.
     */
    private static ActionBean action(String type, String value, ParametersBean... parameters) {
        ActionBean bean = new ActionBean();
        bean.ActionType = type;
        bean.ActionValue = value;
        bean.Parameters = Arrays.asList(parameters);
        return bean;
    }

    @Test
    public void aServerActionOpensItsScreenWithItsExtras() {
        ActionRouter.route(action("activity", "mallgoods", new ParametersBean("code", "12")));
        Intent goods = next();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        // The "code" parameter arrives as the string "12" and is passed on as the int extra "id"
        // with value 12; the default of 0 would reveal a missing extra.
        assertEquals(12, goods.getIntExtra("id", 0));

        ActionRouter.route(action("activity", "lottery", new ParametersBean("code", "gxks")));
        Intent lottery = next();
        assertEquals(GxksActivity.class.getName(), lottery.getComponent().getClassName());
        assertEquals("gxks", lottery.getStringExtra("code"));

        // A lottery action without a code parameter starts no screen at all.
        ActionRouter.route(action("activity", "lottery"));
        assertNull(next());
    }

    @Test
    public void theMallActionBringsTheMainScreenToTheShopTab() throws Exception {
        // A running main screen is needed so the routed intent can be delivered to it below.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(main);
        ActionRouter.route(action("activity", "mall"));
        Intent intent = next();
        // Index 2 selects the shop tab.
        assertEquals(2, intent.getIntExtra("index", -1));
        ActivityInfo info = App.getContext().getPackageManager().getActivityInfo(
                intent.getComponent(), PackageManager.GET_META_DATA);
        // With single-task launch mode, the intent reaches the existing main screen through
        // onNewIntent instead of creating a second copy; newIntent below imitates that delivery.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);

        main.newIntent(intent);
        // The tab switch happens after the intent is handled, so the test waits until the shop
        // fragment is visible.
        waitUntil(() -> main.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ShopFragment && f.isVisible()));
        assertTrue(main.get().findViewById(R.id.rlShop).isSelected());
    }

    @Test
    public void aTappedNotificationOpensItsPageInTheApp() {
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        // The receiver lookup matches categories against its intent filter, so the broadcast
        // carries the package as its category.
        push.addCategory("com.quanolio.weicai");
        String page = server.url + "Viewpage/GetAppIntroduce";
        // This payload mimics a notification's extra: an Action of "url" with the page as its
        // value, and an empty Url field.
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"Action\":\"url\",\"ActionValue\":\"" + page + "\",\"Url\":\"\"}");
        assertTrue(shadowOf((Application) App.getContext()).getReceiversForIntent(push).stream()
                .anyMatch(r -> r instanceof JPushReceiver));

        // Calling onReceive directly delivers the broadcast synchronously, so the start is already
        // recorded on the next line.
        new JPushReceiver().onReceive(App.getContext(), push);
        Intent web = next();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The web screen loads the URL only once it is actually started with that intent.
        WebViewActivity activity = open(WebViewActivity.class, web);
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
    }
}
