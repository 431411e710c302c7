/*
 * Builds the update prompt in code, without a layout file, as a vertical column of title, message,
 * progress line and button. A tap on the button downloads the apk through OkDownloader into the
 * external cache and shows the percent as it arrives. On success it opens the system installer
 * through a FileProvider uri. The download callbacks run on OkHttp's thread, so each one moves to
 * the UI thread before touching a view.
 */
package com.zenlatra.fishing2.page;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zenlatra.fishing2.bean.UpdateBean;
import com.zenlatra.fishing2.utils.OkDownloader;

import java.io.File;

/**
 * 新版本提示：显示版本名与更新说明，点击按钮下载 apk 并调起安装。
 */
public class UpdateDialog extends Dialog {

    private final Activity activity;
    private final UpdateBean updateBean;
    private TextView progressView;
    private Button button;

    // listener 在对话框关闭时调用，可为 null
    public UpdateDialog(Activity activity, UpdateBean updateBean, DialogInterface.OnDismissListener listener) {
        super(activity);
        this.activity = activity;
        this.updateBean = updateBean;
        setOnDismissListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This converts 16 dp to pixels; at a density of 2.0 it gives 32 px, used for the outer
        // padding and the gap around the message.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(activity);
        title.setText("发现新版本 " + updateBean.versionName);
        title.setTextSize(18);
        TextView message = new TextView(activity);
        message.setText(updateBean.updateMessage);
        message.setPadding(0, pad, 0, pad);
        progressView = new TextView(activity);
        progressView.setGravity(Gravity.CENTER);
        button = new Button(activity);
        button.setText("立即更新");
        button.setOnClickListener(v -> download());
        layout.addView(title);
        layout.addView(message);
        layout.addView(progressView);
        layout.addView(button);
        setContentView(layout);
    }

    private void download() {
        // Disabled so a second tap cannot start a parallel download; only a failure enables it
        // again.
        button.setEnabled(false);
        String dir = activity.getExternalCacheDir().getAbsolutePath();
        // The file name carries the version code, so versionCode 57 writes update_57.apk, and a
        // retry for the same version overwrites that same file.
        OkDownloader.getInstance().download(updateBean.apkUrl, dir, "update_" + updateBean.versionCode + ".apk", new OkDownloader.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                activity.runOnUiThread(() -> {
                    progressView.setText("下载完成");
                    install(file);
                });
            }

            @Override
            public void onDownloading(int progress) {
                activity.runOnUiThread(() -> progressView.setText("下载中 " + progress + "%"));
            }

            @Override
            public void onDownloadFailed(Exception e) {
                activity.runOnUiThread(() -> {
                    progressView.setText("下载失败，请重试");
                    button.setEnabled(true);
                });
            }
        });
    }

    private void install(File file) {
        // The authority is the package name plus .fileprovider; it must match a provider declared
        // for this app whose paths cover the cache folder, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content uri, and NEW_TASK starts it in its
        // own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
