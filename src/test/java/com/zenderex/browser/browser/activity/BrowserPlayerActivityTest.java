/*
 * Exercises BrowserPlayerActivity, which loads a 58b.tv play page in a loader WebView, takes the
 * stream address the page hands over and plays it in a MediaPlayer on a TextureView. The tests
 * reach the loader and the player through private fields by reflection, call the page's HTMLOUT
 * bridge themselves to hand over a stream, and use ShadowMediaPlayer media info to set how each
 * stream behaves. Loading runs in the background and posts back to the main looper, so most steps
 * wait with PageServer.waitFor, which idles that looper.
 */
package com.zenderex.browser.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenderex.browser.PageServer;
import com.zenderex.browser.R;
import com.zenderex.browser.browser.model.Bookmark;
import com.zenderex.browser.browser.webview.WebPageLoader;
import com.zenderex.browser.browser.webview.WebPageLoaderTest;
import com.zenderex.browser.common.util.BrowserDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserPlayerActivityTest {
    private static final String PAGE = "http://www.58b.tv/vod-play-id-1-src-1-num-1.html";
    /**
     * STREAM is what the page hands over in every test; GOOD is registered only late in the retry
     * test as a stream that plays.
     */
    private static final String STREAM = "http://v.58b.tv/1.mp4", GOOD = "http://v.58b.tv/2.mp4";
    private ActivityController<BrowserPlayerActivity> controller;
    private BrowserPlayerActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(BrowserPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrowserPlayerActivity.class).putExtra("targetUrl", PAGE)).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Walks the activity back through pause and stop before destroy, the order Android uses.
        controller.pause().stop().destroy();
    }

    private void surfaceReady() {
        ((TextureView) activity.findViewById(R.id.textureView)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
    }

    /** Waits until a new loader's WebView has been asked to load the page. */
    private WebView page(WebView old) throws Exception {
        // A one-element array lets the lambda hand back the view it found.
        WebView[] view = new WebView[1];
        PageServer.waitFor(() -> {
            // Follows loadTask, then its parser, then the parser's webView; any link may still be
            // null while a load is being set up.
            Object task = ReflectionHelpers.getField(activity, "loadTask");
            Object loader = task == null ? null : ReflectionHelpers.getField(task, "parser");
            view[0] = loader == null ? null : ReflectionHelpers.getField(loader, "webView");
            // Requiring a view other than old makes the wait last until a fresh loader exists
            // after a retry or reload.
            return view[0] != null && view[0] != old && PAGE.equals(shadowOf(view[0]).getLastLoadedUrl());
        });
        return view[0];
    }

    private void handOver(WebView view, String stream) {
        ((WebPageLoader.HtmlBridge) shadowOf(view).getJavascriptInterface("HTMLOUT")).showHTML(stream);
    }

    private MediaPlayer player() {
        // mediaPlayer holds a wrapper whose player field is the MediaPlayer; the result is null
        // when either is absent, as after a final failure.
        Object ijk = ReflectionHelpers.getField(activity, "mediaPlayer");
        return ijk == null ? null : ReflectionHelpers.getField(ijk, "player");
    }

    private void failPlayer() throws Exception {
        PageServer.waitFor(() -> player() != null);
        // Raises an unknown media error through the error listener the activity set on the live
        // player.
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private List<Bookmark> rows(String table) {
        // Opens the DB database at version 1 on each call to read what the activity stored.
        return new BrowserDbHelper(activity, "DB", null, 1).queryAllItems(table);
    }

    @Test
    public void playsTheStreamThePageHandsOver() throws Exception {
        // Duration 3725000 ms with no preparation delay, so the stream prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(3725000, 0));
        surfaceReady();
        WebView view = page(null);
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Movie 1");
        handOver(view, STREAM);
        PageServer.waitFor(() -> player() != null && player().isPlaying());
        // 3725000 ms is 1 h 2 min 5 s, shown in the hour form "1 : 02 : 05".
        assertEquals("1 : 02 : 05", text(R.id.txtEnd));
        assertEquals(R.drawable.browser_ic_pause, image(R.id.imgControl));
        assertEquals("Movie 1", text(R.id.txtUrl));
        Bookmark history = rows("BROWSER_HISTORY").get(0);
        assertEquals(PAGE, history.url);
        assertEquals("Movie 1", history.title);
        // The history icon is the favicon service address with the page address appended.
        assertEquals("https://api.statvoo.com/favicon/?url=" + PAGE, history.icon);

        // After five seconds of looper time the clock reads "00 : 05" and the bar's progress, in
        // milliseconds, is 5000.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        PageServer.waitFor(() -> text(R.id.txtCurrent).equals("00 : 05"));
        SeekBar bar = activity.findViewById(R.id.seekBar);
        assertEquals(5, bar.getProgress() / 1000);

        click(R.id.imgControl);
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.browser_ic_play, image(R.id.imgControl));
        click(R.id.imgControl);
        assertTrue(player().isPlaying());

        // A user drag to 60000 ms seeks the player to 60 s, shows "01 : 00" in the form without
        // hours and hides the info layer.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 60000, true);
        ShadowLooper.idleMainLooper();
        assertEquals("01 : 00", text(R.id.txtCurrent));
        assertEquals(60, player().getCurrentPosition() / 1000);
        assertEquals(View.INVISIBLE, visibility(R.id.layoutInfo));
        // Two more seconds give "01 : 02", so playback goes on after the seek.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        PageServer.waitFor(() -> text(R.id.txtCurrent).equals("01 : 02"));
        // A drag to the full 3725000 ms switches the clock to the hour form.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3725000, true);
        assertEquals("1 : 02 : 00", text(R.id.txtCurrent));

        // Favoriting copies the page title and the same icon address as the history row; a second
        // press removes it and toasts.
        click(R.id.favoriteControl);
        assertEquals(activity.getString(R.string.ba_done_favorite), text(R.id.txtFavorite));
        Bookmark favorite = rows("BROWSER_FAVORITE").get(0);
        assertEquals("Movie 1", favorite.title);
        assertEquals(history.icon, favorite.icon);
        click(R.id.favoriteControl);
        assertTrue(rows("BROWSER_FAVORITE").isEmpty());
        assertEquals(activity.getString(R.string.ba_unfavorite), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void retriesOnceThenShowsTheServerError() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(60000, -1));
        String error = activity.getString(R.string.bpa_serverError);
        surfaceReady();
        WebView view = page(null);
        // Each of two loaders gets the same pair of HTTP errors; after the first pair a new loader
        // loads PAGE and the reload notice shows, after the second the server error stays.
        for (int attempt = 0; attempt < 2; attempt++) {
            shadowOf(view).getWebViewClient().onReceivedHttpError(view, WebPageLoaderTest.request(true), null);
            shadowOf(view).getWebViewClient().onReceivedHttpError(view, WebPageLoaderTest.request(true), null);
            if (attempt == 0) {
                view = page(view);
                assertEquals(activity.getString(R.string.bpa_reload) + activity.getString(R.string.bpa_server), text(R.id.txtInfo));
            }
        }
        PageServer.waitFor(() -> text(R.id.txtInfo).equals(error));
        // The reload image shows with the error, and tapping the info layer starts a new load.
        assertEquals(View.VISIBLE, visibility(R.id.imgReload));

        click(R.id.layoutInfo);
        view = page(view);
        handOver(view, STREAM);
        // A player error on the handed-over stream brings one more page load with the reload
        // notice; the second error ends with the server error and no player.
        failPlayer();
        view = page(view);
        assertEquals(activity.getString(R.string.bpa_reload) + activity.getString(R.string.bpa_server), text(R.id.txtInfo));
        handOver(view, STREAM);
        failPlayer();
        assertEquals(error, text(R.id.txtInfo));
        assertEquals(View.VISIBLE, visibility(R.id.imgReload));
        assertNull(player());

        // GOOD is registered with no delay, so the next stream handed over prepares and plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(GOOD), new ShadowMediaPlayer.MediaInfo(60000, 0));
        click(R.id.layoutInfo);
        handOver(page(view), GOOD);
        PageServer.waitFor(() -> player() != null && player().isPlaying());
    }

    @Test
    public void rotateGoesFullScreenAndBackKeyReturns() {
        // Rotating requests landscape; the test then swaps the qualifiers and sends the
        // configuration change itself so the activity lays out for landscape.
        click(R.id.imgRotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.GONE, visibility(R.id.appBarLayout));
        assertEquals(View.GONE, visibility(R.id.layoutBrowserController));
        assertEquals(R.drawable.browser_ic_fullscreen_exit, image(R.id.imgRotate));
        TextureView video = activity.findViewById(R.id.textureView);
        // A 16:9 picture in a 2000 by 1000 view: scaled to the full height 1000 it is about 1777.8
        // wide, so it is shifted by (2000 − 1777.8) / 2 ≈ 111 on x.
        video.getSurfaceTextureListener().onSurfaceTextureSizeChanged(new SurfaceTexture(0), 2000, 1000);
        float[] transform = new float[9];
        video.getTransform(null).getValues(transform);
        assertEquals("a 16:9 picture fills the height of a 2:1 view", 1f, transform[Matrix.MSCALE_Y], 0.001f);
        assertEquals(111f, transform[Matrix.MTRANS_X], 0.001f);

        // In full screen, back returns to portrait instead of closing.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, visibility(R.id.appBarLayout));
        assertEquals(View.VISIBLE, visibility(R.id.layoutBrowserController));
        assertEquals(R.drawable.browser_ic_fullscreen, image(R.id.imgRotate));
    }

    @Test
    public void bottomBarAndSearchResult() {
        click(R.id.imgSeg);
        assertEquals(activity.getString(R.string.lazy_tip), ShadowToast.getTextOfLatestToast());
        click(R.id.refreshControl);
        // Refresh shows a second toast after the tip; only the count is checked, not its text.
        assertEquals(2, ShadowToast.shownToastCount());
        click(R.id.favoriteControl);
        // No title has arrived yet, so favoriting stores nothing.
        assertTrue(rows("BROWSER_FAVORITE").isEmpty());

        click(R.id.homeControl);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserHomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("BrowserIsServer", false));
        // Only the CLEAR_TASK bit is checked here, unlike the exact flag match in the plain
        // browser test.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        click(R.id.txtUrl);
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        // The search screen is opened for a result with request code 219 and the page address
        // prefilled.
        assertEquals(219, search.requestCode);
        assertEquals(PAGE, search.intent.getStringExtra("defaultText"));
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        // A cancelled result keeps the player open; an OK result closes it.
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesThePlayer() {
        // The back control closes the player outright.
        click(R.id.backControl);
        assertTrue(activity.isFinishing());
    }
}
