/*
 * Pages over a caller-supplied list of fragments but keeps each one alive: leaving a page hides
 * its fragment instead of removing it, and returning to the page shows it again.
 */
package com.zenderex.browser.movie.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class HideShowPagerAdapter extends FragmentStatePagerAdapter {
    private FragmentManager manager;
    private List<Fragment> fragments;
    private String[] titles;

    public HideShowPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        manager = fm;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The base removal is not called, so the state adapter still holds this fragment, and its
        // next instantiateItem returns it unchanged before it is shown.
        Fragment fragment = fragments.get(position);
        manager.beginTransaction().hide(fragment).commit();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Each show and hide commits its own transaction.
        manager.beginTransaction().show(fragment).commit();
        return fragment;
    }
}
