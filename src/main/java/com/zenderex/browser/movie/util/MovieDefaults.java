package com.zenderex.browser.movie.util;

/**
 * The main tab a list page belongs to when its pager gives none.
 */
public class MovieDefaults {
    public static int defaultSort = 0;
}
