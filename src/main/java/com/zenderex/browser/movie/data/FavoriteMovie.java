/*
 * Room stores it in the favorite table with the columns and url key declared in SavedMovie; the
 * constructor passes every field up.
 */
package com.zenderex.browser.movie.data;

import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

/**
 * A movie the user starred.
 */
@Entity(tableName = "favorite")
public class FavoriteMovie extends SavedMovie {

    public FavoriteMovie(@NonNull String url, String title, String actors, String location, Float rate,
            String imageUrl) {
        super(url, title, actors, location, rate, imageUrl);
    }
}
