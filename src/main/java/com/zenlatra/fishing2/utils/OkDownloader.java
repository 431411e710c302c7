/*
 * Downloads one file per call on a shared OkHttpClient, streaming the body to disk and reporting
 * progress, success or failure to the caller's listener. The url first goes through
 * OkHttpUtils.url, so the fishing.server override applies to downloads as well.
 */
package com.zenlatra.fishing2.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkDownloader {

    private static OkDownloader instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized OkDownloader getInstance() {
        if (instance == null) {
            instance = new OkDownloader();
        }
        return instance;
    }

    // Downloads url into dir/fileName on OkHttp's thread; the listener is called on that thread.
    public void download(String url, String dir, String fileName, OnDownloadListener listener) {
        Request request = new Request.Builder().url(OkHttpUtils.url(url)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(dir, fileName);
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        // A non-2xx answer is thrown as an IOException, so it takes the same
                        // failure path as a broken stream.
                        throw new IOException("HTTP " + r.code() + " " + request.url());
                    }
                    // If the folder cannot be made, opening the FileOutputStream throws and the
                    // listener hears a failure.
                    new File(dir).mkdirs();
                    // contentLength is -1 when the server sends no length, and then no progress is
                    // reported at all.
                    long total = r.body().contentLength();
                    long done = 0;
                    byte[] buf = new byte[8192];
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            if (total > 0) {
                                // This is the percent of bytes so far: 4096 of 8192 gives 50.
                                // Computing it in long keeps the multiplication from overflowing
                                // on large files before the cast.
                                listener.onDownloading((int) (done * 100 / total));
                            }
                        }
                    }
                } catch (Exception e) {
                    listener.onDownloadFailed(e);
                    return;
                }
                // This runs after both try blocks close, so the file is flushed and closed before
                // the listener sees it.
                listener.onDownloadSuccess(file);
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
