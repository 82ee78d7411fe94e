/*
 * Sets up a tab strip over a pager with a single list page, built by SortPagerAdapter from the one
 * label in titles. The view needs arguments. A "postion" value of zero or more becomes the sort
 * handed to that page; otherwise the adapter's default of -1 applies and the list page substitutes
 * its own default sort. Page selection is only logged.
 */
package com.zenderex.browser.movie.list;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenderex.browser.R;
import com.zenderex.browser.movie.pager.SortPagerAdapter;

public class MovieTabFragment extends Fragment {
    /**
     * With one label the pager holds one page and the tab strip shows a single tab.
     */
    private final String[] titles = {"全部"};
    private FragmentActivity activity;
    private SortPagerAdapter adapter;
    private int position;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity != null) {
            activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.movie_activity_fragment_movie, container, false);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabMovieInter);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpagerMovie);
        Bundle args = getArguments();
        // FragmentListPagerAdapter stores its page index under this key, so an index passed that
        // way ends up as the sort of the list page.
        position = args.getInt("postion",-1);
        adapter = position > -1 ? new SortPagerAdapter(getChildFragmentManager(), titles, position) : new SortPagerAdapter(getChildFragmentManager(), titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("FragmentAnime", "onPageSelected: " + titles[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return rootView;
    }
}
