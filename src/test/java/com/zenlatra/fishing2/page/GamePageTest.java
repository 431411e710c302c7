/*
 * Checks WebViewActivity's own behaviour. It covers the first-open consent dialog and what confirm
 * or cancel do, the Js2Android and Android2Js bridges, back handling, and the timer script on
 * resume and stop. It also covers the developer-options guard, the fishing intent and the relaunch
 * after recreation. Tests that open the page directly see the first-open state, since only
 * openGamePage stores firstOpen as false.
 */
package com.zenlatra.fishing2.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.zenlatra.fishing1.R;
import com.zenlatra.fishing2.AppTest;
import com.zenlatra.fishing2.utils.PreferencesUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

public class GamePageTest extends AppTest {

    private static WebView webView(WebViewActivity page) {
        return page.findViewById(R.id.webView);
    }

    private static String lastJs(WebViewActivity page) {
        return shadowOf(webView(page)).getLastEvaluatedJavascript();
    }

    @Test
    public void firstOpenAsksForConsentAndConfirmLoadsTheGame() {
        WebViewActivity page = open(WebViewActivity.class, null).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No URL is loaded until consent is given.
        assertNull(shadowOf(webView(page)).getLastLoadedUrl());

        dialog.findViewById(R.id.confirm).performClick();
        assertFalse(dialog.isShowing());
        // Confirm dismisses the dialog, loads the game, stores firstOpen as false and creates both
        // the static WeChat API and the page's Tencent instance.
        assertEquals("https://game.example/app/fishing1.html", shadowOf(webView(page)).getLastLoadedUrl());
        assertFalse(PreferencesUtil.getInstance().getBoolean("firstOpen", true));
        assertTrue(WebViewActivity.api != null && page.mTencent != null);

        // Clearing the recorded dialogs keeps the earlier one from being read. With firstOpen
        // stored, the second page shows no PrivacyDialog.
        ShadowDialog.reset();
        open(WebViewActivity.class, null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
    }

    @Test
    public void cancellingConsentClosesThePage() {
        WebViewActivity page = open(WebViewActivity.class, null).get();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void bridgePlaysMusicAndAnswersThePage() throws Exception {
        WebViewActivity page = openGamePage();
        WebViewActivity.Js2AndroidInterface js = (WebViewActivity.Js2AndroidInterface) js(page);
        // mediaPlayer is a static field, so it is read with get(null) and belongs to no single
        // page instance.
        Field field = WebViewActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(null);
        // js2playMusic starts looping playback; js2stopMusic stops it.
        js.js2playMusic();
        assertTrue(player.isPlaying() && player.isLooping());
        js.js2stopMusic();
        assertFalse(player.isPlaying());

        js.save_openid("open-1");
        assertEquals("open-1", PreferencesUtil.getInstance().getString("openid"));
        js.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals("com.zenlatra.fishingz", js.getPackageName());

        WebViewActivity.Android2JsInterface android2Js = (WebViewActivity.Android2JsInterface)
                shadowOf(webView(page)).getJavascriptInterface("Android2Js");
        // calculateSquare computes nothing here. It posts calculateSquare(7) to the WebView as
        // script, which shows up only after the looper idles.
        android2Js.calculateSquare(7);
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:calculateSquare(7)", lastJs(page));
    }

    @Test
    public void backGoesBackInTheWebViewElseClosesThePage() {
        WebViewActivity page = openGamePage();
        // With history, back goes back once in the WebView and the page stays; without history,
        // back finishes the page.
        shadowOf(webView(page)).setCanGoBack(true);
        page.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(webView(page)).getGoBackInvocations());
        assertFalse(page.isFinishing());

        shadowOf(webView(page)).setCanGoBack(false);
        page.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void resumeAndStopSwitchThePageTimer() {
        ActivityController<WebViewActivity> controller = open(WebViewActivity.class, null);
        // timer_switch(true) is posted on resume and appears once the looper idles; pause and stop
        // post timer_switch(false).
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:timer_switch(true);", lastJs(controller.get()));
        controller.pause().stop();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:timer_switch(false);", lastJs(controller.get()));
    }

    @Test
    public void developerOptionsOnCloseThePageWithAToast() {
        // With development settings turned on, the page toasts while being created and finishes
        // within one second of looper time.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        WebViewActivity page = open(WebViewActivity.class, null).get();
        assertEquals("请在系统设置里搜索【开发者】，关闭后再进入使用。", ShadowToast.getTextOfLatestToast());
        shadowOf(page.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(page.isFinishing());
    }

    @Test
    public void fishingIntentSendsTheRunningPageToTheFishingPage() {
        ActivityController<WebViewActivity> controller = open(WebViewActivity.class, null);
        // On a running page, an intent with type fishing sends the WebView to the fishing page by
        // script once the looper idles.
        controller.newIntent(new Intent().putExtra("type", "fishing"));
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:window.location.href = 'https://game.example/app/fishing1.html'", lastJs(controller.get()));
    }

    @Test
    public void recreatedFromSavedStateRelaunchesTheAppInAClearedTask() {
        ActivityController<WebViewActivity> controller = open(WebViewActivity.class, null);
        // When created again from saved state, the page starts MainActivity in a cleared task.
        controller.recreate();
        Intent relaunch = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking checks that both flags are set and ignores any others.
        assertEquals(flags, relaunch.getFlags() & flags);
    }
}
