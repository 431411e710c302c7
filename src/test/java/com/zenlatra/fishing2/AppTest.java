/*
 * Gives every test a shared base. One game server is started lazily and kept in a static field,
 * and a system property points the app at its port. Before each test, the recorded posts,
 * FileProvider's root cache and the music resource's media info are reset. Each activity opened
 * through open is destroyed after the test. Polling helpers run the main looper until a condition
 * holds. openGamePage sets gamePage, which subclasses later pause or resume.
 */
package com.zenlatra.fishing2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.zenlatra.fishing1.R;
import com.zenlatra.fishing2.page.WebViewActivity;
import com.zenlatra.fishing2.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.GameServer;

/**
 * Runs the app under Robolectric against the game-server stand-in, which fishing.server points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static so that the server and its port outlive each test instance; nothing here stops it.
     */
    protected static GameServer server;
    /** The controller of the page that openGamePage opened. */
    protected ActivityController<WebViewActivity> gamePage;
    /**
     * Every controller built through open, in order, for closeActivities to walk after the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS choose a free port. The property is set only on this first start, so
        // a test that changes it must restore it itself.
        if (server == null) {
            server = GameServer.start(0, "stubs/server");
            System.setProperty("fishing.server", "http://127.0.0.1:" + server.port());
        }
        // Drops posts from earlier tests so that awaitPost only sees requests made by this test.
        server.posts.clear();
        // FileProvider caches its roots for the JVM, while each test has a new external cache dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Registers a 1000 ms duration with no preparation delay for the raw music resource, so
        // ShadowMediaPlayer has media info for that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.zenlatra.fishing2/" + R.raw.music),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : opened) {
            // A test may already have destroyed its own activity; such controllers are skipped.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    protected <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        // setup() drives the activity through create, start and resume, so it comes back resumed
        // and visible.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** The game page with the privacy already agreed, once its config has arrived. */
    protected WebViewActivity openGamePage() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so firstOpen is false before the activity reads it and the
        // consent dialog is skipped.
        context.getSharedPreferences("tang_sp", Context.MODE_PRIVATE).edit().putBoolean("firstOpen", false).commit();
        gamePage = open(WebViewActivity.class, null);
        // A non-empty short_video_gold preference is the sign that the server config has arrived
        // and been stored.
        await(() -> !PreferencesUtil.getInstance().getString("short_video_gold").isEmpty());
        return gamePage.get();
    }

    /** The bridge object that the game page calls as Js2Android. */
    protected static Object js(WebViewActivity page) {
        // The WebView shadow keeps each object added with addJavascriptInterface under the name
        // the page calls it by.
        return shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("Js2Android");
    }

    protected static void await(BooleanSupplier condition) {
        // Ten seconds of wall-clock time; on timeout fail throws an AssertionError.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs each main-looper task already due before every check, so results posted from
            // background threads get delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                // The short sleep gives background threads, such as network calls, time to post
                // their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static Map<String, String> awaitPost(String path) {
        // A one-element array lets the lambda hand out its match, since captured locals must be
        // effectively final.
        Map<String, String>[] found = new Map[1];
        await(() -> {
            // Iterates under the list's lock, as server threads may add to it during the loop.
            synchronized (server.posts) {
                for (Map<String, String> post : server.posts) {
                    // Each recorded post carries its request path under _path. The first post with
                    // that path is the one returned.
                    if (path.equals(post.get("_path"))) {
                        found[0] = post;
                        return true;
                    }
                }
            }
            return false;
        });
        // Never null here: await either saw a match or threw.
        return found[0];
    }
}
