/*
 * Hosts the movie section: four category tabs in a ViewPager linked to a TabLayout, plus buttons
 * for the favorite and history lists. The favorite and history buttons share clickLocked and open
 * their screens after a pulse. The back arrow and the back key close the screen at once. The tab
 * titles and the fragment list are built in the same order and handed together to
 * FragmentListPagerAdapter.
 */
package com.zenderex.browser.movie.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenderex.browser.R;
import com.zenderex.browser.common.callback.DismissListener;
import com.zenderex.browser.common.util.BrowserViewUtils;
import com.zenderex.browser.movie.list.EpisodeTabFragment;
import com.zenderex.browser.movie.list.MovieGenreTabFragment;
import com.zenderex.browser.movie.list.MovieTabFragment;
import com.zenderex.browser.movie.list.MovieTabsFragment;
import com.zenderex.browser.movie.pager.FragmentListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActivityMain extends AppCompatActivity {
    /**
     * Four labels, one for each fragment added in onCreate, matched by index.
     */
    private final String[] titles = {"電影", "連續劇", "綜藝", "動漫"};
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Guards only the favorite and history buttons; the back arrow closes without it.
     */
    private Boolean clickLocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_activity_main);

        TextView nameView = (TextView) findViewById(R.id.name);
        ImageView comeback = (ImageView) findViewById(R.id.comeback);
        View favoriteButton = findViewById(R.id.txtMyFavorite);
        View historyButton = findViewById(R.id.txtMyHistory);
        tabLayout = (TabLayout) findViewById(R.id.tabMain);
        viewPager = (ViewPager) findViewById(R.id.viewPagerMain);
        nameView.setText("58影視");
        comeback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes with no lock and no pulse, so it acts on the first tap.
                finish();
                overridePendingTransition(R.anim.empty, R.anim.empty);
            }
        });
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            // This screen is not finished, so going back from the favorite list
                            // returns here.
                            startActivity(new Intent(ActivityMain.this, Main_favorite.class));
                            overridePendingTransition(R.anim.empty, R.anim.empty);
                            clickLocked = false;
                        }
                    });
                }
            }
        });
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            // Same pattern as the favorite button, opening the history list above
                            // this screen.
                            startActivity(new Intent(ActivityMain.this, Main_history.class));
                            overridePendingTransition(R.anim.empty, R.anim.empty);
                            clickLocked = false;
                        }
                    });
                }
            }
        });

        // The order matches titles; FragmentListPagerAdapter hands each its index as "postion".
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new MovieGenreTabFragment());
        fragments.add(new EpisodeTabFragment());
        fragments.add(new MovieTabsFragment());
        fragments.add(new MovieTabFragment());
        viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments, titles));
        // Builds the tabs from the adapter's page titles and keeps tab selection and swiping in
        // step.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key closes this screen directly, the same as the back arrow.
            finish();
            overridePendingTransition(R.anim.empty, R.anim.empty);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
