package com.zenlatra.fishing2.pangrowth.media.init;

import android.content.Context;

import com.bytedance.sdk.djx.DJXSdk;
import com.zenlatra.fishing2.event.DJXInitEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Sets up and starts the drama SDK; initialized follows the start's answer, which is also posted
 * as a DJXInitEvent.
 */
public class DJXHolder {
    public static boolean initialized = false;

    public static void init(Context context) {
        DJXSdk.init(context);
        DJXSdk.start((success, message) -> {
            initialized = success;
            EventBus.getDefault().post(new DJXInitEvent(success));
        });
    }
}
