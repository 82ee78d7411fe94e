/*
 * Checks BrowserHomeActivity's single list of recommended sites, favorites and history, the
 * weather header and the dialogs it opens. Rows are seeded straight into the DB database before
 * start(), and each tap idles the main looper so the adapter and dialogs settle before they are
 * read. A PageServer started before every test answers the weather lookups; any address a test
 * does not register answers 404, which is how the failure case is made. The row helpers expect
 * every position to be laid out, which the tall screen qualifier gives.
 */
package com.zenderex.browser.browser.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.zenderex.browser.PageServer;
import com.zenderex.browser.R;
import com.zenderex.browser.browser.model.Bookmark;
import com.zenderex.browser.common.util.BrowserDbHelper;
import com.zenderex.browser.flash.activity.FlashActivity;
import com.zenderex.browser.marquee.activity.Marquee_activity;
import com.zenderex.browser.movie.Activity.ActivityMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The h2000dp qualifier gives a screen tall enough that rows up to 15 are laid out;
 * findViewHolderForAdapterPosition returns null for rows that are not, and row() would then throw.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BrowserHomeActivityTest {
    private static final String FAV = "BROWSER_FAVORITE", HIS = "BROWSER_HISTORY";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Same database name and version the activity reads, so seeded rows show up in its list.
     */
    private final BrowserDbHelper db = new BrowserDbHelper(app, "DB", null, 1);
    private PageServer server;
    private BrowserHomeActivity activity;
    private RecyclerView list;

    @Before
    public void serve() throws Exception {
        // A fresh proxy for each test; its constructor points http.proxyHost at it, and close() in
        // stop() clears that again.
        server = new PageServer();
    }

    @After
    public void stop() {
        server.close();
    }

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(BrowserHomeActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        settle();
    }

    /**
     * Runs 300 ms of looper time so work posted with short delays after a tap or start has run.
     */
    private static void settle() {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private void add(String table, String... urls) {
        for (String url : urls) {
            Bookmark b = new Bookmark();
            b.url = url;
            // Titles are "T " plus the address, so rows can be matched by the name they show.
            b.title = "T " + url;
            db.insertBookmark(table, b);
        }
    }

    private View row(int position) {
        // Throws when the row is not laid out; see the screen qualifier above.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String name(int position) {
        return ((TextView) row(position).findViewById(R.id.txtName)).getText().toString();
    }

    private static void tap(View view) {
        view.performClick();
        settle();
    }

    private static AlertDialog dialog() {
        // The latest dialog cast to the support AlertDialog; press() taps one of its buttons by
        // its DialogInterface constant.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        tap(dialog().getButton(button));
    }

    private String next() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startShowsSitesThenFavoritesNewestFirstAndNoDataForEmptyHistory() {
        add(FAV, "http://a/", "http://b/");
        start(null);
        // With two favorites and empty history the list holds 16 rows: ten sites at 0 to 9, the
        // favorites title at 10, favorites newest first at 11 and 12, and the no-data row read at
        // 15.
        assertEquals(16, list.getAdapter().getItemCount());
        assertEquals("Google", name(0));
        assertEquals("跑馬燈", name(9));
        assertEquals("T http://b/", name(11));
        assertEquals("T http://a/", name(12));
        assertEquals(app.getString(R.string.bha_no_data), name(15));
    }

    @Test
    public void recommendedSitesOpenBrowserFlashAndMarquee() {
        start(null);
        tap(row(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://www.google.com.tw/", intent.getStringExtra("targetUrl"));
        // Rows 8 and 9 are sites that open FlashActivity and Marquee_activity instead of a web
        // page.
        tap(row(8));
        assertEquals(FlashActivity.class.getName(), next());
        tap(row(9));
        assertEquals(Marquee_activity.class.getName(), next());
    }

    @Test
    public void searchBoxOpensSearchScreen() {
        start(null);
        tap(activity.findViewById(R.id.txtSearch));
        assertEquals(BrowserSearchActivity.class.getName(), next());
    }

    @Test
    public void favoriteAndHistoryRowsOpenThroughTheRouter() {
        // Routing goes by address: a 58b.tv play page opens the player, another 58b.tv vod page
        // opens ActivityMain, anything else opens BrowserActivity with targetUrl.
        add(FAV, "http://www.58b.tv/vod/play/1-1.html");
        add(HIS, "https://example.org/", "http://www.58b.tv/vod/1.html");
        start(null);
        tap(row(11));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://www.58b.tv/vod/play/1-1.html", intent.getStringExtra("targetUrl"));
        // History is listed newest first too, so the 58b.tv page added last sits at 14 and
        // example.org at 15.
        tap(row(14));
        assertEquals(ActivityMain.class.getName(), next());
        tap(row(15));
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.org/", intent.getStringExtra("targetUrl"));
    }

    @Test
    public void draggingAFavoriteSwapsTheStoredRows() {
        add(FAV, "http://a/", "http://b/", "http://c/");
        start(null);
        ItemTouchHelper.Callback callback = null;
        // The ItemTouchHelper is attached as an item decoration; its callback is read from the
        // support library's private mCallback field.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                callback = ReflectionHelpers.getField(list.getItemDecorationAt(i), "mCallback");
            }
        }
        // rows 11..13 show c, b, a; a drop onto the title row (10) is ignored
        callback.onMove(list, list.findViewHolderForAdapterPosition(13), list.findViewHolderForAdapterPosition(10));
        // Moving row 11 onto 12 swaps c and b: stored order a, b, c becomes a, c, b, and the
        // newest-first list then shows b at 11 and c at 12.
        assertTrue(callback.onMove(list, list.findViewHolderForAdapterPosition(11), list.findViewHolderForAdapterPosition(12)));
        settle();
        List<Bookmark> rows = db.queryAllItems(FAV);
        assertEquals("http://a/", rows.get(0).url);
        assertEquals("http://c/", rows.get(1).url);
        assertEquals("http://b/", rows.get(2).url);
        assertEquals("T http://b/", name(11));
        assertEquals("T http://c/", name(12));
    }

    @Test
    public void clearFavoritesAndHistoryAfterConfirm() {
        add(FAV, "http://a/", "http://b/");
        add(HIS, "http://h/");
        start(null);
        // Row 10 is the favorites title and carries its clear button; with two favorites the
        // history title and its clear button are at row 13.
        tap(row(10).findViewById(R.id.txtClear));
        assertEquals(app.getString(R.string.bha_clear_message),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // Cancel leaves both favorites stored.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, db.queryAllItems(FAV).size());
        tap(row(10).findViewById(R.id.txtClear));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, db.queryAllItems(FAV).size());
        // Clearing favorites leaves history as it was and puts the no-data row at 11.
        assertEquals(1, db.queryAllItems(HIS).size());
        assertEquals(app.getString(R.string.bha_no_data), name(11));
        tap(row(13).findViewById(R.id.txtClear));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, db.queryAllItems(HIS).size());
    }

    @Test
    public void weatherShowsCityAndCelsius() throws Exception {
        // ip-api answers with a position and a city; the weather query is built from that lat and
        // lon, so both addresses must match the app's requests exactly.
        server.page("http://ip-api.com/json", "{\"lat\":25.03,\"lon\":121.56,\"city\":\"Taipei\"}")
                .page("http://api.openweathermap.org/data/2.5/weather?lat=25.03&lon=121.56"
                        + "&appid=YOUR_OPENWEATHERMAP_APP_ID", "{\"main\":{\"temp\":296.5}}");
        start(null);
        TextView temperature = activity.findViewById(R.id.txtTemperature);
        // 296.5 is in kelvin; minus 273.15 gives 23.35, expected on screen as 23. The lookups run
        // in the background and post back, hence the wait.
        PageServer.waitFor(() -> temperature.getText().toString().equals("23"));
        assertEquals("Taipei", ((TextView) activity.findViewById(R.id.txtCity)).getText().toString());
    }

    @Test
    public void weatherFailureKeepsTheOldText() throws Exception {
        // Only the location answers; the weather address gets 404, so the city updates while the
        // temperature keeps its placeholder string.
        server.page("http://ip-api.com/json", "{\"lat\":1,\"lon\":2,\"city\":\"Tainan\"}");
        start(null);
        TextView city = activity.findViewById(R.id.txtCity);
        PageServer.waitFor(() -> city.getText().toString().equals("Tainan"));
        assertEquals(app.getString(R.string.bha_temperature),
                ((TextView) activity.findViewById(R.id.txtTemperature)).getText().toString());
    }

    @Test
    public void driverButtonScreamsAndToasts() {
        start(null);
        tap(activity.findViewById(R.id.imgDriver));
        assertEquals(app.getString(R.string.bha_shot), ShadowToast.getTextOfLatestToast());
        // soundPool is the activity's private field; its shadow records which raw resource was
        // played.
        SoundPool soundPool = ReflectionHelpers.getField(activity, "soundPool");
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.scream));
    }

    @Test
    public void donationWithoutStoreShowsFailure() {
        start(null);
        // With no store to take the donation, the failure toast is expected.
        tap(activity.findViewById(R.id.txtDonation));
        assertEquals(app.getString(R.string.bha_donation_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticeOkStoresItsIndexUnlessNegative() {
        // These extras make the activity open a notice dialog on start with the description as its
        // message.
        Intent intent = new Intent(app, BrowserHomeActivity.class)
                .putExtra("BrowserNotifyDescription", "News").putExtra("BrowserNotifyIndex", 7);
        start(intent);
        assertEquals("News", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        SharedPreferences user = app.getSharedPreferences("USER", Context.MODE_PRIVATE);
        // The default -9 only tells a missing key apart from a stored index.
        assertEquals(7, user.getInt("BrowserNotifyIndex", -9));
        user.edit().clear().commit();
        // A negative index is not stored on OK, so the cleared preferences stay without the key.
        start(intent.putExtra("BrowserNotifyIndex", -1));
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(user.contains("BrowserNotifyIndex"));
    }
}
