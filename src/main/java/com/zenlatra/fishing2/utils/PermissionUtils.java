/*
 * Has two static helpers: one reports whether notifications may be posted, and the other asks the
 * user through an activity.
 */
package com.zenlatra.fishing2.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The notification permission, which Android 13 and later ask for at run time.
 */
public class PermissionUtils {
    private static final int REQUEST_NOTIFICATION = 100;

    public static boolean hasNotificationPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Below Android 13 there is nothing to grant at run time, so the check reports true.
            return true;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestNotificationPermission(Context context) {
        // A context that is not an Activity cannot show the request, so the call then does
        // nothing. The answer arrives in the activity's onRequestPermissionsResult under request
        // code 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION);
        }
    }
}
