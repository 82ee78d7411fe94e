/*
 * Room builds the implementation. Each lookup matches the url primary key, so it returns one row
 * or null.
 */
package com.zenderex.browser.movie.data;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

/**
 * Looks up, stores and removes one movie's favorite and history rows.
 */
@Dao
public interface ExpenseDao {
    @Query("SELECT * FROM favorite WHERE url = :url")
    FavoriteMovie findFavorite(String url);

    /**
     * The default conflict strategy aborts on an existing url, so look the url up first.
     */
    @Insert
    void insertFavorite(FavoriteMovie favoriteMovie);

    @Delete
    void deleteFavorite(FavoriteMovie favoriteMovie);

    @Query("SELECT * FROM history WHERE url = :url")
    MovieHistory findHistory(String url);

    @Insert
    void insertHistory(MovieHistory movieHistory);
}
