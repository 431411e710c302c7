// Plain stand-in for the drama content SDK, which no registry here serves: only the members this app calls.
package com.bytedance.sdk.djx.model;

import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;

public class DJXDramaDetailConfig {
    public final DJXDramaUnlockAdMode adMode;
    public final int adPosition;
    public final IDJXDramaUnlockListener unlockListener;

    private DJXDramaDetailConfig(DJXDramaUnlockAdMode adMode, int adPosition, IDJXDramaUnlockListener unlockListener) {
        this.adMode = adMode;
        this.adPosition = adPosition;
        this.unlockListener = unlockListener;
    }

    public static DJXDramaDetailConfig obtain(DJXDramaUnlockAdMode adMode, int adPosition, IDJXDramaUnlockListener unlockListener) {
        return new DJXDramaDetailConfig(adMode, adPosition, unlockListener);
    }
}
