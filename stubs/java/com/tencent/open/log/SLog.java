// Plain stand-in for the QQ connect SDK, which no registry here serves: only the members this app calls.
package com.tencent.open.log;

import android.util.Log;

public class SLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
