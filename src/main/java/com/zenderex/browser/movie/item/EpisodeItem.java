package com.zenderex.browser.movie.item;

/**
 * One episode of a movie: its path on the site and its title.
 */
public class EpisodeItem {
    private String path;
    private String title;

    public EpisodeItem(String path, String title) {
        this.path = path;
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }
}
