/*
 * Loads a reward video ad for a slot the caller gives and later shows it, passing its show, reward
 * and close events on to one LoadAdListener. load stores both the listener and the loaded ad, and
 * show needs both; show returns at once while no ad has loaded.
 */
package com.zenlatra.fishing2.ad;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoader;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class MediationReward {

    public TTRewardVideoAd ad;
    /**
     * Set on each load, so a later load replaces it and the events of show go to the newest
     * listener.
     */
    private LoadAdListener listener;

    public interface LoadAdListener {
        default void onAdError(int code, String message) { }

        default void onAdShow() { }

        default void onAdClose() { }

        default void onRewardVideoAdLoad(TTRewardVideoAd ad) { }

        default void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) { }
    }

    public void load(Activity activity, String adId, String userId, LoadAdListener listener) {
        this.listener = listener;
        new TTAdLoader(activity).loadRewardVideoAd(new AdSlot(adId), new TTAdLoader.Listener<TTRewardVideoAd>() {
            @Override
            public void onError(int code, String message) {
                listener.onAdError(code, message);
            }

            @Override
            public void onLoad(TTRewardVideoAd ad) {
                MediationReward.this.ad = ad;
                listener.onRewardVideoAdLoad(ad);
            }
        });
    }

    public void show(Activity activity) {
        if (ad == null) {
            return;
        }
        // Each SDK event maps one to one onto the listener method of the same name, and the
        // arguments pass through unchanged.
        ad.show(activity, new TTRewardVideoAd.RewardAdListener() {
            @Override
            public void onAdShow() {
                listener.onAdShow();
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                // isRewardValid is handed on as given, so any decision on whether to grant the
                // reward rests with the listener.
                listener.onRewardArrived(isRewardValid, rewardType, extraInfo);
            }

            @Override
            public void onAdClose() {
                listener.onAdClose();
            }
        });
    }
}
