package com.zenderex.browser.browser.model;

/**
 * One row of BROWSER_FAVORITE or BROWSER_HISTORY: its id, address, icon address and title.
 */
public class Bookmark {
    public long id;
    public String url;
    public String icon;
    public String title;
}
