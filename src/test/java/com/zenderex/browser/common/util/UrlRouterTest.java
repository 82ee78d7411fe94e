/*
 * Checks how the router picks a screen for a URL. openUrl starts the browser screen with the URL
 * in the targetUrl extra, rewrites the desktop home page to the mobile host and returns true only
 * for that rewrite. openUrlInWebView loads the home page into the given WebView and opens the
 * movie screen for a movie detail page.
 */
package com.zenderex.browser.common.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.zenderex.browser.browser.activity.BrowserActivity;
import com.zenderex.browser.movie.Activity.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UrlRouterTest {
    private static final String MOVIE = "http://www.58b.tv/vod/1.html";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Takes the next started intent and checks its target screen and its targetUrl extra.
     */
    private void assertOpened(Class<?> screen, String targetUrl) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(targetUrl, intent.getStringExtra("targetUrl"));
    }

    @Test
    public void openUrlRoutesHomeAndPlainPages() {
        // The desktop home page is rewritten to the mobile host, and the call answers true.
        assertTrue(UrlRouter.openUrl(activity, "http://www.99kubo.tv/"));
        assertOpened(BrowserActivity.class, "http://m.99kubo.tv/");
        // Other pages, whether a play path or already on the mobile host, pass through unchanged
        // and answer false.
        assertFalse(UrlRouter.openUrl(activity, "http://www.58b.tv/play/1"));
        assertOpened(BrowserActivity.class, "http://www.58b.tv/play/1");
        assertFalse(UrlRouter.openUrl(activity, "http://m.99kubo.tv/a"));
        assertOpened(BrowserActivity.class, "http://m.99kubo.tv/a");

        Application app = RuntimeEnvironment.getApplication();
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context,
        // and the router sets it here.
        assertFalse(UrlRouter.openUrl(app, "http://m.99kubo.tv/a"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void openUrlInWebViewLoadsTheHomeAndOpensMoviePages() {
        WebView webView = new WebView(activity);
        // The rewritten home page goes into the WebView and no activity starts.
        assertTrue(UrlRouter.openUrlInWebView(activity, "http://www.99kubo.tv/", webView));
        assertEquals("http://m.99kubo.tv/", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(UrlRouter.openUrlInWebView(activity, MOVIE, webView));
        // A movie detail page starts the movie screen without a targetUrl extra and answers true.
        assertOpened(ActivityMain.class, null);
    }
}
