/*
 * Exercises the page loader, which drives its own WebView. loadUrl blocks a background thread
 * while the test feeds the WebView client its error, page-start and request callbacks by hand on
 * the main looper. A page error or a stall reloads the page once; a second one makes loadUrl
 * return with no HTML and the WebView destroyed. A matching video request makes the page call a
 * JavaScript bridge, and the bridge's value becomes the loader's result. The private webView field
 * is read by reflection to reach the client.
 */
package com.zenderex.browser.browser.webview;

import android.app.Activity;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenderex.browser.PageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageLoaderTest {
    private static final String URL = "http://www.58b.tv/vod-play-id-1-src-1-num-1.html";
    private WebPageLoader loader;
    private WebView webView;
    private WebViewClient client;
    /**
     * Background thread running the blocking loadUrl; it is joined in tearDown and in
     * assertGaveUp.
     */
    private Thread loading;

    @Before
    public void setUp() {
        loader = new WebPageLoader(Robolectric.buildActivity(Activity.class).setup().get());
        webView = ReflectionHelpers.getField(loader, "webView");
        client = shadowOf(webView).getWebViewClient();
    }

    @After
    public void tearDown() throws Exception {
        // The join is capped at five seconds so a loader that keeps waiting cannot hang the suite.
        loader.destroy();
        if (loading != null) {
            loading.join(5000);
        }
    }

    private void startLoading() throws Exception {
        loading = new Thread(() -> loader.loadUrl(URL));
        loading.start();
        // Waits until the WebView has been asked to load URL, so the callbacks that follow reach a
        // loader that is already waiting.
        PageServer.waitFor(() -> URL.equals(shadowOf(webView).getLastLoadedUrl()));
    }

    private void assertGaveUp() throws Exception {
        loading.join(5000);
        assertFalse(loading.isAlive());
        assertNull(loader.getHtml());
        // The looper is drained before checking wasDestroyCalled, because the destroy may be
        // posted to the main thread rather than done on the loading thread.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    /** A request of the page itself (main frame) or of one of its sub-resources. */
    public static WebResourceRequest request(boolean mainFrame) {
        // The proxy's handler answers isForMainFrame with the given flag and false for any other
        // call.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("isForMainFrame") && mainFrame);
    }

    @Test
    public void theFirstPageErrorReloadsThePageAndTheSecondGivesUp() throws Exception {
        startLoading();
        // Loading about:blank marks the WebView, so a later reload of URL shows up as a change in
        // the last loaded URL.
        webView.loadUrl("about:blank");
        // Errors on sub-resources rather than the main frame are ignored, so the last URL stays
        // about:blank.
        client.onReceivedError(webView, request(false), null);
        client.onReceivedHttpError(webView, request(false), null);
        ShadowLooper.idleMainLooper();
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        // The first main-frame HTTP error reloads the page while loadUrl keeps waiting.
        client.onReceivedHttpError(webView, request(true), null);
        ShadowLooper.idleMainLooper();
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(loading.isAlive());
        // The second main-frame error makes the loader give up.
        client.onReceivedHttpError(webView, request(true), null);
        assertGaveUp();
    }

    @Test
    public void aStalledPageReloadsAfter20SecondsOnceThenGivesUp() throws Exception {
        startLoading();
        client.onPageStarted(webView, URL, null);
        webView.loadUrl("about:blank");
        // Nineteen seconds after the page started nothing has happened; the twentieth second
        // triggers the reload.
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        client.onPageStarted(webView, URL, null);
        // A second 20-second stall after the reload makes it give up.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertGaveUp();
    }

    @Test
    public void onlyTheVideoRequestAsksThePageForTheStream() {
        // A videoplayback request carrying the extra player parameter and a plain .mp4 path both
        // leave the WebView untouched.
        client.shouldInterceptRequest(webView, "https://r1.v.com/videoplayback?mime=mp4&p=jwplayer6");
        client.shouldInterceptRequest(webView, "https://r1.v.com/page.mp4");
        assertNull(shadowOf(webView).getLastLoadedUrl());
        client.shouldInterceptRequest(webView, "https://r1.v.com/videoplayback?mime=mp4");
        // The matching request makes the loader run a javascript: URL that hands a value to the
        // HTMLOUT bridge's showHTML.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.showHTML("));
        ((WebPageLoader.HtmlBridge) shadowOf(webView).getJavascriptInterface("HTMLOUT")).showHTML("http://v/1.mp4");
        // showHTML stores its argument as the loader's result, which getHtml then returns.
        assertEquals("http://v/1.mp4", loader.getHtml());
    }
}
