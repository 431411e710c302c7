/*
 * Shows a short toast through the context that App stores in PreferencesUtil.
 */
package com.zenlatra.fishing2.utils;

import android.widget.Toast;

public class ToastUtil {

    public static void show(String text) {
        Toast.makeText(PreferencesUtil.getInstance().context, text, Toast.LENGTH_SHORT).show();
    }
}
