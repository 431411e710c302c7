// Plain stand-in for the GroMore ad SDK, which no registry here serves: only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;

import java.util.UUID;

/** What every placeholder ad shares: its slot, a fresh request id per load, and its plain view. */
public class TTAd {

    final String codeId;
    private final String requestId = UUID.randomUUID().toString();

    TTAd(String codeId) {
        this.codeId = codeId;
    }

    public Manager getMediationManager() {
        return new Manager();
    }

    public class Manager {
        public MediationAdEcpmInfo getShowEcpm() {
            return new MediationAdEcpmInfo(TTAdSdk.ecpm, requestId);
        }
    }

    /** A grey box naming the ad, with a 关闭 button. */
    static View placeholder(Context context, String label, View.OnClickListener close) {
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(Color.DKGRAY);
        layout.setClickable(true);
        TextView text = new TextView(context);
        text.setText(label + " 广告");
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 80, 0, 80);
        layout.addView(text, new FrameLayout.LayoutParams(-1, -1));
        Button button = new Button(context);
        button.setText("关闭");
        button.setOnClickListener(close);
        layout.addView(button, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        return layout;
    }

    /** Shows the placeholder full screen over the activity until its close control is pressed. */
    void showFullScreen(Activity activity, String label, Runnable onShow, Runnable onClose) {
        activity.runOnUiThread(() -> {
            activity.addContentView(placeholder(activity, label, button -> {
                View ad = (View) button.getParent();
                ((ViewGroup) ad.getParent()).removeView(ad);
                onClose.run();
            }), new ViewGroup.LayoutParams(-1, -1));
            onShow.run();
        });
    }
}
