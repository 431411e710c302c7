package com.zenlatra.fishing2.ad;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoader;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

public class MediationInterstitial {

    public TTFullScreenVideoAd a;
    private InterstitialAdListener listener;

    public interface InterstitialAdListener {
        default void onInterstitialAdError(int code, String message) { }

        default void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) { }

        default void onInterstitialAdClose() { }
    }

    public void a(Activity activity, String adId, InterstitialAdListener listener) {
        this.listener = listener;
        new TTAdLoader(activity).loadFullScreenVideoAd(new AdSlot(adId), new TTAdLoader.Listener<TTFullScreenVideoAd>() {
            @Override
            public void onError(int code, String message) {
                listener.onInterstitialAdError(code, message);
            }

            @Override
            public void onLoad(TTFullScreenVideoAd ad) {
                a = ad;
                listener.onFullScreenVideoAdLoad(ad);
            }
        });
    }

    public void b(Activity activity) {
        if (a != null) {
            a.show(activity, listener::onInterstitialAdClose);
        }
    }
}
