/*
 * Drives BrowserActivity under Robolectric with one fixed target address and checks how it routes
 * links, handles its bottom bar and writes the shared BROWSER_HISTORY and BROWSER_FAVORITE tables.
 * Page loads are simulated by calling the WebView's own client callbacks in the order a real load
 * fires them, and each tap is followed by a short idle of the main looper. Tests that need a
 * starting state seed the database through db() before start(), and tearDown destroys the activity
 * and closes the helper.
 */
package com.zenderex.browser.browser.activity;

import android.content.Intent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenderex.browser.R;
import com.zenderex.browser.browser.model.Bookmark;
import com.zenderex.browser.common.util.BrowserDbHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    /**
     * Passed as the targetUrl extra; the tests compare the loaded address, the shown text and the
     * stored rows against it.
     */
    private static final String URL = "http://example.com/a";

    private ActivityController<BrowserActivity> controller;
    private BrowserActivity activity;
    private WebView webView;
    private BrowserDbHelper db;

    private void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class);
        intent.putExtra("targetUrl", URL);
        // setup() brings the activity to resumed, so its first load of targetUrl has already been
        // requested when start() returns.
        controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
    }

    @After
    public void tearDown() {
        // controller is set only in start(), so every test has to call start() before this runs.
        controller.destroy();
        db().close();
    }

    private void press(int id) {
        activity.findViewById(id).performClick();
        // Runs 300 ms of looper time so tasks the click posted, including short delays, finish
        // before the assertions.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /**
     * Fires onPageStarted, then onReceivedTitle when a title is given, then onPageFinished; a null
     * title leaves the page untitled, which the history test depends on.
     */
    private void load(String url, String title) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        client.onPageStarted(webView, url, null);
        if (title != null) {
            chrome.onReceivedTitle(webView, title);
        }
        client.onPageFinished(webView, url);
    }

    private BrowserDbHelper db() {
        if (db == null) {
            // Opens the database named DB at version 1, the one the activity's rows are read back
            // from; created once so seeding, assertions and tearDown share one helper.
            db = new BrowserDbHelper(RuntimeEnvironment.getApplication(), "DB", null, 1);
        }
        return db;
    }

    private static Bookmark bookmark(String url, String title) {
        Bookmark b = new Bookmark();
        b.url = url;
        b.title = title;
        return b;
    }

    @Test
    public void showsTargetUrlAndAFinishedPageBecomesTheNewestHistoryRow() {
        // Seeded in this order, and queryAllItems lists the oldest row first.
        db().insertBookmark("BROWSER_HISTORY", bookmark(URL, "old"));
        db().insertBookmark("BROWSER_HISTORY", bookmark("http://other.org/", "other"));
        start();
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals(URL, ((TextView) activity.findViewById(R.id.txtUrl)).getText().toString());
        load(URL, "Page A");
        load("http://example.com/untitled", null);
        ArrayList<Bookmark> rows = db().queryAllItems("BROWSER_HISTORY");
        // Two rows, not three: the finished URL replaces its old row and now sits after other.org
        // with the new title, and the untitled page is not stored.
        assertEquals(2, rows.size());
        assertEquals("http://other.org/", rows.get(0).url);
        assertEquals(URL, rows.get(1).url);
        assertEquals("Page A", rows.get(1).title);
    }

    @Test
    public void linksGoThroughTheRouter() {
        start();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A 58b.tv play address is taken over (true) and handed to BrowserPlayerActivity with the
        // same address as targetUrl.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.58b.tv/vod-play-1.html"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://www.58b.tv/vod-play-1.html", next.getStringExtra("targetUrl"));
        // An ordinary address stays in the WebView (false) and starts no activity.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://example.com/b"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bottomBarOpensSearchAndHomeShowsTipAndGoesBack() {
        start();
        press(R.id.txtUrl);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(URL, search.getStringExtra("defaultText"));
        press(R.id.homeControl);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserHomeActivity.class.getName(), home.getComponent().getClassName());
        // Exact flag equality: the home screen opens as a new task that clears the old one, with
        // no other flags set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(home.getBooleanExtra("BrowserIsServer", false));
        press(R.id.imgSeg);
        assertEquals(activity.getString(R.string.lazy_tip), ShadowToast.getTextOfLatestToast());
        press(R.id.refreshControl);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // With back history the back control calls goBack and keeps the activity; without it the
        // activity finishes.
        shadowOf(webView).setCanGoBack(true);
        press(R.id.backControl);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        press(R.id.backControl);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void favoriteControlTogglesThePageOnceItsTitleIsKnown() {
        db().insertBookmark("BROWSER_FAVORITE", bookmark(URL, "A"));
        start();
        TextView text = activity.findViewById(R.id.txtFavorite);
        ImageView icon = activity.findViewById(R.id.imgFavorite);
        // The address was seeded as a favorite, so the control starts in its done state.
        assertEquals(activity.getString(R.string.ba_done_favorite), text.getText().toString());
        press(R.id.favoriteControl);
        assertEquals(-1, db().findIdByUrl("BROWSER_FAVORITE", URL));
        assertEquals(activity.getString(R.string.ba_do_favorite), text.getText().toString());
        assertEquals(R.drawable.browser_ic_unfavorite, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // A second press while the page title is still unknown stores nothing, so the id stays -1.
        press(R.id.favoriteControl);
        assertEquals(-1, db().findIdByUrl("BROWSER_FAVORITE", URL));
        // Once a title arrives through load(), the press stores the row under that title, flips
        // text and icon back and shows the favorite toast.
        load(URL, "Page A");
        press(R.id.favoriteControl);
        assertEquals("Page A", db().queryAllItems("BROWSER_FAVORITE").get(0).title);
        assertEquals(activity.getString(R.string.ba_done_favorite), text.getText().toString());
        assertEquals(R.drawable.browser_ic_favorite, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.ba_favorite), ShadowToast.getTextOfLatestToast());
    }
}
