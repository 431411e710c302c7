// Plain stand-in for the drama content SDK, which no registry here serves: only the members this app calls.
package com.bytedance.sdk.djx.params;

import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;

public class DJXWidgetDrawParams {
    public int mDrawChannelType;
    public int mTitleTopMargin;
    public DJXDramaDetailConfig mDetailConfig;

    public static DJXWidgetDrawParams obtain() {
        return new DJXWidgetDrawParams();
    }

    public DJXWidgetDrawParams titleTopMargin(int dp) {
        mTitleTopMargin = dp;
        return this;
    }

    public DJXWidgetDrawParams detailConfig(DJXDramaDetailConfig config) {
        mDetailConfig = config;
        return this;
    }
}
