/*
 * Hosts a ViewPager of category pages with a TabLayout above it, the tabs taken from a fixed array
 * of eleven titles. onCreateView reads an optional starting index from the fragment arguments and
 * builds a SortPagerAdapter over the child fragment manager with those titles. It then links the
 * tabs to the pager. The page-change listener only logs the title of the selected page.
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

public class MovieTabsFragment extends Fragment
{
    private final String[] tabTitles = {"全部", "綜藝", "美食旅遊", "流行資訊", "訪談節目",
        "男女交友", "選秀競賽", "典禮晚會", "新聞時事", "投資理財", "歌劇戲曲"
    };
    private int tabPosition;
    private SortPagerAdapter adapter;
    private FragmentActivity activity;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        activity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (activity != null)
            activity = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.movie_activity_fragment_movie, container, false);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabMovieInter);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpagerMovie);
        // getArguments must be non-null here, so this fragment has to be created with a Bundle.
        // The key is read as "postion", and a missing key yields -1.
        tabPosition = getArguments().getInt("postion", -1);
        // An index of 0 or more picks the three-argument constructor; for example, 3 is passed
        // along as 3. A value of -1 uses the two-argument form. The child fragment manager ties
        // the page fragments to this fragment rather than to the activity.
        adapter = tabPosition > -1 ? new SortPagerAdapter(getChildFragmentManager(), tabTitles, tabPosition) : new SortPagerAdapter(getChildFragmentManager(), tabTitles);
        viewPager.setAdapter(adapter);
        // This runs after setAdapter so the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // position indexes the same titles array the adapter received.
                Log.d("FragmentVariety", "onPageSelected: " + tabTitles[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        return view;
    }
}
