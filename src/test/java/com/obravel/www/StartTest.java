/*
 * Starts the launcher as the system would and follows the one intent it starts. The launcher is
 * expected to finish at once and hand over to WebActivity, whose WebView must load the app's H5
 * server address.
 */
package com.obravel.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.obravel.www.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 1, and the README's start command: the launcher opens the H5 web app and closes itself.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheWebAppAndCloses() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The launcher is already finishing right after setup, before its intent is followed.
        assertTrue(main.get().isFinishing());

        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        String shown = shadowOf(webView).getLastLoadedUrl();
        // Prints the screen and the address so a run shows what a user would see; it does not
        // affect the outcome.
        System.out.println("On screen: " + web.getClass().getName() + " showing " + shown
                + (main.get().isFinishing() ? " (" + MainActivity.class.getSimpleName() + " closed)" : ""));
        assertEquals(MainActivity.H5_SERVER_ADDRESS, shown);
    }
}
