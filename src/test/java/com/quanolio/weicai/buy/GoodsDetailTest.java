/*
 * Checks a goods page reached from the shop tab. It covers the header texts and the spec dialog
 * that picks colour, size and count for the cart or for buy now. It also covers the picture
 * gallery, sizes that no model has, an out-of-stock model, and the district saved from the phone's
 * last location. Tests that change a server reply wrap the default route before the page loads.
 * The location test installs a Geocoder shadow that puts every fix in one district. Spec tags are
 * reached by position: group 0 is colour and group 1 is size.
 */
package com.quanolio.weicai.buy;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanolio.weicai.App;
import com.quanolio.weicai.R;
import com.quanolio.weicai.home.MainActivity;
import com.quanolio.weicai.model.RespCartList;
import com.quanolio.weicai.model.RespGoodsDetail;
import com.quanolio.weicai.util.SpUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B2: a goods page, its pictures, specs and count, add to cart, buy now, the area it is sent for. */
public class GoodsDetailTest extends ShopTestCase {

    /**
     * Lists fill after their reply, so this waits for the row first. The page counts as ready once
     * its sold-count text 已抢 shows.
     */
    private GoodsDetailActivity openFrom(MainActivity main, int position) throws Exception {
        waitUntil(() -> row(main, position) != null);
        tap(row(main, position));
        GoodsDetailActivity detail = next(main, GoodsDetailActivity.class);
        waitUntil(() -> texts(detail).contains("已抢"));
        return detail;
    }

    /** The spec group's tag with this text: tags are laid out as the group's children. */
    private static View tag(DialogFragment dialog, int group, int index) {
        // llType holds one child per spec group, and each child has its own tagView of tags.
        ViewGroup groups = dialog.getView().findViewById(R.id.llType);
        ViewGroup tags = groups.getChildAt(group).findViewById(R.id.tagView);
        return tags.getChildAt(index);
    }

    @Test
    public void specsAndCountGoToTheCartAndToBuyNow() throws Exception {
        signIn();
        GoodsDetailActivity detail = openFrom(mainOnTab(R.id.rlShop), 1);
        // The price range 79-89 spans the models and sits beside the 99 list price. Then come the
        // coupon and bean terms, postage of 6 and the sold count.
        assertTrue(texts(detail).contains("纯棉T恤|¥|79-89|99|抵3%|需抵扣券4张|购后返2猜豆|快递：6|已抢56件"));

        tap(detail.findViewById(R.id.tvAddCart));
        waitUntil(() -> dialog(detail) != null);
        DialogFragment specs = dialog(detail);
        // Nothing picked yet: the dialog says what is missing.
        tap(specs.getView().findViewById(R.id.tvAddCart));
        assertEquals("请选择 颜色 尺码", ShadowToast.getTextOfLatestToast());
        tag(specs, 0, 0).performClick();   // 红色
        tag(specs, 1, 1).performClick();   // L
        // Two taps on plus raise the count from 1 to 3. This count later arrives on the order as
        // BuyCount 3.
        tap(specs.getView().findViewById(R.id.ivPlus));
        tap(specs.getView().findViewById(R.id.ivPlus));
        // Red in size L costs 79.0 and has 20 in stock.
        assertTrue(texts(specs.getView()).contains("79.0|抵3%|需抵扣券4张|购后返2猜豆|库存20件|已选： \"红色\" \"L\""));
        tap(specs.getView().findViewById(R.id.tvAddCart));
        waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the dialog closes, the page itself shows the chosen spec.
        waitUntil(() -> texts(detail).contains("已选： \"红色\" \"L\""));

        // Buy now reuses the dialog's choice and starts the order screen. Model 202 is red L with
        // count 3, and the cart flag is false.
        tap(detail.findViewById(R.id.tvBuy));
        Intent order = shadowOf(detail).getNextStartedActivity();
        ArrayList<RespCartList.Bean> items = order.getParcelableArrayListExtra("list");
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(202, items.get(0).ModelId);
        assertEquals(3, items.get(0).BuyCount);
        assertFalse(order.getBooleanExtra("cart", false));

        tap(detail.findViewById(R.id.ivRight));
        ShoppingCartActivity cart = next(detail, ShoppingCartActivity.class);
        // The cart now holds the red L line with count 3.
        waitUntil(() -> texts(cart).contains("纯棉T恤|红色 L|¥|79.0|x 3"));
    }

