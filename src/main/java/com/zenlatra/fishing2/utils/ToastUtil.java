package com.zenlatra.fishing2.utils;

import android.widget.Toast;

public class ToastUtil {

    public static void a(String text) {
        Toast.makeText(PreferencesUtil.b().a, text, Toast.LENGTH_SHORT).show();
    }
}
