/*
 * The application: keeps the application Context for the static helpers that have none of their own.
 */
package com.quanolio.weicai;

import android.app.Application;
import android.content.Context;

public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
