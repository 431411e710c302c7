/*
 * Runs the page against the test server's stub files. After consent, the fetched config fills the
 * gold preferences and starts the ad SDK with its app id. It then shows an update dialog whose
 * button downloads the APK into the external cache and starts an install intent through
 * FileProvider. The other tests check the signed coin report, and that a server answering 404
 * leaves the page running with no config applied.
 */
package com.zenlatra.fishing2.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.zenlatra.fishing1.R;
import com.zenlatra.fishing2.AppTest;
import com.zenlatra.fishing2.Cipher;
import com.zenlatra.fishing2.utils.PreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import server.GameServer;

public class GameServerTest extends AppTest {

    @Test
    public void configAfterConsentSetsUpGoldAdsAndUpdate() throws Exception {
        WebViewActivity page = open(WebViewActivity.class, null).get();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The update dialog comes last in config handling, so once it shows, the gold and ad
        // values below are set.
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        assertEquals("10", PreferencesUtil.getInstance().getString("short_video_gold"));
        assertEquals("20", PreferencesUtil.getInstance().getString("short_play_gold"));
        assertTrue(TTAdSdk.isStarted());
        assertEquals("YOUR_AD_APP_ID", TTAdSdk.getAppId());

        Dialog update = ShadowDialog.getLatestDialog();
        View root = update.getWindow().getDecorView();
        assertNotNull(find(root, "发现新版本 1.1"));
        assertNotNull(find(root, "Placeholder update message."));
        while (shadowOf(page).getNextStartedActivity() != null) ; // the notification permission request
        find(root, "立即更新").performClick();
        Intent[] install = new Intent[1];
        // The download runs off the main thread, so the install intent is awaited instead of read
        // at once.
        await(() -> (install[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content", install[0].getData().getScheme());
        // The read grant lets the installer open the content URI.
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertNotNull(find(root, "下载完成"));
        File apk = new File(page.getExternalCacheDir(), install[0].getData().getLastPathSegment());
        // Files.mismatch returns -1 when both files hold the same bytes, so any negative value
        // means the download is complete and intact.
        assertTrue(Files.mismatch(apk.toPath(), new File("stubs/server/files/app.apk").toPath()) < 0);

    }

    @Test
    public void reportPostsSignedCoinReport() {
        WebViewActivity page = openGamePage();
        ((WebViewActivity.Js2AndroidInterface) js(page)).report("user1");

        Map<String, String> post = awaitPost("/app/api/plus_coin_sign.php");
        assertEquals("user1", post.get("userId"));
        assertEquals("z", post.get("package"));
        // The sign is Cipher.encrypt over time, an underscore and the user id, using the time the
        // post itself carries; a time T with user1 signs "T_user1".
        assertEquals(Cipher.encrypt(page, post.get("time") + "_user1"), post.get("sign"));
    }

    @Test
    public void serverErrorLeavesPageRunningWithoutConfig() throws Exception {
        // An empty root has no files, so the server answers every request with 404.
        File empty = Files.createTempDirectory("noconfig").toFile();
        GameServer broken = GameServer.start(0, empty.getPath());
        // The old value is restored in finally, because the shared server and later tests rely on
        // the property.
        String saved = System.getProperty("fishing.server");
        System.setProperty("fishing.server", "http://127.0.0.1:" + broken.port());
        try {
            // firstOpen is false, so the page asks for its config at once without the consent
            // dialog.
            RuntimeEnvironment.getApplication().getSharedPreferences("tang_sp", Context.MODE_PRIVATE).edit().putBoolean("firstOpen", false).commit();
            WebViewActivity page = open(WebViewActivity.class, null).get();
            // Waits until the 404 shows in the LLLog log, so the config request has surely failed
            // before the checks run.
            await(() -> ShadowLog.getLogsForTag("LLLog").stream().anyMatch(log -> log.msg.contains("404")));

            ((WebViewActivity.Js2AndroidInterface) js(page)).fish_down();
            // Two minutes of looper time runs the fishing timers with no config; the page must
            // stay open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            assertFalse(page.isFinishing());
            assertEquals("", PreferencesUtil.getInstance().getString("short_video_gold"));
            assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        } finally {
            System.setProperty("fishing.server", saved);
            broken.stop();
        }
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string; the
     * first match in child order wins, else null. contentEquals compares against any CharSequence,
     * including styled text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
