/*
 * Fills the Room database "expense" with two favorites and two history rows. It then checks that
 * Main_favorite and Main_history list them and open ActivityChildNext on a tap. With no rows, each
 * screen shows its own empty message in txvToast.
 */
package com.zenderex.browser.movie.Activity;

import android.app.Activity;
import android.arch.persistence.room.Room;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zenderex.browser.R;
import com.zenderex.browser.movie.data.ExpenseDao;
import com.zenderex.browser.movie.data.ExpenseDatabase;
import com.zenderex.browser.movie.data.FavoriteMovie;
import com.zenderex.browser.movie.data.MovieHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MovieListsTest {

    /**
     * The screen must list exactly two rows and leave txvToast empty. A tap on position 1 must
     * open the detail screen for the second row inserted: id "b", title 乙.
     */
    static void assertListOpensDetail(Class<? extends Activity> screen, int list) {
        Activity activity = Robolectric.setupActivity(screen);
        RecyclerView grid = activity.findViewById(list);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("", ((TextView) activity.findViewById(R.id.txvToast)).getText().toString());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityChildNext.class.getName(), next.getComponent().getClassName());
        assertEquals("http://www.58b.tv/b|乙|http://img/b.jpg", next.getStringExtra("url") + "|" + next.getStringExtra("title") + "|" + next.getStringExtra("imgurl"));
    }

    @Test
    public void favoritesAndHistoryListTheRoomRowsAndOpenTheDetail() {
        // allowMainThreadQueries lets the inserts run on the test thread. The database is closed
        // before the screens open the same named file.
        ExpenseDatabase db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), ExpenseDatabase.class, "expense").allowMainThreadQueries().build();
        ExpenseDao dao = db.getExpenseDao();
        for (String s : new String[]{"a甲", "b乙"}) {
            String id = s.substring(0, 1);
            dao.insertFavorite(new FavoriteMovie("http://www.58b.tv/" + id, s.substring(1), "主演：", "台灣", 8f, "http://img/" + id + ".jpg"));
            dao.insertHistory(new MovieHistory("http://www.58b.tv/" + id, s.substring(1), "主演：", "台灣", 8f, "http://img/" + id + ".jpg"));
        }
        db.close();
        assertListOpensDetail(Main_favorite.class, R.id.recycleFavorite);
        assertListOpensDetail(Main_history.class, R.id.recycleHistory);
    }

    @Test
    public void emptyListsSaySo() {
        // No rows are inserted in this test, so both lists are empty.
        assertEquals("沒有任何收藏紀錄", ((TextView) Robolectric.setupActivity(Main_favorite.class).findViewById(R.id.txvToast)).getText().toString());
        assertEquals("沒有任何歷史紀錄", ((TextView) Robolectric.setupActivity(Main_history.class).findViewById(R.id.txvToast)).getText().toString());
    }
}
