package com.zenderex.browser.common.util;

import android.content.Context;

import com.zenderex.browser.PageServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PageFetcherTest {

    @Test
    public void fetchReadsThePageThroughTheLocalServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (PageServer server = new PageServer()) {
            server.page("http://www.58b.tv/a", "line1\nline2").cookie("http://www.58b.tv/a", "sid=42");
            assertEquals("line1line2", new PageFetcher(context).fetch("http://www.58b.tv/a"));
            assertEquals("sid=42;", context.getSharedPreferences("USER", Context.MODE_PRIVATE).getString("cookie", null));
            assertEquals("", new PageFetcher(context).fetch("http://www.58b.tv/missing"));
        }
    }
}
