/*
 * Checks the app's start: the launcher activity named in the manifest opens, its button starts
 * WebViewActivity, and that page, with no consent stored, shows a dialog that has a confirm
 * button.
 */
package com.zenlatra.fishing2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.zenlatra.fishing1.R;
import com.zenlatra.fishing2.page.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensMainActivityWhoseButtonOpensTheGamePageWithThePrivacyDialog() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof App);
        // The launcher class is read from the package's launch intent, so the test follows
        // whichever activity the manifest declares.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = open(launcher, launch).get();

        main.findViewById(R.id.button).performClick();
        // Robolectric records started activities instead of running them, so the test opens the
        // next one itself with the recorded intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        open(WebViewActivity.class, next);

        // Nothing in this test set firstOpen to false, so the latest dialog is the first-open
        // consent dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.confirm));
    }
}
