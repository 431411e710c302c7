package com.zenlatra.fishing2.bean;

/**
 * Posted by App when an activity resumes (true) or pauses (false).
 */
public class InterAdEvent {
    private final boolean showAd;

    public InterAdEvent(boolean showAd) {
        this.showAd = showAd;
    }

    public boolean isShowAd() {
        return showAd;
    }
}
