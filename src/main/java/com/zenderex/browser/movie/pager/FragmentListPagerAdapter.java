/*
 * Pages over a fixed list of fragments supplied by the caller, and titles each page from the
 * parallel titles array, which must be at least as long as the list.
 */
package com.zenderex.browser.movie.pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private String[] titles;

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments,
                                    String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        Log.d("!!!!!", "getItem: ");
        // Before the fragment is returned, its arguments are replaced with its page index under
        // "postion", the key the tab fragments read.
        Fragment fragment = fragments.get(position);
        Bundle bundle = new Bundle();
        bundle.putInt("postion", position);
        fragment.setArguments(bundle);
        return fragment;
    }
}
