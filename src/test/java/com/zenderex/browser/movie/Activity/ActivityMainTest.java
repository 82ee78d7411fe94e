/*
 * Robolectric tests that start ActivityMain against a local PageServer, which answers the list
 * URLs built from LIST (category id, page number) with HTML made by page(). grid() finds the
 * RecyclerView of the sub-tab shown under a main tab, and title() reads a text view from a bound
 * row; MovieListFragmentTest imports these helpers and LIST. Before each test, clearCache empties
 * the cached movie lists so that one test's results do not show up in the next. The first test
 * follows a grid from its first load through paging, pull-to-refresh and a tap that opens the
 * detail screen.
 */
package com.zenderex.browser.movie.Activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zenderex.browser.PageServer;
import com.zenderex.browser.R;
import com.zenderex.browser.movie.util.MovieCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    public static final String LIST = "http://www.58b.tv/index.php?s=/Mob-ajaxpage-id-%s-p-%d-o-rank_day";

    public static String page(String name, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append("<li><a href=\"?s=mob-read-id-").append(name).append(i).append("\"><img src=\"http://img/").append(name)
                    .append(i).append(".jpg\"><p>").append(name).append(i).append("</p><p>主演：").append(i == 1 ? "" : "甲 乙")
                    .append("</p><p>地區：台灣</p><p>評分<span>8.5</span></p></a></li>");
        }
        return b.toString();
    }

    /** The grid of the shown sub-tab of main tab i. */
    public static RecyclerView grid(ActivityMain activity, int i) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>".
        // The visible child is then picked by its user-visible hint, and null is returned when no
        // child has that hint.
        Fragment main = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerMain + ":" + i);
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (f.getUserVisibleHint()) return f.getView().findViewById(R.id.recycle);
        }
        return null;
    }

    public static String title(RecyclerView grid, int position, int id) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Before
    public void clearCache() {
        // Clears sorts 0 to 3 and pages 0 to 10, which is 44 lists, through a fresh MovieCache.
        for (int sort = 0; sort < 4; sort++) for (int p = 0; p < 11; p++) new MovieCache().getMovies(p, sort).clear();
    }

    @Test
    public void tabsFillGridsThatRefreshGrowAndOpenTheDetail() throws Exception {
        try (PageServer server = new PageServer()) {
            server.page(String.format(LIST, "1", 1), page("m", 10)).page(String.format(LIST, "1", 2), page("n", 10));
            ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
            TabLayout tabs = activity.findViewById(R.id.tabMain);
            assertEquals(4, tabs.getTabCount());
            assertEquals("電影連續劇綜藝動漫", "" + tabs.getTabAt(0).getText() + tabs.getTabAt(1).getText() + tabs.getTabAt(2).getText() + tabs.getTabAt(3).getText());
            final RecyclerView grid = grid(activity, 0);
            // The adapter count is one above the number of movies loaded, so 10 movies give 11 and
            // 20 give 21.
            PageServer.waitFor(() -> grid.getAdapter().getItemCount() == 11);
            assertEquals("m0", title(grid, 0, R.id.txtTitle));
            assertEquals("台灣", title(grid, 0, R.id.txtLocation));
            assertEquals("評分 : 8.5", title(grid, 0, R.id.txtRate));
            assertEquals("主演：無", title(grid, 1, R.id.txtActors));

            List<String> inserted = new ArrayList<>();
            grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int start, int count) {
                    inserted.add(start + "+" + count);
                }
            });
            // Scrolling far down loads page 2, and the observer must then see exactly one
            // insertion of 10 rows at position 11.
            grid.scrollBy(0, 5000);
            PageServer.waitFor(() -> grid.getAdapter().getItemCount() == 21);
            assertEquals("[11+10]", inserted.toString());
            // Idling the looper lets the grid bind position 19, which holds n9, the twentieth
            // movie.
            grid.scrollToPosition(19);
            ShadowLooper.idleMainLooper();
            assertEquals("n9", title(grid, 19, R.id.txtTitle));

            server.page(String.format(LIST, "1", 1), page("r", 10));
            SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
            // The refresh listener is read from SwipeRefreshLayout's private mListener field and
            // called directly, in place of a swipe. The new page 1 replaces the list instead of
            // adding to it, so the count drops back to 11.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
            PageServer.waitFor(() -> grid.getAdapter().getItemCount() == 11);
            assertEquals("r0", title(grid, 0, R.id.txtTitle));

            grid.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(ActivityChildNext.class.getName(), next.getComponent().getClassName());
            // The detail URL is the site root joined with the item's relative href, and the rating
            // 8.5 arrives as a float extra.
            assertEquals("http://www.58b.tv/?s=mob-read-id-r0", next.getStringExtra("url"));
            assertEquals("r0|主演：甲 乙|台灣|http://img/r0.jpg|8.5", next.getStringExtra("title") + "|" + next.getStringExtra("actors") + "|"
                    + next.getStringExtra("location") + "|" + next.getStringExtra("imgurl") + "|" + next.getFloatExtra("rate", 0));
        }
    }

    @Test
    public void favoriteAndHistoryControlsOpenTheirLists() throws Exception {
        try (PageServer server = new PageServer()) {
            ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
            activity.findViewById(R.id.txtMyFavorite).performClick();
            // The next started activity is checked only after the main looper has been advanced
            // 300 ms.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            assertEquals(Main_favorite.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            activity.findViewById(R.id.txtMyHistory).performClick();
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            assertEquals(Main_history.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
