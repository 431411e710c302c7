/*
 * Thin static wrappers over TTAdSdk: init passes the context and app id, and start starts it.
 */
package com.zenlatra.fishing2.ad;

import android.app.Application;
import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdSdk;

public class TTAdManagerHolder {

    public static void init(Context context, String appId) {
        TTAdSdk.init(context, appId);
    }

    public static void start(Application application) {
        TTAdSdk.start();
    }
}
