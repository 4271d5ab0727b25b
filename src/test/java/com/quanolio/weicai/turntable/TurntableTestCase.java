package com.quanolio.weicai.turntable;

import android.app.Activity;
import android.content.Intent;

import com.quanolio.weicai.AppTestCase;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.ProviderFactory;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The wheel tests' screens, closed after each test, and turns taken as the wheel screen takes them. */
abstract class TurntableTestCase extends AppTestCase {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        T activity = controller.setup().get();
        waitUntil(() -> true);
        return activity;
    }

    /** A turn of the given wheel, asked of the server as the wheel screen asks for it. */
    void turn(int wheel) throws Exception {
        boolean[] done = {false};
        ProviderFactory.createApiService().setUrl("Turntable/StartTurn").addParam("TurntableId", wheel)
                .send(new HttpRequest.ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response, boolean isFromCache) {
                        done[0] = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        done[0] = true;
                    }
                });
        waitUntil(() -> done[0]);
    }
}
