/*
 * A single shared instance read through getInstance; the context field must be set before any
 * read.
 */
package com.zenlatra.fishing2.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the app's "tang_sp" preferences; App gives it its context.
 */
public class PreferencesUtil {
    private static final PreferencesUtil INSTANCE = new PreferencesUtil();

    public Context context;

    public static PreferencesUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The preferences are looked up on every call rather than cached, so this throws while context
     * is still null.
     */
    private SharedPreferences preferences() {
        return context.getSharedPreferences("tang_sp", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key reads as the empty string.
        return preferences().getString(key, "");
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }
}
