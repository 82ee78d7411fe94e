/*
 * Builds one new MovieListFragment per title and passes it the title, the page index under
 * "postion" and the adapter's sort value; the page count and the tab labels come from the titles.
 */
package com.zenderex.browser.movie.pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.zenderex.browser.movie.list.MovieListFragment;

import java.util.Arrays;
import java.util.List;

public class SortPagerAdapter extends FragmentStatePagerAdapter {
    private List<String> titles;
    /**
     * Stays -1 when the two-argument constructor is used, and MovieListFragment turns that into
     * its default sort.
     */
    private int sort = -1;


    public SortPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = Arrays.asList(titles);
    }

    public SortPagerAdapter(FragmentManager fm, String[] titles,int sort) {
        super(fm);
        this.titles = Arrays.asList(titles);
        this.sort = sort;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        Log.d("!!!!!", "getItem: "+titles.get(position));
        Log.d("!!!!!", "getItem: "+ position);
        Log.d("!!!!!", "getItem: "+ sort);
        // A fresh fragment is made on each call; the state adapter calls this only for a page it
        // does not currently hold.
        Fragment fragment = new MovieListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", titles.get(position));
        bundle.putInt("postion",position);
        bundle.putInt("sort",sort);
        fragment.setArguments(bundle);
        return fragment;
    }
}
