// Plain stand-in for the short-video content SDK, which no registry here serves: only the members this app calls.
package com.bytedance.sdk.dp;

public class DPWidgetDrawParams {
    public int mTitleTopMargin;

    public static DPWidgetDrawParams obtain() {
        return new DPWidgetDrawParams();
    }

    public DPWidgetDrawParams titleTopMargin(int dp) {
        mTitleTopMargin = dp;
        return this;
    }
}
