/*
 * Stand-in for UMeng social sign-in UMShareAPI (com.umeng.socialize, not served; never a real
 * service): no platform app is here, so every request reports onStart and then onCancel to the
 * caller's listener on the main thread.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        cancel(platform, ACTION_GET_PROFILE, listener);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        cancel(platform, ACTION_DELETE, listener);
    }

    /** No platform screen is ever opened, so no result belongs here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void cancel(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onCancel(platform, action);
            }
        });
    }
}
