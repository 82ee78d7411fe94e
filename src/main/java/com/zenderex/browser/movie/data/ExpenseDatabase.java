package com.zenderex.browser.movie.data;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

/**
 * The movie section's Room database, opened under the name "expense".
 */
@Database(entities = {FavoriteMovie.class, MovieHistory.class}, version = 1, exportSchema = false)
public abstract class ExpenseDatabase extends RoomDatabase {
    public abstract ExpenseDao getExpenseDao();

    public abstract FavoriteDao favoriteDao();

    public abstract MovieHistoryDao movieHistoryDao();
}
