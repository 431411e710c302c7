/*
 * A single static helper that changes the window flags of the activity it is given.
 */
package com.zenlatra.fishing2.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusCompatUtils {

    /**
     * A transparent status bar with the content drawn under it.
     */
    public static void setStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag is cleared because it paints its own tint and would override the
        // colour set below.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // This flag lets the window draw the bar background itself, which setStatusBarColor needs
        // in order to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
