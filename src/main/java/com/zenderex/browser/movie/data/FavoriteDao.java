/*
 * Returns every row of the favorite table, in no guaranteed order.
 */
package com.zenderex.browser.movie.data;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface FavoriteDao {
    @Query("SELECT * FROM favorite")
    List<FavoriteMovie> getAll();
}
