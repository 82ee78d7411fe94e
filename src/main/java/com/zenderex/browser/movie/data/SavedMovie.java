/*
 * Holds the columns shared by the favorite and history tables. Room reads them through the getters
 * and builds rows through the constructor, whose parameter names match the fields.
 */
package com.zenderex.browser.movie.data;

import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * A movie kept in the "expense" database under its address, as a favorite or a history row.
 */
public abstract class SavedMovie {
    /**
     * The address is the key, so each table keeps one row per movie address.
     */
    @PrimaryKey
    @NonNull
    private String url;
    private String title;
    private String actors;
    private String location;
    /**
     * Boxed, so a movie with no rating stores null.
     */
    private Float rate;
    private String imageUrl;

    SavedMovie(@NonNull String url, String title, String actors, String location, Float rate,
            String imageUrl) {
        this.url = url;
        this.title = title;
        this.actors = actors;
        this.location = location;
        this.rate = rate;
        this.imageUrl = imageUrl;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getActors() {
        return actors;
    }

    public String getLocation() {
        return location;
    }

    public Float getRate() {
        return rate;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
