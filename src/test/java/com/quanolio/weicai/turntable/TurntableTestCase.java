package com.quanolio.weicai.turntable;

import android.app.Activity;
import android.content.Intent;

import com.quanolio.weicai.AppTestCase;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.ProviderFactory;

/** The wheel tests' screens, closed after each test, and turns taken as the wheel screen takes them. */
abstract class TurntableTestCase extends AppTestCase {

    /** A screen opened with its intent, once its first answers have arrived. */
    <T extends Activity> T openLoaded(Class<T> type, Intent intent) throws Exception {
        T activity = open(type, intent);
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
