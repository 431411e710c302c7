/*
 * Loads a full-screen video ad as an interstitial in one call and shows it in a later one; show
 * does nothing until a load has succeeded.
 */
package com.zenlatra.fishing2.ad;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoader;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

public class MediationInterstitial {

    public TTFullScreenVideoAd ad;
    /**
     * Kept from load so that show can route the close event to it.
     */
    private InterstitialAdListener listener;

    public interface InterstitialAdListener {
        default void onInterstitialAdError(int code, String message) { }

        default void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) { }

        default void onInterstitialAdClose() { }
    }

    public void load(Activity activity, String adId, InterstitialAdListener listener) {
        this.listener = listener;
        new TTAdLoader(activity).loadFullScreenVideoAd(new AdSlot(adId), new TTAdLoader.Listener<TTFullScreenVideoAd>() {
            @Override
            public void onError(int code, String message) {
                // The listener is used here and in show with no null check, so callers must pass
                // one; its default methods let them override only what they need.
                listener.onInterstitialAdError(code, message);
            }

            @Override
            public void onLoad(TTFullScreenVideoAd ad) {
                MediationInterstitial.this.ad = ad;
                listener.onFullScreenVideoAdLoad(ad);
            }
        });
    }

    public void show(Activity activity) {
        if (ad != null) {
            // Showing does not clear ad, so a second show reuses the same loaded ad.
            ad.show(activity, listener::onInterstitialAdClose);
        }
    }
}
