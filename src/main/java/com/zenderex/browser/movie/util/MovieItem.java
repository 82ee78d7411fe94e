package com.zenderex.browser.movie.util;

/**
 * One movie of a list page: its address, poster, title, actors, location and rate.
 */
public class MovieItem {
    public String url;
    public String imageUrl;
    public String title = "";
    public String actors = "";
    public String location = "";
    public float rate;
}
