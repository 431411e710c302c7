// Plain stand-in for the short-video content SDK, which no registry here serves: only the members this app calls.
package com.bytedance.sdk.dp;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class DPSdk {
    public interface StartListener {
        void onStartComplete(boolean success, String message);
    }

    public static class Factory {
        public IDPWidget createDraw(DPWidgetDrawParams params) {
            DrawFragment fragment = new DrawFragment();
            fragment.params = params;
            return new IDPWidget() {
                @Override
                public Fragment getFragment() {
                    return fragment;
                }

                @Override
                public void destroy() {
                    fragment.params = null;
                }
            };
        }
    }

    /** The short-video feed: a placeholder that names what would play. */
    public static class DrawFragment extends Fragment {
        DPWidgetDrawParams params;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            TextView video = new TextView(inflater.getContext());
            video.setBackgroundColor(Color.BLACK);
            video.setTextColor(Color.WHITE);
            float density = getResources().getDisplayMetrics().density;
            video.setPadding(0, (int) (params.mTitleTopMargin * density), 0, 0);
            video.setText("Short video");
            return video;
        }
    }

    private static Context context;
    private static boolean started;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** Starts after init; the answer comes on the main thread, as the content server's would. */
    public static void start(StartListener listener) {
        // Success here depends only on init having run first. In the SDK itself, start can also
        // fail on its settings or its network.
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
