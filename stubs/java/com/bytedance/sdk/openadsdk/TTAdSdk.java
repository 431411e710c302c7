// Plain stand-in for the GroMore ad SDK, which no registry here serves: only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    /** The eCPM every shown ad reports: set by a test, or by a run with -Dad.ecpm=...; "0" until then. */
    public static String ecpm = System.getProperty("ad.ecpm", "0");

    private static String appId;
    private static boolean started;

    private TTAdSdk() {
    }

    public static void init(Context c, String appId) {
        TTAdSdk.appId = appId;
        started = false;
    }

    /** Loads work only after start, until the next init. */
    public static void start() {
        started = appId != null;
    }

    public static String getAppId() {
        return appId;
    }

    public static boolean isStarted() {
        return started;
    }
}
