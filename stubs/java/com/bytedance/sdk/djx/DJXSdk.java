// Plain stand-in for the drama content SDK, which no registry here serves: only the members this app calls.
package com.bytedance.sdk.djx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.djx.params.DJXWidgetDrawParams;

public class DJXSdk {
    public interface StartListener {
        void onStartComplete(boolean success, String message);
    }

    public static class Factory {
        public IDJXWidget createDraw(DJXWidgetDrawParams params) {
            return new DrawWidget(params);
        }
    }

    private static Context context;
    private static boolean started;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** Starts after init; the answer comes on the main thread, as the content server's would. */
    public static void start(StartListener listener) {
        started = context != null;
        boolean success = started;
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onStartComplete(success, success ? "ok" : "init first"));
    }

    public static boolean isStartSuccess() {
        return started;
    }

    public static Factory factory() {
        return new Factory();
    }
}
