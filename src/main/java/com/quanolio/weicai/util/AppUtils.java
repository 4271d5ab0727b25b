/*
 * App-wide helpers: the login gate and the way to the login screen, version and manifest data,
 * the clipboard, JPush tags, and the InputMethodManager leak fix.
 */
package com.quanolio.weicai.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quanolio.weicai.App;
import com.quanolio.weicai.common.UserSession;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

public class AppUtils {

    private static int pushSequence;

    /**
     * The gate of the screens that need a user: true when a token is kept; otherwise it opens the
     * login screen and returns false.
     */
    public static boolean isLoggedIn() {
        if (UserSession.isLoggedIn()) {
            return true;
        }
        gotoLogin();
        return false;
    }

    public static void gotoLogin() {
        Intent intent = new Intent();
        intent.setClassName(App.getContext(), "com.quanolio.weicai.login.LoginActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getContext().startActivity(intent);
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static String getText(EditText editText) {
        return editText.getText().toString().trim();
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo() {
        Context context = App.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A value of the application's meta-data in the manifest, or "" when it has none.
     */
    public static String getMetaData(String key) {
        Context context = App.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) App.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void addPushTag(String tag) {
        JPushInterface.addTags(App.getContext(), ++pushSequence, Collections.singleton(tag));
    }

    public static void removePushTag(String tag) {
        JPushInterface.deleteTags(App.getContext(), ++pushSequence, Collections.singleton(tag));
    }

    /** Replaces all the push tags of this device with the given ones. */
    public static void setPushTags(String[] tags) {
        JPushInterface.setTags(App.getContext(), ++pushSequence, new HashSet<>(Arrays.asList(tags)));
    }

    /**
     * InputMethodManager keeps the last focused views; those that belong to the closing context
     * are cleared so the activity can be collected.
     */
    public static void fixInputMethodLeak(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object view = field.get(imm);
                if (view instanceof View && ((View) view).getContext() == context) {
                    field.set(imm, null);
                }
            } catch (Exception e) {
                // the field is absent or hidden on this Android version: nothing is kept there
            }
        }
    }
}
