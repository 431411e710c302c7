// Plain stand-in for the GroMore ad SDK, which no registry here serves: only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** The one native ad type: its placeholder view serves splash, banner, feed and draw. */
public class TTNativeAd extends TTAd {

    private final Context context;
    private View view;
    private Runnable closeListener;

    TTNativeAd(Context context, String codeId) {
        super(codeId);
        this.context = context;
    }

    public View getAdView() {
        if (view == null) {
            view = placeholder(context, codeId, button -> {
                if (closeListener != null) {
                    closeListener.run();
                }
            });
        }
        return view;
    }

    public void setCloseListener(Runnable closeListener) {
        this.closeListener = closeListener;
    }

    public void destroy() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
