/*
 * Checks that the fetcher reads pages from the local test server, joins lines without separators,
 * adds each page's cookie to shared preferences and answers an empty string for a missing page.
 * Also checks that its JSON helpers give empty values instead of null.
 */
package com.zenderex.browser.common.util;

import android.content.Context;

import com.zenderex.browser.PageServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class PageFetcherTest {

    @Test
    public void fetchReadsThePageThroughTheLocalServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (PageServer server = new PageServer()) {
            // Each page is registered with a body and a cookie for its URL.
            server.page("http://www.58b.tv/a", "line1\nline2").cookie("http://www.58b.tv/a", "sid=42");
            server.page("http://www.58b.tv/b", "b").cookie("http://www.58b.tv/b", "lang=zh");
            PageFetcher fetcher = new PageFetcher(context);
            // Lines are joined without the newline, so "line1\nline2" reads back as "line1line2".
            assertEquals("line1line2", fetcher.fetch("http://www.58b.tv/a"));
            // Cookies are kept in the "USER" preferences under "cookie", each followed by ';', and
            // the second fetch appends to them rather than replacing.
            assertEquals("sid=42;", context.getSharedPreferences("USER", Context.MODE_PRIVATE).getString("cookie", null));
            assertEquals("b", fetcher.fetch("http://www.58b.tv/b"));
            assertEquals("sid=42;lang=zh;", context.getSharedPreferences("USER", Context.MODE_PRIVATE).getString("cookie", null));
            // An unregistered page yields "" rather than null or an exception.
            assertEquals("", new PageFetcher(context).fetch("http://www.58b.tv/missing"));
        }
    }

    @Test
    public void jsonHelpersNeverGiveNull() throws Exception {
        JSONObject jo = new JSONObject("{\"s\":\"x\",\"n\":null,\"i\":5,\"o\":{\"k\":1}}");
        assertEquals("x", PageFetcher.optString(jo, "s"));
        // A number is returned as its text, while JSON null and absent keys both give "".
        assertEquals("5", PageFetcher.optString(jo, "i"));
        assertEquals("", PageFetcher.optString(jo, "n"));
        assertEquals("", PageFetcher.optString(jo, "missing"));
        assertSame(jo.getJSONObject("o"), PageFetcher.optJsonObject(jo, "o"));
        assertEquals(0, PageFetcher.optJsonObject(jo, "n").length());
        assertEquals(0, PageFetcher.optJsonObject(jo, "missing").length());
        // optJsonObject returns the stored object itself, and an empty object for a null, missing
        // or non-object value.
        assertEquals(0, PageFetcher.optJsonObject(jo, "s").length());
    }
}
