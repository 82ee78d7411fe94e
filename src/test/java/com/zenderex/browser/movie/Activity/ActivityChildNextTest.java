/*
 * Drives the movie detail screen against a local page server that serves markup built by page().
 * The screen fetches the page in the background, so open waits for the info card before any check.
 * Tests cover parsing title, info lines, episodes, actors and summary into tabbed pages; toggling
 * a Room favourite and a SQLite browser bookmark; history rows; placeholders for missing parts;
 * and a failed fetch that leaves the spinner with no tabs. Intents are either built directly or
 * taken from a click on a stored row of the history list.
 */
package com.zenderex.browser.movie.Activity;

import android.arch.persistence.room.Room;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenderex.browser.PageServer;
import com.zenderex.browser.R;
import com.zenderex.browser.browser.activity.BrowserPlayerActivity;
import com.zenderex.browser.common.util.BrowserDbHelper;
import com.zenderex.browser.movie.data.ExpenseDatabase;
import com.zenderex.browser.movie.data.FavoriteMovie;
import com.zenderex.browser.movie.data.MovieHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class ActivityChildNextTest {
    /**
     * Detail page address, used both as the served page and as the key of history and favourite
     * rows.
     */
    static final String URL = "http://www.58b.tv/?s=mob-read-id-7";

    /**
     * Extras the detail screen reads: url, title, actors, location, rate as a float and image url.
     */
    static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityChildNext.class)
                .putExtra("url", URL).putExtra("title", "電影甲").putExtra("actors", "主演：甲").putExtra("location", "台灣")
                .putExtra("rate", 8.5f).putExtra("imgurl", "http://img/7.jpg");
    }

    /** The detail's intent as the history list hands it on from a stored row. */
    static Intent fromHistory() {
        // Writes a history row into a Room database named "expense" and closes it before the
        // history screen opens. Main-thread queries are allowed because the test runs on the main
        // thread.
        ExpenseDatabase db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), ExpenseDatabase.class, "expense").allowMainThreadQueries().build();
        db.getExpenseDao().insertHistory(new MovieHistory(URL, "電影甲", "主演：甲", "台灣", 8.5f, "http://img/7.jpg"));
        db.close();
        Main_history history = Robolectric.setupActivity(Main_history.class);
        ((RecyclerView) history.findViewById(R.id.recycleHistory)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking the first history row yields the intent the detail screen is then opened with.
        return shadowOf(history).getNextStartedActivity();
    }

    static ActivityChildNext open(Intent intent) throws Exception {
        ActivityChildNext activity = Robolectric.buildActivity(ActivityChildNext.class, intent).setup().get();
        // Waits for the info card to become visible, then drains the main looper so posted UI
        // updates have run.
        PageServer.waitFor(() -> activity.findViewById(R.id.cardView2).getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Builds the detail markup: a title div, an info block of labelled lines, an episode list with
     * id p_1, and a block with the actors line and the summary.
     */
    static String page(String episodes, String actors) {
        return "<div class=\"n_title\">電影名</div><ul><div class=\"R1\"><p>類型：動作</p><p>地區：台灣</p><p>年代：2019</p><p>集數：2</p>"
                + "<p>評分：8.5</p></div></ul><ul class=\"n_js\" id=\"p_1\">" + episodes + "</ul><div id=\"jj\"><p>主演："
                + actors + "</p>介紹：好看的電影</div>";
    }

    /**
     * Reads the txvList text of a row in the given list; searching from the decor view also finds
     * lists inside the pager's pages.
     */
    static String text(View root, int position, int list) {
        RecyclerView rv = root.findViewById(list);
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txvList)).getText().toString();
    }

    static void press(ActivityChildNext activity, int id) {
        activity.findViewById(id).performClick();
        // Idling 300 ms runs the work the click posted.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void detailShowsThePageTogglesFavoritesAndOpensEpisodes() throws Exception {
        try (PageServer server = new PageServer()) {
            // Two episode links and two actors separated by a space.
            server.page(URL, page("<li><a href=\"/vod-play-id-7-num-1.html\">第1集</a></li><li><a href=\"/vod-play-id-7-num-2.html\">第2集</a></li>", "甲 乙"));
            Intent intent = fromHistory();
            ActivityChildNext activity = open(intent);
            assertEquals("電影名", ((TextView) activity.findViewById(R.id.name)).getText().toString());
            // The type line and the rating line land in these two views, joined so one assert
            // covers both.
            assertEquals("類型：動作評分：8.5", ((TextView) activity.findViewById(R.id.txvNextSort)).getText().toString()
                    + ((TextView) activity.findViewById(R.id.txvNextRate)).getText());
            TabLayout tabs = activity.findViewById(R.id.tab);
            assertEquals("來源主演簡介評論", "" + tabs.getTabAt(0).getText() + tabs.getTabAt(1).getText() + tabs.getTabAt(2).getText() + tabs.getTabAt(3).getText());
            View root = activity.getWindow().getDecorView();
            // Episodes are listed in reverse, so the second episode is at position 0; the actors
            // are split on the space, so the second one is at position 1.
            assertEquals("第2集", text(root, 0, R.id.recyclePlayList));
            assertEquals("乙", text(root, 1, R.id.recycleActors));
            ((ViewPager) activity.findViewById(R.id.viewPagerChildNext)).setCurrentItem(2);
            // The summary view sits on the third pager page, so the pager is switched and the
            // looper idled first.
            ShadowLooper.idleMainLooper();
            assertEquals("好看的電影", ((TextView) activity.findViewById(R.id.txvNextSummary)).getText().toString());

            ((RecyclerView) activity.findViewById(R.id.recyclePlayList)).findViewHolderForAdapterPosition(0).itemView.performClick();
            // Clicking the top episode opens the player with its relative link resolved against
            // the host.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(BrowserPlayerActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("http://www.58b.tv/vod-play-id-7-num-2.html", next.getStringExtra("targetUrl"));

            // The first star press stores a Room favourite with actors, location and rate copied
            // from the intent and shows a toast; the second press removes it.
            activity.findViewById(R.id.star).performClick();
            FavoriteMovie favorite = activity.expenseDatabase.getExpenseDao().findFavorite(URL);
            assertEquals("主演：甲|台灣|8.5", favorite.getActors() + "|" + favorite.getLocation() + "|" + favorite.getRate());
            assertEquals("加入最愛", ShadowToast.getTextOfLatestToast());
            activity.findViewById(R.id.star).performClick();
            assertNull(activity.expenseDatabase.getExpenseDao().findFavorite(URL));

            BrowserDbHelper db = new BrowserDbHelper(activity, "DB", null, 1);
            // The favourite control bookmarks the site's root address in BROWSER_FAVORITE and
            // shows the saved label; a second press deletes it, so the lookup answers -1.
            press(activity, R.id.favoriteControl);
            assertEquals("已收藏", ((TextView) activity.findViewById(R.id.txtFavorite)).getText().toString());
            assertEquals("https://58b.tv/", db.queryAllItems("BROWSER_FAVORITE").get(0).url);
            press(activity, R.id.favoriteControl);
            assertEquals(-1L, db.findIdByUrl("BROWSER_FAVORITE", "https://58b.tv/"));
            db.close();

            // Opening the same detail again still leaves a single history row.
            ActivityChildNext again = open(intent);
            assertEquals(1, again.expenseDatabase.movieHistoryDao().getAll().size());
        }
    }

    @Test
    public void aPageWithoutEpisodesActorsOrSomeInfoShowsThePlaceholder() throws Exception {
        try (PageServer server = new PageServer()) {
            // Removes the episode-count and rating lines and leaves the episode and actor lists
            // empty.
            server.page(URL, page("", "").replace("<p>集數：2</p><p>評分：8.5</p>", ""));
            ActivityChildNext activity = open(intent());
            // With no rating line the rate view stays empty, so the joined text equals the year
            // line alone.
            assertEquals("年代：2019", ((TextView) activity.findViewById(R.id.txvNextAgo)).getText().toString()
                    + ((TextView) activity.findViewById(R.id.txvNextRate)).getText());
            // The stored history title comes from the intent extra, not from the page's title.
            assertEquals("電影甲", activity.expenseDatabase.getExpenseDao().findHistory(URL).getTitle());
            View root = activity.getWindow().getDecorView();
            // An empty episode list shows one placeholder row, while the actor list stays empty.
            assertEquals("無", text(root, 0, R.id.recyclePlayList));
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycleActors)).getAdapter().getItemCount());
            ((RecyclerView) activity.findViewById(R.id.recyclePlayList)).findViewHolderForAdapterPosition(0).itemView.performClick();
            // Clicking the placeholder only shows a toast and starts no activity.
            assertEquals("就說無了，傻眼貓咪", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void aPageThatCannotBeFetchedKeepsTheSpinnerAndBuildsNoTabs() throws Exception {
        try (PageServer server = new PageServer()) {
            // No page is registered for URL, so the fetch fails.
            ActivityChildNext activity = Robolectric.buildActivity(ActivityChildNext.class, intent()).setup().get();
            // The card never shows here, so the test waits on the private pageTask, read by
            // reflection, until it has finished.
            PageServer.waitFor(() -> ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(activity, "pageTask").getStatus() == AsyncTask.Status.FINISHED);
            // The server saw exactly one request.
            assertEquals(1, server.requests.size());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_progress).getVisibility());
            assertEquals(0, ((TabLayout) activity.findViewById(R.id.tab)).getTabCount());
        }
    }
}
