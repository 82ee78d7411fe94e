/*
 * Checks how the movie sub-tabs fetch and cache their pages. A second sub-tab loads its own
 * category (id 5 on page 1) and the first keeps its rows; a new activity reuses the cache without
 * a second request; category ids fall back to the passed default. It also checks that a tab whose
 * load was cut short by a swipe can load again, and that category 48 asks for page 9 and then page
 * 10 after 80 cached items.
 */
package com.zenderex.browser.movie.list;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.zenderex.browser.PageServer;
import com.zenderex.browser.R;
import com.zenderex.browser.movie.Activity.ActivityMain;
import com.zenderex.browser.movie.Activity.ActivityMainTest;
import com.zenderex.browser.movie.util.MovieCache;
import com.zenderex.browser.movie.util.MovieItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static com.zenderex.browser.movie.Activity.ActivityMainTest.LIST;
import static com.zenderex.browser.movie.Activity.ActivityMainTest.grid;
import static com.zenderex.browser.movie.Activity.ActivityMainTest.page;
import static com.zenderex.browser.movie.Activity.ActivityMainTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MovieListFragmentTest {

    @Test
    public void eachSubTabFetchesItsCategoryOnceAndUnknownIdsDefaultToZero() throws Exception {
        // This class has no @Before, so the cache clearing from ActivityMainTest is called by
        // hand.
        new ActivityMainTest().clearCache();
        try (PageServer server = new PageServer()) {
            String first = String.format(LIST, "1", 1);
            // The category 5 page holds a0 with only a title, then a1 with the rating "--", then
            // a0 to a7 from page(). That makes 10 movies, so the count is 11, and the "--" rating
            // is shown as 0.0.
            server.page(first, page("m", 10)).page(String.format(LIST, "5", 1), "<li><p>a0</p></li>"
                    + "<li><p>a1</p><p>主演：甲</p><p>地區：台灣</p><p>評分<span>--</span></p></li>" + page("a", 8));
            ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
            PageServer.waitFor(() -> grid(activity, 0).getAdapter().getItemCount() == 11);
            // The sub-tab pager sits in the first main-tab fragment, and selecting item 1 fetches
            // the URL with category "5".
            ViewPager sub = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.viewpagerMovie);
            sub.setCurrentItem(1);
            PageServer.waitFor(() -> grid(activity, 0).getAdapter().getItemCount() == 11);
            assertEquals("a0", title(grid(activity, 0), 0, R.id.txtTitle));
            assertEquals("評分 : 0.0", title(grid(activity, 0), 1, R.id.txtRate));
            sub.setCurrentItem(0);
            ShadowLooper.idleMainLooper();
            assertEquals("m0", title(grid(activity, 0), 0, R.id.txtTitle));

            // A second activity shows the 11 cached rows at once, and the server has seen the
            // first URL only once.
            ActivityMain again = Robolectric.buildActivity(ActivityMain.class).setup().get();
            assertEquals(11, grid(again, 0).getAdapter().getItemCount());
            assertEquals(1, Collections.frequency(server.requests, first));
        }
        MovieCache cache = new MovieCache();
        // Index 9 with sort 0 gives "44", while index 10 with sort 0 and index 0 with sort 4
        // return the passed "0".
        assertEquals("44", cache.getCategoryId(9, 0, "0"));
        assertEquals("0", cache.getCategoryId(10, 0, "0"));
        assertEquals("0", cache.getCategoryId(0, 4, "0"));
    }

    @Test
    public void swipingAwayDuringALoadLetsTheTabLoadAgain() throws Exception {
        new ActivityMainTest().clearCache();
        try (PageServer server = new PageServer()) {
            server.page(String.format(LIST, "1", 1), page("m", 10)).page(String.format(LIST, "1", 2), page("n", 10));
            ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
            PageServer.waitFor(() -> grid(activity, 0).getAdapter().getItemCount() == 11);
            ViewPager sub = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.viewpagerMovie);
            // The scroll starts the page 2 load, and switching away and back happens while that
            // load may still be running.
            grid(activity, 0).scrollBy(0, 5000);
            sub.setCurrentItem(1);
            sub.setCurrentItem(0);
            RecyclerView grid = grid(activity, 0);
            // Each poll scrolls up and down again, so a new load can start until 20 movies (count
            // 21) arrive.
            PageServer.waitFor(() -> {
                grid.scrollBy(0, -5000);
                grid.scrollBy(0, 5000);
                return grid.getAdapter().getItemCount() == 21;
            });
        }
    }

    @Test
    public void category48PagesByFourAfterTheFirst81Items() throws Exception {
        new ActivityMainTest().clearCache();
        // 80 cached movies under page 0 and sort 3 fill the fourth main tab before it opens.
        // Scrolling must then request category 48 page 9, whose 4 items give 80 + 4 + 1 = 85.
        for (int i = 0; i < 80; i++) {
            MovieItem item = new MovieItem();
            item.title = item.actors = item.location = "x";
            new MovieCache().getMovies(0, 3).add(item);
        }
        try (PageServer server = new PageServer()) {
            server.page(String.format(LIST, "48", 9), page("p", 4));
            ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
            ((ViewPager) activity.findViewById(R.id.viewPagerMain)).setCurrentItem(3);
            // Idling lets the fourth tab's fragments be created before grid() looks for them.
            ShadowLooper.idleMainLooper();
            RecyclerView grid = grid(activity, 3);
            grid.scrollBy(0, 100000);
            PageServer.waitFor(() -> grid.getAdapter().getItemCount() == 85);
            grid.scrollBy(0, 100000);
            // After 84 movies, the next scroll must ask for page 10.
            PageServer.waitFor(() -> server.requests.contains(String.format(LIST, "48", 10)));
            assertTrue(server.requests.contains(String.format(LIST, "48", 9)));
        }
    }
}
