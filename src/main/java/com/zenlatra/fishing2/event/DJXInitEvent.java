/*
 * Holds one success flag, fixed at construction and readable only through isSuccess.
 */
package com.zenlatra.fishing2.event;

public class DJXInitEvent {
    private boolean isSuccess;

    public DJXInitEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
