/*
 * Turns an ActionBean into navigation. Type "url" opens WebViewActivity on ActionValue with an
 * empty title. Type "activity" first gathers Parameters into a key/value map. The values "index"
 * and "mall" go to main tabs 0 and 2; any other value is looked up in a fixed table of activities,
 * and the match is started with every parameter copied as a string extra (a goods item's code also
 * as the int extra "id"). Unknown types and values do nothing. Every start uses the application context, which is why FLAG_ACTIVITY_NEW_TASK is
 * always added.
 */
package com.quanolio.weicai.common;

import android.content.Intent;

import com.quanolio.weicai.App;
import com.quanolio.weicai.buy.GoodsDetailActivity;
import com.quanolio.weicai.buy.ManagerAddressActivity;
import com.quanolio.weicai.buy.ShoppingCartActivity;
import com.quanolio.weicai.buy.TryLuckyActivity;
import com.quanolio.weicai.guess.basketball.BasketballActivity;
import com.quanolio.weicai.guess.football.FootballActivity;
import com.quanolio.weicai.guess.kuaisan.CqsscActivity;
import com.quanolio.weicai.guess.kuaisan.GdklsfActivity;
import com.quanolio.weicai.guess.kuaisan.GxksActivity;
import com.quanolio.weicai.home.RoomListActivity;
import com.quanolio.weicai.model.ActionBean;
import com.quanolio.weicai.model.ParametersBean;
import com.quanolio.weicai.my.BuyCardActivity;
import com.quanolio.weicai.my.MyCaidouActivity;
import com.quanolio.weicai.my.MyCouponActivity;
import com.quanolio.weicai.my.PersonInfoActivity;
import com.quanolio.weicai.my.TaskActivity;
import com.quanolio.weicai.my.setting.AccountSafeActivity;
import com.quanolio.weicai.turntable.TurntableActivity;

import java.util.HashMap;
import java.util.Map;

public class ActionRouter {
    /**
     * Maps an action value to an activity class, or null when nothing matches. "lottery" also
     * needs the "code" parameter to pick the game (gxks, cqssc or gdklsf); any other code falls
     * out of the switch to the final null. "football" and "football_cup" share FootballActivity.
     */
    private static Class resolveActivity(String action, Map<String, String> extras) {
        String code = extras.get("code");
        if ("lottery".equals(action)) {
            switch (code == null ? "" : code) {
                case "gxks":
                    return GxksActivity.class;
                case "cqssc":
                    return CqsscActivity.class;
                case "gdklsf":
                    return GdklsfActivity.class;
            }
        } else if ("football".equals(action)) {
            return FootballActivity.class;
        } else if ("football_cup".equals(action)) {
            return FootballActivity.class;
        } else if ("basketball".equals(action)) {
            return BasketballActivity.class;
        } else if ("turntable".equals(action)) {
            return TurntableActivity.class;
        } else if ("tryyourluckey".equals(action)) {
            return TryLuckyActivity.class;
        } else if ("mallgoods".equals(action)) {
            extras.put("id", code);
            return GoodsDetailActivity.class;
        } else if ("goodscart".equals(action)) {
            return ShoppingCartActivity.class;
        } else if ("buycoupon".equals(action)) {
            return BuyCardActivity.class;
        } else if ("mission".equals(action)) {
            return TaskActivity.class;
        } else if ("mybonus".equals(action)) {
            return MyCaidouActivity.class;
        } else if ("mygold".equals(action)) {
            return MyCouponActivity.class;
        } else if ("userinfo".equals(action)) {
            return PersonInfoActivity.class;
        } else if ("safety".equals(action)) {
            return AccountSafeActivity.class;
        } else if ("useraddress".equals(action)) {
            return ManagerAddressActivity.class;
        } else if ("room".equals(action)) {
            return RoomListActivity.class;
        }
        return null;
    }

    /**
     * A null bean is ignored.
     */
    public static void route(ActionBean actionBean) {
        if (actionBean == null) {
            return;
        }

        // ActionValue is a screen key for type "activity" and a URL for type "url".
        String action = actionBean.ActionValue;
        if ("activity".equals(actionBean.ActionType)) {
            Map<String, String> extras = new HashMap<>();
            if (actionBean.Parameters != null) {
                // A later duplicate Key overwrites an earlier one in the map; for example, with
                // two "code" entries resolveActivity sees the second.
                for (ParametersBean bean : actionBean.Parameters) {
                    extras.put(bean.Key, bean.Value);
                }
            }
            // "index" and "mall" go through CommonUtils.openMainTab, which brings MainActivity
            // forward on tab 0 or 2 instead of starting a separate screen.
            if ("index".equals(action)) {
                CommonUtils.openMainTab(0);
            } else if ("mall".equals(action)) {
                CommonUtils.openMainTab(2);
            } else {
                Class cls = resolveActivity(action, extras);
                if (cls != null) {
                    Intent intent = new Intent(App.getContext(), cls);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (actionBean.Parameters != null) {
                        // Each parameter is passed as a String extra, so the target reads it with
                        // getStringExtra. For example, a tapped notification's single "url"
                        // parameter arrives as the "url" extra.
                        for (ParametersBean bean : actionBean.Parameters) {
                            intent.putExtra(bean.Key, bean.Value);
                        }
                    }
                    if ("mallgoods".equals(action) && extras.get("id") != null) {
                        // "mallgoods" names the goods by its "code"; the goods screen reads it as
                        // the int extra "id".
                        intent.putExtra("id", Integer.parseInt(extras.get("id")));
                    }
                    App.getContext().startActivity(intent);
                }
            }
        } else if ("url".equals(actionBean.ActionType)) {
            Intent intent = new Intent(App.getContext(), WebViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", action);
            // The empty title lets WebViewActivity take the bar title from the loaded page.
            intent.putExtra("title", "");
            App.getContext().startActivity(intent);
        }
    }
}
