/*
 * Static helpers for notifications, main-thread posting and dialogs. The notification tap and the
 * dialog button both open WebViewActivity through the same intent, with type set to fishing and a
 * new-task flag.
 */
package com.zenlatra.fishing2.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.zenlatra.fishing2.page.WebViewActivity;

public class Util {
    /**
     * Every notification uses this channel and id 1, so a new one replaces the one still shown
     * instead of stacking.
     */
    private static final String CHANNEL_ID = "new_message";
    private static final String CHANNEL_NAME = "新消息通知";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Posts a notification whose tap brings the game page back on its fishing page.
     */
    public static void showNotification(Context context, String title, String content) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a channel is required; creating it again with the same id keeps the
            // existing channel, so this runs on each call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Request code 0 with UPDATE_CURRENT reuses one PendingIntent and refreshes its extras,
        // and FLAG_IMMUTABLE is required from API 31.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, fishingIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void runOnMainThread(Runnable runnable) {
        // The runnable always runs later through the queue, even when called on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Shows a dialog on activity whose button brings the game page to the front on its fishing page.
     */
    public static void showDialog(Activity activity, String title, String message, String button, Activity from) {
        // The intent is built from and started with from, not activity, so the dialog may sit on
        // one activity while the game page starts from another.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, (dialog, which) -> from.startActivity(fishingIntent(from)))
                .show();
    }

    private static Intent fishingIntent(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("type", "fishing");
        // NEW_TASK lets a context that is not an activity, as on the notification path, start the
        // page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
