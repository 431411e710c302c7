// Plain stand-in for the drama content SDK, which no registry here serves: only the members this app calls.
package com.bytedance.sdk.djx.interfaces.listener;

import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo;

import java.util.Map;

public interface IDJXDramaUnlockListener {
    interface UnlockCallback {
        void onConfirm(DJXDramaUnlockInfo info);
    }

    /** Why an unlock failed; this stand-in reports none (null). */
    enum UnlockErrorStatus {
    }

    /** Hands a custom ad's outcome back; unused in the common ad mode. */
    interface CustomAdCallback {
    }

    void unlockFlowStart(DJXDrama drama, UnlockCallback callback, Map<String, ?> map);

    void unlockFlowEnd(DJXDrama drama, UnlockErrorStatus status, Map<String, ?> map);

    void showCustomAd(DJXDrama drama, CustomAdCallback callback);
}
