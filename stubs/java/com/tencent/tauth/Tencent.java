// Plain stand-in for the QQ connect SDK, which no registry here serves: only the members this app calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import java.io.File;

/** Shares by handing the params to the QQ app in an Intent. */
public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_SHARE_QQ = "com.tencent.tauth.action.SHARE_TO_QQ";
    public static final String ACTION_SHARE_QZONE = "com.tencent.tauth.action.SHARE_TO_QZONE";
    private static boolean permissionGranted;
    private final String appId;
    private final String authority;

    private Tencent(String appId, String authority) {
        this.appId = appId;
        this.authority = authority;
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(appId, authority);
    }

    /** The user has agreed to the privacy terms; nothing is shared before that. */
    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, ACTION_SHARE_QQ, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, ACTION_SHARE_QZONE, params, listener);
    }

    private void share(Activity activity, String action, Bundle params, IUiListener listener) {
        if (!permissionGranted) {
            listener.onError(new UiError(-1, "permission not granted", null));
            return;
        }
        Intent intent = new Intent(action).setPackage(QQ_PACKAGE).putExtras(params).putExtra("appid", appId);
        String image = params.getString("imageLocalUrl");
        if (image != null) {
            // The QQ app reads a local image through this app's FileProvider.
            Uri uri = FileProvider.getUriForFile(activity, authority, new File(image));
            activity.grantUriPermission(QQ_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("imageUri", uri);
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
            return;
        }
        activity.startActivity(intent);
    }
}
