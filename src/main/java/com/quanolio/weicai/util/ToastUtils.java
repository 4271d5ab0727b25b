/*
 * Short and long toasts on the application Context.
 */
package com.quanolio.weicai.util;

import android.content.Context;
import android.widget.Toast;

import com.quanolio.weicai.App;

/**
 * Each method shows its toast at once. Only showToastWithContext takes the caller's Context; the
 * others use the application Context.
 */
public class ToastUtils {

    public static void showToast(String msg) {
        Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String msg) {
        Toast.makeText(App.getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * resId is a string resource, which makeText resolves to its text.
     */
    public static void showToastRes(int resId) {
        Toast.makeText(App.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToastWithContext(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
