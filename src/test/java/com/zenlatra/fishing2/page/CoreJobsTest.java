/*
 * Covers the game page's jobs besides ads, through its bridge and callbacks. It posts a
 * notification whose tap reopens WebViewActivity with type fishing, and reports whether
 * notifications are allowed. It opens the notification settings, shows a bite dialog while paused,
 * and uses the saved openid as userId in reward reports.
 */
package com.zenlatra.fishing2.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.zenlatra.fishing1.R;
import com.zenlatra.fishing2.AppTest;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

public class CoreJobsTest extends AppTest {

    @Test
    public void pushMessageAndNotificationSettings() {
        Application app = RuntimeEnvironment.getApplication();
        WebViewActivity page = openGamePage();
        WebViewActivity.Js2AndroidInterface js = (WebViewActivity.Js2AndroidInterface) js(page);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        js.createPushMessage("title", "content");
        // createPushMessage posts at once, so the notification is there without idling, as the
        // first entry.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("title", notification.extras.getString(Notification.EXTRA_TITLE));
        // The tap intent targets WebViewActivity with type fishing, which makes a running page go
        // to the fishing page.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WebViewActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("fishing", tap.getStringExtra("type"));

        // getNotification needs both the permission and an importance other than NONE. Default
        // importance without the permission gives false, the granted permission gives true, and
        // importance NONE gives false again.
        shadowOf(manager).setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        assertFalse(js.getNotification());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(js.getNotification());
        shadowOf(manager).setImportance(NotificationManager.IMPORTANCE_NONE);
        assertFalse(js.getNotification());

        // setNotification starts the system screen of notification settings for this package.
        js.setNotification();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void biteDialogBringsTheGamePageBackOnTheFishingPage() {
        WebViewActivity page = openGamePage();
        // Paused, the page is in the background, where a loaded reward ad brings up the bite
        // dialog and a notification.
        ActivityController<WebViewActivity> controller = gamePage.pause();

        page.onRewardVideoAdLoad(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        NotificationManager manager = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());

        // The positive button restarts WebViewActivity. The recorded intent is fed back through
        // newIntent, and the page then moves its WebView to the fishing page by script.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the start is recorded before it is read.
        ShadowLooper.idleMainLooper();
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), back.getComponent().getClassName());
        controller.resume().newIntent(back);
        WebView webView = page.findViewById(R.id.webView);
        assertEquals("javascript:window.location.href = 'https://game.example/app/fishing1.html'",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void savedOpenidIsTheUserIdOfTheReports() {
        WebViewActivity page = openGamePage();
        ((WebViewActivity.Js2AndroidInterface) js(page)).save_openid("open-7");
        Bundle extra = new Bundle();
        // An unearned reward's error code is read from this extra and posted as a string, 3 giving
        // "3".
        extra.putInt("reward_extra_key_error_code", 3);
        page.onRewardArrived(false, 0, extra);
        Map<String, String> post = awaitPost("/app/api/reward_fail.php");
        assertEquals("open-7", post.get("userId"));
        assertEquals("3", post.get("errorCode"));
    }
}
