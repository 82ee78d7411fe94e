package com.zenderex.browser.browser.activity;

/**
 * Holds the tab kept in BROWSER_TAB by BrowserDbHelper's tab calls.
 */
public class BrowserTabActivity {

    public static class BrowserTab {
        public long id;
        public String url;
        public String icon;
        public String image;
        public String title;
    }
}
