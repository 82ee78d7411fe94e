/*
 * Checks the SQLite helper's bookmark and tab operations against a database named "DB". Lookups
 * answer a row id or -1, and delete and clear answer the number of rows removed or -1 for an
 * unknown table. Tab rows round-trip through insert, update and a full query.
 */
package com.zenderex.browser.common.util;

import com.zenderex.browser.browser.activity.BrowserTabActivity.BrowserTab;
import com.zenderex.browser.browser.model.Bookmark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BrowserDbHelperTest {
    private static final String FAV = "BROWSER_FAVORITE";
    /**
     * Built from the test application; the counts asserted below assume the table holds only this
     * test's inserts.
     */
    private final BrowserDbHelper db = new BrowserDbHelper(RuntimeEnvironment.getApplication(), "DB", null, 1);

    /**
     * Inserts a bookmark with only its url set and returns the new row id.
     */
    private long add(String url) {
        Bookmark b = new Bookmark();
        b.url = url;
        return db.insertBookmark(FAV, b);
    }

    @Test
    public void lookupsAnswerTheIdOrMinusOne() {
        long a = add("http://a/");
        long b = add("http://b/");
        assertEquals(b, db.findIdByUrl(FAV, "http://b/"));
        assertEquals(-1, db.findIdByUrl(FAV, "http://x/"));
        // An unknown table name answers -1 rather than throwing.
        assertEquals(-1, db.findIdByUrl("NO_TABLE", "http://a/"));
        assertEquals(a, db.containsId(FAV, a));
        assertEquals(-1, db.containsId(FAV, 99L));
        // A null id is accepted and answers -1.
        assertEquals(-1, db.containsId(FAV, null));
    }

    @Test
    public void deleteAndClearCountTheRowsRemoved() {
        long a = add("http://a/");
        add("http://b/");
        add("http://c/");
        assertEquals(1, db.deleteRow(FAV, a));
        // Deleting the same id again removes 0 rows, which differs from the -1 for a missing
        // table.
        assertEquals(0, db.deleteRow(FAV, a));
        assertEquals(-1, db.deleteRow("NO_TABLE", a));
        // Three inserted minus one deleted leaves 2 rows to clear.
        assertEquals(2, db.clearTable(FAV));
        assertEquals(0, db.clearTable(FAV));
        assertEquals(-1, db.clearTable("NO_TABLE"));
    }

    @Test
    public void tabsAreInsertedUpdatedAndReadInTheirColumnOrder() {
        BrowserTab tab = new BrowserTab();
        tab.url = "http://a/";
        tab.icon = "icon";
        tab.image = "image";
        tab.title = "A";
        // insertTab returns the new id, which is stored on the tab so updateTab can find the row.
        tab.id = db.insertTab("BROWSER_TAB", tab);
        tab.image = "image2";
        tab.title = "B";
        // The update rewrites image and title while url and icon keep their stored values.
        assertEquals(1, db.updateTab("BROWSER_TAB", tab));
        BrowserTab stored = db.queryAllTabs("BROWSER_TAB").get(0);
        assertEquals(tab.id, stored.id);
        assertEquals("http://a/", stored.url);
        assertEquals("icon", stored.icon);
        assertEquals("image2", stored.image);
        assertEquals("B", stored.title);
        // An id of -1 matches no row, so updateTab answers -1 and adds nothing, as the row count
        // of 1 shows.
        tab.id = -1;
        assertEquals(-1, db.updateTab("BROWSER_TAB", tab));
        assertEquals(1, db.queryAllTabs("BROWSER_TAB").size());
    }
}
