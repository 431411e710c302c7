/*
 * Drives the ad entry points of MainActivity, the game page's Js2Android bridge and
 * ShortVideoActivity, moving the main looper's clock with idle to reach their timers. A
 * full-screen ad is an extra child of the content view, and closeAd presses its button. The last
 * evaluated script shows which callback the page received. Tests call TTAdSdk.init to make later
 * loads fail and TTAdSdk.start to let them succeed again, and set TTAdSdk.ecpm to choose the value
 * reported.
 */
package com.zenlatra.fishing2.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.zenlatra.fishing1.R;
import com.zenlatra.fishing2.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The ad flows of MainActivity and of the game page, over the ad SDK stand-in. The page package is
 * instrumented (robolectric.properties) so that its System.currentTimeMillis() follows the looper's clock.
 */
public class AdFlowsTest extends AppTest {

    @After
    public void resetAdSdk() {
        // Restores the static ecpm and started state, so one test's forced values do not leak into
        // the next.
        TTAdSdk.ecpm = "0";
        TTAdSdk.start();
    }

    private static void idle(long seconds) {
        // Moves the paused main looper's clock forward by that many seconds and runs each task
        // that falls due; idle(0) runs only what is already due.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private static int layers(Activity activity) {
        // 1 means only the activity's own layout; each full-screen ad on screen adds one child.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount();
    }

    /** Presses 关闭 on the one full-screen ad over the activity's own layout. */
    private static void closeAd(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        // The ad layer is the content view's second child, and its own second child is expected to
        // be the close button.
        Button close = (Button) ((ViewGroup) content.getChildAt(1)).getChildAt(1);
        assertEquals("关闭", close.getText().toString());
        close.performClick();
        assertEquals(1, content.getChildCount());
    }

    private static String lastJs(WebViewActivity page) {
        // Only the most recent script is kept, so each assertion must directly follow the action
        // that produced it.
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastEvaluatedJavascript();
    }

    @Test
    public void mainActivityShowsEachAd() {
        MainActivity main = open(MainActivity.class, null).get();
        FrameLayout container = main.findViewById(R.id.ad_container);
        // The show methods take a View, as click handlers do; null stands for no clicked view.
        main.splash(null);
        idle(0);
        View splash = container.getChildAt(0);
        assertNotNull(splash);
        main.banner(null);
        idle(0);
        assertEquals(1, container.getChildCount());
        // The banner replaces the splash instead of sitting beside it: there is still one child,
        // but it is a different view.
        assertNotSame(splash, container.getChildAt(0));
        // Draw, interstitial and reward each cover the activity with a closable layer, checked one
        // after another.
        for (Consumer<View> show : Arrays.<Consumer<View>>asList(main::draw, main::interstitial, main::reward)) {
            show.accept(null);
            idle(0);
            closeAd(main);
        }
    }

