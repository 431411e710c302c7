package com.zenlatra.fishing2.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the app's "tang_sp" preferences; App gives it its context.
 */
public class PreferencesUtil {
    private static final PreferencesUtil INSTANCE = new PreferencesUtil();

    public Context a;

    public static PreferencesUtil b() {
        return INSTANCE;
    }

    private SharedPreferences d() {
        return a.getSharedPreferences("tang_sp", Context.MODE_PRIVATE);
    }

    public String c(String key) {
        return d().getString(key, "");
    }

    public boolean a(String key, boolean defValue) {
        return d().getBoolean(key, defValue);
    }
}
