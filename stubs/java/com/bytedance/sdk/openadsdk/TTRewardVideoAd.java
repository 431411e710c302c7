// Plain stand-in for the GroMore ad SDK, which no registry here serves: only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

public class TTRewardVideoAd extends TTAd {

    /** The reward is valid only when the ad is closed after this long on screen. */
    public static final long LENGTH_MS = 15000;
    public static final int ERROR_CLOSED_EARLY = 4001;

    public interface RewardAdListener {
        void onAdShow();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onAdClose();
    }

    TTRewardVideoAd(String codeId) {
        super(codeId);
    }

    public void show(Activity activity, RewardAdListener listener) {
        long[] shownAt = new long[1];
        showFullScreen(activity, "激励视频", () -> {
            shownAt[0] = SystemClock.uptimeMillis();
            listener.onAdShow();
        }, () -> {
            boolean valid = SystemClock.uptimeMillis() - shownAt[0] >= LENGTH_MS;
            Bundle extra = new Bundle();
            if (!valid) {
                extra.putInt("reward_extra_key_error_code", ERROR_CLOSED_EARLY);
                extra.putString("reward_extra_key_error_msg", "closed before the ad finished");
            }
            listener.onRewardArrived(valid, 0, extra);
            listener.onAdClose();
        });
    }
}
