package com.zenlatra.fishing2.pangrowth.media.init;

import android.content.Context;

import com.bytedance.sdk.dp.DPSdk;
import com.zenlatra.fishing2.event.DPInitEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Sets up and starts the short-video SDK; initialized follows the start's answer, which is also
 * posted as a DPInitEvent.
 */
public class MediaInitHelper {
    public static boolean initialized = false;

    public static void init(Context context) {
        DPSdk.init(context);
        DPSdk.start((success, message) -> {
            initialized = success;
            EventBus.getDefault().post(new DPInitEvent(success));
        });
    }
}