    @Test
    public void fishingLoadsTheRewardAd() {
        WebViewActivity page = openGamePage();
        WebViewActivity.Js2AndroidInterface js = (WebViewActivity.Js2AndroidInterface) js(page);
        // Trace: after fish_down the status stays 1 through 9 s. At 10 s the reward ad has loaded,
        // the status is 2, change_status(2) is sent to the page and one notification is posted.
        js.fish_down();
        idle(9);
        assertEquals(1, js.get_status());
        idle(1);
        assertEquals(2, js.get_status());
        assertEquals("javascript:change_status(2);", lastJs(page));
        NotificationManager notifications = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        // The ecpm set here comes back in reward_closed, so closing without earning gives false
        // and "1200".
        TTAdSdk.ecpm = "1200";
        js.show_reward();
        closeAd(page);
        assertEquals("javascript:reward_closed(false,\"1200\");", lastJs(page));
        // An unearned close is also reported to reward_fail.php with error code 4001 and a
        // non-empty request_id.
        Map<String, String> fail = awaitPost("/app/api/reward_fail.php");
        assertEquals("4001", fail.get("errorCode"));
        assertFalse(fail.get("request_id").isEmpty());
        js.fish_up();
        assertEquals(0, js.get_status());

        // A later fish bites after suc_time, checked every 30 s; off the fishing page a dialog says so.
        ((WebView) page.findViewById(R.id.webView)).loadUrl("https://game.example/app/shop.html");
        js.fish_down();
        // At 59 s no check has yet passed suc_time; the check at 60 s does.
        idle(59);
        assertEquals(1, js.get_status());
        idle(1);
        assertEquals(2, js.get_status());
        assertEquals("有鱼咬钩了,快去收鱼！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void rewardLoadErrorRetriesAfterFailTime() {
        WebViewActivity page = openGamePage();
        WebViewActivity.Js2AndroidInterface js = (WebViewActivity.Js2AndroidInterface) js(page);
        // With init called first, the reward load due at 10 s fails. start then lets later loads
        // succeed. At 60 s after fish_down the status is still 1, and by 70 s it is 2, so the
        // retry after fail time comes 50 to 60 s after the failure.
        TTAdSdk.init(page, "YOUR_AD_APP_ID");
        js.fish_down();
        idle(10);
        TTAdSdk.start();
        idle(50);
        assertEquals(1, js.get_status());
        idle(10);
        assertEquals(2, js.get_status());
    }

    @Test
    public void gamePageInterstitialsAndRewardShow() {
        WebViewActivity page = openGamePage();
        WebViewActivity.Js2AndroidInterface js = (WebViewActivity.Js2AndroidInterface) js(page);
        // show_insert loads and shows in one call; closing it sends insert_closed().
        js.show_insert();
        idle(0);
        closeAd(page);
        assertEquals("javascript:insert_closed();", lastJs(page));
        // The two-step variant: interstitialAdInit loads, idle lets the load finish, then
        // interstitialAdShow displays the ad at once.
        js.interstitialAdInit("YOUR_INSERT_AD_ID");
        idle(0);
        js.interstitialAdShow();
        closeAd(page);
        assertEquals("javascript:interstitialAdClosed();", lastJs(page));
        js.videoAdInit("YOUR_REWARD_AD_ID", "user");
        idle(0);
        js.videoAdShow();
        closeAd(page);
        // Only the prefix is checked; the arguments carry the earned flag and ecpm, as in
        // fishingLoadsTheRewardAd.
        assertTrue(lastJs(page).startsWith("javascript:reward_closed("));

        // After init the insert load fails, so the page gets insert_failed() and no layer is
        // added.
        TTAdSdk.init(page, "YOUR_AD_APP_ID");
        js.show_insert();
        idle(0);
        assertEquals("javascript:insert_failed();", lastJs(page));
    }

    @Test
    public void feedFollowsTheVideoUntilAnotherTab() {
        WebViewActivity page = openGamePage();
        WebViewActivity.Js2AndroidInterface js = (WebViewActivity.Js2AndroidInterface) js(page);
        FrameLayout container = page.findViewById(R.id.ad_container);
        // The feed ad comes 3 s after playVideo: the container is still empty at 2 s, and at 3 s
        // it holds the ad and the page gets feedAdLoad(true).
        js.playVideo();
        idle(2);
        assertEquals(0, container.getChildCount());
        idle(1);
        assertEquals("javascript:feedAdLoad(true);", lastJs(page));
        View first = container.getChildAt(0);
        // Each 60 s the feed reloads and the new view replaces the old one.
        idle(60);
        assertEquals(1, container.getChildCount());
        assertNotSame(first, container.getChildAt(0));

        // A failed reload sends feedAdLoad(false) and empties the container.
        TTAdSdk.init(page, "YOUR_AD_APP_ID");
        idle(60);
        assertEquals("javascript:feedAdLoad(false);", lastJs(page));
        assertEquals(0, container.getChildCount());

        // The refresh keeps its 60 s period after a failure, so the next tick loads an ad again.
        TTAdSdk.start();
        idle(60);
        assertEquals(1, container.getChildCount());
        // Switching to another tab removes the feed at once, with no idle needed.
        js.switch_tab("mine");
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void shortVideoPageGetsAnInterstitialEachVideoTime() {
        openGamePage();
        ActivityController<ShortVideoActivity> video = open(ShortVideoActivity.class, null);
        // The interstitial comes every 30 s: at 29 s there is only the activity's layout, at 30 s
        // an ad layer.
        idle(29);
        assertEquals(1, layers(video.get()));
        idle(1);
        closeAd(video.get());

        // Only the second ad, closed with ecpm 1000, posts to insert_callback.php. The first
        // close, at ecpm 0, posted nothing, which the size check of 1 confirms.
        TTAdSdk.ecpm = "1000";
        idle(30);
        closeAd(video.get());
        Map<String, String> post = awaitPost("/app/api/insert_callback.php");
        assertEquals("ShortVideoActivity", post.get("page"));
        assertEquals("+10金币", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.posts.size());

        // While paused, no interstitial appears: after 60 s there is still only one layer.
        video.pause();
        idle(60);
        assertEquals(1, layers(video.get()));
    }
}
