/*
 * Loads one native draw ad for a fixed slot id and lays its view over the whole activity content.
 */
package com.zenlatra.fishing2.ad;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoader;
import com.bytedance.sdk.openadsdk.TTNativeAd;

public class MediationDraw {

    private static final String AD_ID = "YOUR_DRAW_AD_ID";

    /** Loads a draw ad and shows it full screen over the activity until its close control is pressed. */
    public void show(Activity activity) {
        new TTAdLoader(activity).loadNativeAd(new AdSlot(AD_ID), new TTAdLoader.Listener<TTNativeAd>() {
            @Override
            public void onError(int code, String message) {
                // A load error is only logged, so nothing is shown and the caller is never told.
                Log.e("MediationDraw", "广告加载失败: 错误码=" + code + ", 错误信息=" + message);
            }

            @Override
            public void onLoad(TTNativeAd ad) {
                ad.setCloseListener(ad::destroy);
                // addContentView places the view on top of the content already set, stretched to
                // fill the window in both directions.
                activity.addContentView(ad.getAdView(), new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }
}
