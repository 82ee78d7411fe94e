package com.zenderex.browser.movie.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The site's category id of each sub-tab, one table per main tab (電影, 連續劇, 綜藝, 動漫), and the
 * movies fetched for each sub-tab, kept while the app runs so that a tab that comes back is not
 * fetched again.
 */
public class MovieCache {
    private static final String[][] tables = new String[4][];
    private static final HashMap<String, ArrayList<MovieItem>> movies = new HashMap<>();

    public void initFirstTable() {
        tables[0] = new String[]{"1", "5", "6", "7", "8", "9", "10", "11", "12", "44"};
    }

    public void initSecondTable() {
        tables[1] = new String[]{"2", "13", "14", "15", "16", "17", "18", "19", "20"};
    }

    public void initThirdTable() {
        tables[2] = new String[]{"3", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30"};
    }

    public void initFourthTable() {
        tables[3] = new String[]{"48"};
    }

    /**
     * Returns defaultId when the table of sort has no entry at position.
     */
    public String getCategoryId(int position, int sort, String defaultId) {
        if (sort < 0 || sort >= tables.length || tables[sort] == null || position < 0
                || position >= tables[sort].length) {
            return defaultId;
        }
        return tables[sort][position];
    }

    public ArrayList<MovieItem> getMovies(int position, int sort) {
        String key = sort + "/" + position;
        ArrayList<MovieItem> list = movies.get(key);
        if (list == null) {
            list = new ArrayList<>();
            movies.put(key, list);
        }
        return list;
    }
}
