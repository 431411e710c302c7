/*
 * Robolectric tests for how the game page and two content pages work together through their
 * JavaScript bridges. The game page opens the short-video and short-drama pages. Each page loads
 * its navbar URL and fills its frame only once its SDK has started. Each page can switch to the
 * other and close, and switch_tab hands a URL back for the game page to load. A tap on the locked
 * episode unlocks it by ad. Each page check follows the same order: reset the SDK's static flag,
 * open the page, see the empty frame, init the SDK, then run retry() and see one child.
 */
package com.zenlatra.fishing2.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenlatra.fishing1.R;
import com.zenlatra.fishing2.AppTest;
import com.zenlatra.fishing2.pangrowth.media.init.DJXHolder;
import com.zenlatra.fishing2.pangrowth.media.init.MediaInitHelper;

import org.junit.Test;

import java.time.Duration;

public class ShortPagesTest extends AppTest {

    /**
     * Returns the object the page registered on its WebView under "Js2Android". Callers cast it to
     * that page's own Js2AndroidInterface.
     */
    private static Object bridge(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("Js2Android");
    }

    private static ViewGroup frame(Activity page) {
        return page.findViewById(R.id.frame_layout);
    }

    /** Lets the SDK's start answer and the page's 100 ms retry run. */
    private static void retry() {
        // Only main-looper tasks due within the next 100 ms run. A later page retry would stay
        // queued, and the frame-count checks would fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens the page the game page asked for, as the system would start it. */
    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue, so successive follow calls
        // take requests in start order. Checking the class name first stops the test from building
        // the wrong page.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent).get();
    }

    @Test
    public void gamePageOpensBothPagesAndEachWaitsForItsSdk() {
        WebViewActivity game = openGamePage();
        WebViewActivity.Js2AndroidInterface js = (WebViewActivity.Js2AndroidInterface) js(game);

        // With the flag cleared, the page finds the SDK not ready, so its frame stays empty until
        // init. Without this, state left by another test could fill the frame at once.
        MediaInitHelper.initialized = false;
        js.open_short_video();
        ShortVideoActivity video = follow(game, ShortVideoActivity.class);
        assertEquals("https://web.example/app/navbar.html",
                shadowOf((WebView) video.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(0, frame(video).getChildCount());
        // init comes after the page is open, so the page's own retry, run by retry(), adds the
        // feed view and gives one child.
        MediaInitHelper.init(game);
        retry();
        assertEquals(1, frame(video).getChildCount());

        DJXHolder.initialized = false;
        js.open_short_play();
        ShortPlayActivity play = follow(game, ShortPlayActivity.class);
        assertEquals("https://web.example/app/navbar_short_play.html",
                shadowOf((WebView) play.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(0, frame(play).getChildCount());
        DJXHolder.init(game);
        retry();
        assertEquals(1, frame(play).getChildCount());
    }

    @Test
    public void eachPageSwitchesToTheOtherAndCloses() {
        // Opened straight, with no intent and no game page behind it.
        ShortVideoActivity video = open(ShortVideoActivity.class, null).get();
        ((ShortVideoActivity.Js2AndroidInterface) bridge(video)).open_short_play();
        // The page is already finishing when the other page's start is read from it.
        assertTrue(video.isFinishing());
        ShortPlayActivity play = follow(video, ShortPlayActivity.class);

        ((ShortPlayActivity.Js2AndroidInterface) bridge(play)).open_short_video();
        assertTrue(play.isFinishing());
        follow(play, ShortVideoActivity.class);
    }

    @Test
    public void switchTabClosesThePageAndTheGamePageLoadsTheUrl() {
        WebViewActivity game = openGamePage();
        WebViewActivity.Js2AndroidInterface js = (WebViewActivity.Js2AndroidInterface) js(game);
        WebView gameView = game.findViewById(R.id.webView);

        js.open_short_video();
        // peek leaves the intent queued for follow. This copy is kept to pair the result with its
        // request in receiveResult.
        Intent request = shadowOf(game).peekNextStartedActivity();
        ShortVideoActivity video = follow(game, ShortVideoActivity.class);
        ((ShortVideoActivity.Js2AndroidInterface) bridge(video)).switch_tab("https://web.example/app/task.html");
        assertTrue(video.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        // Robolectric does not deliver results by itself. receiveResult hands the closed page's
        // result intent to the game page, which must then load the URL it carries.
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, shadowOf(video).getResultIntent());
        assertEquals("https://web.example/app/task.html", shadowOf(gameView).getLastLoadedUrl());

        js.open_short_play();
        request = shadowOf(game).peekNextStartedActivity();
        ShortPlayActivity play = follow(game, ShortPlayActivity.class);
        ((ShortPlayActivity.Js2AndroidInterface) bridge(play)).switch_tab("https://web.example/app/mine.html");
        assertTrue(play.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(play).getResultCode());
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, shadowOf(play).getResultIntent());
        assertEquals("https://web.example/app/mine.html", shadowOf(gameView).getLastLoadedUrl());
    }

    @Test
    public void tapOnTheLockedEpisodeUnlocksItByAd() {
        ShortPlayActivity play = open(ShortPlayActivity.class, null).get();
        // No flag is reset here. One retry is enough for the frame to hold the feed's single
        // episode view.
        retry();
        assertEquals(1, frame(play).getChildCount());
        TextView episode = (TextView) frame(play).getChildAt(0);
        assertTrue(episode.getText().toString().contains("(locked)"));

        // The tap runs the unlock listener from the page's detail config. The expected text shows
        // what the page confirmed: method METHOD_AD and lockSet Integer.MAX_VALUE.
        episode.performClick();
        assertEquals("Episode 1 (unlocked: METHOD_AD, lockSet " + Integer.MAX_VALUE + ")", episode.getText().toString());
    }
}
