/*
 * Hosts a tab strip over a pager of movie-list pages, one page per entry in titles, all built by
 * SortPagerAdapter. The argument stored under "postion" is read when the view is created. When it
 * is zero or more it is handed to the adapter as the sort value every page receives; otherwise the
 * adapter keeps its own default. The tab strip takes its labels from the adapter's page titles,
 * and page changes are only logged.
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

public class EpisodeTabFragment extends Fragment {
    /**
     * Each label becomes one tab and one page, so the array length sets the page count.
     */
    private final String[] titles = {"全部", "台灣劇", "港劇", "大陸劇", "歐美劇", "韓劇", "日劇", "新/馬/泰/其他劇", "布袋戲"};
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
        // FragmentListPagerAdapter writes this same key as its page index; without it the default
        // of -1 leaves the sort to the adapter.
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
                Log.d("FragmentEpisode", "onPageSelected: " + titles[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return rootView;
    }
}
