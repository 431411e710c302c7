/*
 * Carries a single success flag set once by the constructor and read via isSuccess.
 */
package com.zenlatra.fishing2.event;

public class DPInitEvent {
    private boolean isSuccess;

    public DPInitEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
