/*
 * Stand-in server, shared part: the signed-in user's account summary, banners and the web pages
 * the app opens (splash, introductions).
 */
package stubserver;

import com.google.gson.reflect.TypeToken;
import com.quanolio.weicai.model.RespBanner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers three kinds of routes: the caller's account summary, with the phone filled in and a
 * missing icon set; seeded banners looked up by PageCode, with new image URLs; and three fixed
 * HTML pages.
 */
class CommonApi implements StubServer.Api {

    @Override
    public void register(final StubServer server) {
        final Map<String, List<RespBanner.Bean>> banners =
                server.seed("banners", new TypeToken<Map<String, List<RespBanner.Bean>>>() {}.getType());

        server.userRoute("Account/GetAccountSummary", call -> {
            call.user.account.Phone = call.user.phone;
            if (call.user.account.AccountIconUrl == null) {
                call.user.account.AccountIconUrl = server.image();
            }
            return call.user.account;
        });
        server.route("Content/GetBanner", call -> {
            List<RespBanner.Bean> list = banners.get(call.param("PageCode"));
            if (list == null) {
                return new ArrayList<>();
            }
            for (RespBanner.Bean bean : list) {
                bean.ImgUrl = server.image();
            }
            return list;
        });
        page(server, "Viewpage/StartSplash", "微彩");
        page(server, "Viewpage/GetAppIntroduce", "关于微彩");
        page(server, "Viewpage/GetGameIntroduce", "玩法介绍");
    }

    private static void page(StubServer server, String path, String title) {
        server.file(path, ("<html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
