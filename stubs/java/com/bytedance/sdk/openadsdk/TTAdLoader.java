// Plain stand-in for the GroMore ad SDK, which no registry here serves: only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Loads placeholder ads; each load answers later on the main thread through its listener. */
public class TTAdLoader {

    public static final int ERROR_NOT_STARTED = 4000;

    public interface Listener<T> {
        void onError(int code, String message);

        void onLoad(T ad);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TTAdLoader(Context context) {
        this.context = context;
    }

    public void loadRewardVideoAd(AdSlot slot, Listener<TTRewardVideoAd> listener) {
        load(listener, new TTRewardVideoAd(slot.getCodeId()));
    }

    public void loadFullScreenVideoAd(AdSlot slot, Listener<TTFullScreenVideoAd> listener) {
        load(listener, new TTFullScreenVideoAd(slot.getCodeId()));
    }

    public void loadNativeAd(AdSlot slot, Listener<TTNativeAd> listener) {
        load(listener, new TTNativeAd(context, slot.getCodeId()));
    }

    private <T> void load(Listener<T> listener, T ad) {
        handler.post(() -> {
            if (TTAdSdk.isStarted()) {
                listener.onLoad(ad);
            } else {
                listener.onError(ERROR_NOT_STARTED, "ad SDK not started");
            }
        });
    }
}
