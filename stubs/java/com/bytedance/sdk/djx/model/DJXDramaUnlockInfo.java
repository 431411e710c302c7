// Plain stand-in for the drama content SDK, which no registry here serves: only the members this app calls.
package com.bytedance.sdk.djx.model;

public class DJXDramaUnlockInfo {
    public final long dramaId;
    public final int lockSet;
    public final DJXDramaUnlockMethod method;
    public final boolean cancelled;
    public final String message;
    public final boolean customAd;
    public final DJXUnlockModeType modeType;

    public DJXDramaUnlockInfo(long dramaId, int lockSet, DJXDramaUnlockMethod method, boolean cancelled,
                              String message, boolean customAd, DJXUnlockModeType modeType) {
        this.dramaId = dramaId;
        this.lockSet = lockSet;
        this.method = method;
        this.cancelled = cancelled;
        this.message = message;
        this.customAd = customAd;
        this.modeType = modeType;
    }
}
