// Plain stand-in for the GroMore ad SDK, which no registry here serves: only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd extends TTAd {

    TTFullScreenVideoAd(String codeId) {
        super(codeId);
    }

    public void show(Activity activity, Runnable onClose) {
        showFullScreen(activity, "插屏", () -> { }, onClose);
    }
}