    @Test
    public void aPictureOpensTheGalleryAndSpecsWithNoModelAreGreyed() throws Exception {
        signIn();
        GoodsDetailActivity detail = openFrom(mainOnTab(R.id.rlShop), 1);
        // Takes the banner's first image with a click listener, since the banner may also hold
        // views without one.
        View picture = first(detail.findViewById(R.id.banner), v -> v instanceof ImageView && v.hasOnClickListeners());
        tap(picture);
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(BigImageActivity.class.getName(), gallery.getComponent().getClassName());
        // Two picture addresses are passed. Opening the gallery with that intent checks that it
        // starts.
        assertEquals(2, gallery.getStringArrayListExtra("list").size());
        open(BigImageActivity.class, gallery);

        tap(detail.findViewById(R.id.llSelect));
        waitUntil(() -> dialog(detail) != null);
        DialogFragment specs = dialog(detail);
        // Blue comes in L only: once blue is picked, M can't be and a tap on it changes nothing.
        tag(specs, 0, 1).performClick();
        // Tapping M after blue leaves size unpicked.
        tag(specs, 1, 0).performClick();
        assertTrue(texts(specs.getView()).contains("请选择 尺码"));
        // L completes the choice: blue L costs 89.0 and has 10 in stock.
        tag(specs, 1, 1).performClick();
        assertTrue(texts(specs.getView()).contains("89.0|") && texts(specs.getView()).contains("库存10件"));
    }

    @Test
    public void aModelOutOfStockIsNotBought() throws Exception {
        // The route is installed before sign-in and before the page opens, so model 202, red L,
        // loads with zero stock.
        server.route("Mall/GetGoodsDetails", call -> {
            RespGoodsDetail.Bean goods = (RespGoodsDetail.Bean) call.previous.handle(call);
            for (RespGoodsDetail.ModelListBean model : goods.ModelList) {
                if (model.Model_Id == 202) {
                    model.Model_TotalCount = 0;
                }
            }
            return goods;
        });
        signIn();
        GoodsDetailActivity detail = openFrom(mainOnTab(R.id.rlShop), 1);
        tap(detail.findViewById(R.id.llSelect));
        waitUntil(() -> dialog(detail) != null);
        DialogFragment specs = dialog(detail);
        tag(specs, 0, 0).performClick();   // 红色
        tag(specs, 1, 1).performClick();   // L, none left
        tap(specs.getView().findViewById(R.id.tvBuy));
        assertEquals("库存0件", ShadowToast.getTextOfLatestToast());
        // The dialog only toasts the zero stock, and no order screen is started.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /** The host's geocoder, placing every fix in one district. */
    @Implements(Geocoder.class)
    public static class DistrictGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("深圳市");
            address.setSubLocality("南山区");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = DistrictGeocoder.class)
    public void thePhonesDistrictIsSavedAtTheStartAndSentWithTheGoods() throws Exception {
        // No fix yet: nothing is saved.
        mainOnTab(R.id.rlShop);
        waitUntil(() -> true);
        assertEquals("", SpUtils.getInfo("LOCATION", ""));
        // Closes the main screen so the next one runs its start-up location check again, this time
        // with a fix in place.
        closeScreens();

        // Any coordinates will do, because the shadowed geocoder ignores them.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.53);
        fix.setLongitude(113.93);
        LocationManager locations = (LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity main = mainOnTab(R.id.rlShop);
        // The saved value is the city and the district joined by a comma.
        waitUntil(() -> "深圳市,南山区".equals(SpUtils.getInfo("LOCATION", "")));
        GoodsDetailActivity detail = openFrom(main, 1);
        // The goods page shows only the district part of the saved value.
        assertEquals("南山区", ((TextView) detail.findViewById(R.id.tvAddress)).getText().toString());
    }
}
