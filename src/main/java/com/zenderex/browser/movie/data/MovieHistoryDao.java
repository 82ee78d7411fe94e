/*
 * Returns every row of the history table, in no guaranteed order.
 */
package com.zenderex.browser.movie.data;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface MovieHistoryDao {
    @Query("SELECT * FROM history")
    List<MovieHistory> getAll();
}
