/*
 * Loads one native feed ad for a slot the caller gives, keeps it in the public ad field, and
 * passes its view and close event to a LoadAdListener.
 */
package com.zenlatra.fishing2.ad;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoader;
import com.bytedance.sdk.openadsdk.TTNativeAd;

public class MediationFeed {

    /**
     * Holds the last ad loaded by show, which is null until a load succeeds; each later load
     * replaces it.
     */
    public TTNativeAd ad;

    public interface LoadAdListener {
        void onAdShow(View adView);

        void onAdClose();

        void onAdError(int code, String message);
    }

    /** Loads a feed ad and hands its view to the listener, which may be null. */
    public void show(Activity activity, String adId, LoadAdListener listener) {
        new TTAdLoader(activity).loadNativeAd(new AdSlot(adId), new TTAdLoader.Listener<TTNativeAd>() {
            @Override
            public void onError(int code, String message) {
                if (listener != null) {
                    listener.onAdError(code, message);
                }
            }

            @Override
            public void onLoad(TTNativeAd ad) {
                // The ad is stored even when the listener is null, but then no close listener is
                // set and its view goes nowhere.
                MediationFeed.this.ad = ad;
                if (listener != null) {
                    ad.setCloseListener(listener::onAdClose);
                    listener.onAdShow(ad.getAdView());
                }
            }
        });
    }
}
