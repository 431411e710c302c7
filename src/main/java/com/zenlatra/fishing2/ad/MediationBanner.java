/*
 * Loads one native ad through TTAdLoader for a fixed slot id and, once it loads, swaps its view
 * into a given container.
 */
package com.zenlatra.fishing2.ad;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoader;
import com.bytedance.sdk.openadsdk.TTNativeAd;

public class MediationBanner {

    private final String adId;

    /**
     * The public constructor uses the banner slot; the package-private one lets a subclass such as
     * MediationSplash pass its own.
     */
    public MediationBanner() {
        this("YOUR_BANNER_AD_ID");
    }

    MediationBanner(String adId) {
        this.adId = adId;
    }

    /** Loads the banner ad and puts its view in the container; its close control takes it out. */
    public void show(Activity activity, FrameLayout container) {
        new TTAdLoader(activity).loadNativeAd(new AdSlot(adId), new TTAdLoader.Listener<TTNativeAd>() {
            @Override
            public void onError(int code, String message) {
                // The tag comes from the runtime class, so a subclass logs under its own name, and
                // the container keeps whatever it held.
                Log.e(MediationBanner.this.getClass().getSimpleName(), "广告加载失败: 错误码=" + code + ", 错误信息=" + message);
            }

            @Override
            public void onLoad(TTNativeAd ad) {
                View adView = ad.getAdView();
                ad.setCloseListener(ad::destroy);
                // Clearing first keeps at most one ad view in the container when show is called
                // again.
                container.removeAllViews();
                container.addView(adView);
            }
        });
    }
}
