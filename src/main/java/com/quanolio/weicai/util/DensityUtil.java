/*
 * Screen helpers: dp to px (under the several names the screens use), screen size, the design
 * scale, the keyboard and the status bar.
 */
package com.quanolio.weicai.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quanolio.weicai.App;

public class DensityUtil {

    /** Width of the design drafts, in dp. */
    private static final float DESIGN_WIDTH = 375f;

    private static DisplayMetrics metrics;

    public static void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    private static DisplayMetrics metrics() {
        if (metrics == null) {
            init(App.getContext());
        }
        return metrics;
    }

    public static int dp2px(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int dp(float dp) {
        return dp2px(dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int dip2px(float dp) {
        return dp2px(dp);
    }

    public static int formatDecimal(float dp) {
        return dp2px(dp);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** Pixels per dp of the design draft: the screen width over the draft's width. */
    public static float getScale() {
        return getScreenWidth() / DESIGN_WIDTH;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void hideSoftInput(Activity activity) {
        hideKeyboard(activity);
    }

    /** A light status bar with dark icons, for the white search screens. */
    public static void fitWindow(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void adjustStatusBar(Activity activity) {
        fitWindow(activity);
    }
}
