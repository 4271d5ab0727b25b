/*
 * SharedPreferences access. getInfo/putInfo keep single values (String, int, boolean, long or
 * float, typed by the default given) in one file; getValue/putValue keep strings in a file per
 * group, such as "json" for cached server answers.
 */
package com.quanolio.weicai.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanolio.weicai.App;

import io.reactivex.Observable;

public class SpUtils {

    private static final String INFO_FILE = "info";

    private static SharedPreferences prefs(String file) {
        return App.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getInfo(String key, T def) {
        SharedPreferences sp = prefs(INFO_FILE);
        Object value;
        if (def instanceof Integer) {
            value = sp.getInt(key, (Integer) def);
        } else if (def instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Long) {
            value = sp.getLong(key, (Long) def);
        } else if (def instanceof Float) {
            value = sp.getFloat(key, (Float) def);
        } else {
            value = sp.getString(key, (String) def);
        }
        return (T) value;
    }

    public static void putInfo(String key, Object value) {
        SharedPreferences.Editor editor = prefs(INFO_FILE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    public static String getValue(String group, String key, String def) {
        return prefs(group).getString(key, def);
    }

    public static void putValue(String group, String key, String value) {
        prefs(group).edit().putString(key, value).apply();
    }

    /** Reads the value off the main thread and hands it over on the main thread. */
    public static Observable<String> getValueAsync(final String group, final String key, final String def) {
        return CountdownUtils.createAsync(emitter -> emitter.onNext(getValue(group, key, def)));
    }

    /** The edit that stores the value; the caller applies it. */
    public static SharedPreferences.Editor putStringAsync(String group, String key, String value) {
        return prefs(group).edit().putString(key, value);
    }

    public static void clear(String group) {
        prefs(group).edit().clear().apply();
    }
}
