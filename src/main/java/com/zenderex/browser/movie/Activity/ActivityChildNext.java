/*
 * Shows one movie's detail screen. It reads the movie's url, poster, title, actors, location and
 * rate from the launching intent, records a history row in a Room database, and starts
 * PageLoadTask to fetch the movie page off the main thread and parse it with jsoup. When parsing
 * ends, the header views are filled and a four-tab pager is built from the parsed episodes, actors
 * text, intro text and the url. A browser-style toolbar shares one clickLocked flag, so that only
 * one pulse animation and its action run at a time, and keeps a favorite and history entry for the
 * site root in a separate BrowserDbHelper store. The star button toggles a per-movie favorite in
 * Room, and ProgressTask animates a simulated progress bar whenever the content layout is hidden
 * on resume.
 */
package com.zenderex.browser.movie.Activity;

import android.arch.persistence.room.Room;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.FirebaseDatabase;
import com.zenderex.browser.R;
import com.zenderex.browser.browser.activity.BrowserHomeActivity;
import com.zenderex.browser.browser.activity.BrowserSearchActivity;
import com.zenderex.browser.browser.model.Bookmark;
import com.zenderex.browser.common.callback.DismissListener;
import com.zenderex.browser.common.util.BrowserDbHelper;
import com.zenderex.browser.common.util.BrowserViewUtils;
import com.zenderex.browser.movie.data.ExpenseDatabase;
import com.zenderex.browser.movie.data.FavoriteMovie;
import com.zenderex.browser.movie.data.MovieHistory;
import com.zenderex.browser.movie.detail.CommentFragment;
import com.zenderex.browser.movie.detail.NextDetailFragment;
import com.zenderex.browser.movie.detail.PlaylistFragment;
import com.zenderex.browser.movie.item.EpisodeItem;
import com.zenderex.browser.common.util.PageFetcher;
import com.zenderex.browser.movie.pager.HideShowPagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Fields are filled in stages: views in the init methods, movie fields from the intent in
 * onCreate, and the parsed page data in PageLoadTask, so later steps rely on that order.
 */
public class ActivityChildNext extends AppCompatActivity {

    private String actors;
    private String location;
    private String url;
    private String imageUrl;
    private PageLoadTask pageTask;
    private View coordinatorLayout;
    private TextView urlText;
    private ImageView segmentImage;
    private View backControl;
    private View forwardControl;
    private View homeControl;
    private View refreshControl;
    private View favoriteControl;
    private ImageView favoriteImage;
    private TextView favoriteText;
    private ProgressBar progressBar;
    private ProgressTask progressTask;
    private FirebaseAnalytics firebaseAnalytics;
    private GoogleAnalytics googleAnalytics;
    /**
     * Room database opened in onCreate and closed in onDestroy; every DAO call in this class runs
     * on the UI thread.
     */
    public ExpenseDatabase expenseDatabase;
    public MovieHistory movieHistory;
    /**
     * Non-null exactly while the current url is stored as a favorite; the star handler and
     * onPostExecute read it to pick the star drawable.
     */
    public FavoriteMovie favoriteMovie;
    public FirebaseDatabase firebaseDatabase;
    public Tracker tracker;
    private List<Fragment> fragmentList;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView titleText;
    private CardView cardView;
    private ImageView posterImage;
    private TextView sortText;
    private TextView locationText;
    private TextView agoText;
    private TextView episodeText;
    private TextView rateText;
    private ImageView comebackButton;
    private ImageView starButton;
    private ContentLoadingProgressBar loadingProgress;
    /**
     * These three are set only by parsePage and read by setupViewPager, so the pager must not be
     * built before a successful parse.
     */
    private ArrayList<EpisodeItem> episodes;
    private String actorsInfo;
    private String introInfo;
    private DisplayImageOptions imageOptions;
    private String title;
    private float rate;
    /**
     * One title per pager tab, matched by index to the four fragments added in setupViewPager;
     * changing either order mislabels the tabs.
     */
    private String[] tabTitles = {"\u4f86\u6e90", "\u4e3b\u6f14", "\u7c21\u4ecb", "\u8a55\u8ad6"};
    /**
     * Shared by every toolbar listener: set on click and cleared in the pulse animation's
     * onDismiss, so taps during an animation are ignored.
     */
    private Boolean clickLocked = false;
    /**
     * Shown in the url bar until ProgressTask finishes and passed as the default text to the
     * search screen.
     */
    private String childUrl = "https://58b.tv/child";
    private String siteName = "58b.tv";
    private String siteIconUrl = "https://i.imgur.com/E9deM63.png";
    /**
     * Upper bound of the simulated progress; ProgressTask keeps stepping until its counter passes
     * this value.
     */
    private int progressMax = 3000;

    /**
     * Must run after setContentView. Each listener does its work inside the onDismiss callback of
     * pulseViewOnEnd, so the action starts after the pulse animation ends.
     */
    private void initBrowserControls() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        segmentImage = (ImageView) findViewById(R.id.imgSeg);
        backControl = findViewById(R.id.backControl);
        forwardControl = findViewById(R.id.forwardControl);
        homeControl = findViewById(R.id.homeControl);
        refreshControl = findViewById(R.id.refreshControl);
        favoriteControl = findViewById(R.id.favoriteControl);
        favoriteImage = (ImageView) findViewById(R.id.imgFavorite);
        favoriteText = (TextView) findViewById(R.id.txtFavorite);
        urlText = (TextView) findViewById(R.id.txtUrl);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Only plays the pulse and shows a tip toast; the segment image and the refresh control
        // share it.
        View.OnClickListener lazyListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            Toast.makeText(getApplicationContext(), getString(R.string.lazy_tip),
                                    Toast.LENGTH_SHORT).show();
                            clickLocked = false;
                        }
                    });
                }
            }
        };
        segmentImage.setOnClickListener(lazyListener);
        refreshControl.setOnClickListener(lazyListener);
        // Forward plays the animation and releases the lock without navigating.
        forwardControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            clickLocked = false;
                        }
                    });
                }
            }
        });
        homeControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            // NEW_TASK together with CLEAR_TASK starts the home screen as the root
                            // of a cleared task, so this activity and those below it are dropped.
                            Intent intent = new Intent(ActivityChildNext.this, BrowserHomeActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("BrowserIsServer", true);
                            startActivity(intent);
                            overridePendingTransition(R.anim.empty, R.anim.empty);
                            clickLocked = false;
                        }
                    });
                }
            }
        });
        backControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            // Back closes this screen with the empty transition so no slide
                            // animation plays.
                            finish();
                            overridePendingTransition(R.anim.empty, R.anim.empty);
                            clickLocked = false;
                        }
                    });
                }
            }
        });
        favoriteControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            // A helper is opened per click and closed after the branch below,
                            // whichever way it went.
                            BrowserDbHelper dbHelper = new BrowserDbHelper(ActivityChildNext.this, "DB", null, 1);
                            if (dbHelper != null) {
                                // A result of -1 means no favorite row exists for the site root,
                                // which picks the add branch; any other id is the row to delete.
                                long id = dbHelper.findIdByUrl("BROWSER_FAVORITE", "https://58b.tv/");
                                if (id != -1L) {
                                    // Already a favorite: remove it
                                    dbHelper.deleteRow("BROWSER_FAVORITE", id);
                                    favoriteText.setText(getString(R.string.ba_do_favorite));
                                    favoriteImage.setImageResource(R.drawable.browser_ic_unfavorite);
                                    Toast.makeText(getApplicationContext(), getString(R.string.ba_unfavorite),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Bookmark bookmark = new Bookmark();
                                    bookmark.icon = siteIconUrl;
                                    bookmark.url = "https://58b.tv/";
                                    bookmark.title = siteName;
                                    if (dbHelper != null && !TextUtils.isEmpty(bookmark.icon)
                                            && !TextUtils.isEmpty(bookmark.url)
                                            && !TextUtils.isEmpty(bookmark.title)) {
                                        dbHelper.insertBookmark("BROWSER_FAVORITE", bookmark);
                                        favoriteText.setText(getString(R.string.ba_done_favorite));
                                        favoriteImage.setImageResource(R.drawable.browser_ic_favorite);
                                        Toast.makeText(getApplicationContext(), getString(R.string.ba_favorite),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            // The lock is released before the helper is closed, so the next tap is
                            // accepted even while the store is being closed.
                            clickLocked = false;
                            if (dbHelper != null) {
                                dbHelper.close();
                            }
                        }
                    });
                }
            }
        });
        // The url bar opens the search screen with childUrl pre-filled instead of editing in
        // place.
        urlText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            Intent intent = new Intent();
                            intent.setClass(ActivityChildNext.this, BrowserSearchActivity.class);
                            intent.putExtra("defaultText", childUrl);
                            startActivity(intent);
                            overridePendingTransition(R.anim.empty, R.anim.empty);
                            clickLocked = false;
                        }
                    });
                }
            }
        });
        // Sets the initial favorite label and icon from the store; onResume repeats the same check
        // so the state is current after returning from another screen.
        urlText.setText(childUrl);
        BrowserDbHelper dbHelper = new BrowserDbHelper(this, "DB", null, 1);
        if (dbHelper.findIdByUrl("BROWSER_FAVORITE", "https://58b.tv/") != -1L) {
            favoriteText.setText(getString(R.string.ba_done_favorite));
            favoriteImage.setImageResource(R.drawable.browser_ic_favorite);
        } else {
            favoriteText.setText(getString(R.string.ba_do_favorite));
            favoriteImage.setImageResource(R.drawable.browser_ic_unfavorite);
        }
        // Record the visit in the browser history, replacing an older entry
        Bookmark bookmark = new Bookmark();
        bookmark.icon = siteIconUrl;
        bookmark.url = "https://58b.tv/";
        bookmark.title = siteName;
        if (dbHelper != null && !TextUtils.isEmpty(bookmark.icon) && !TextUtils.isEmpty(bookmark.url)
                && !TextUtils.isEmpty(bookmark.title)) {
            // Deleting the old row before inserting keeps a single history row for the site root.
            long id = dbHelper.findIdByUrl("BROWSER_HISTORY", bookmark.url);
            if (id != -1L) {
                dbHelper.deleteRow("BROWSER_HISTORY", id);
            }
            dbHelper.insertBookmark("BROWSER_HISTORY", bookmark);
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Any exception is swallowed, so a failure in analytics setup never stops onCreate; when setup
     * works, one screen view is sent per creation.
     */
    private void initAnalytics() {
        try {
            firebaseDatabase = FirebaseDatabase.getInstance();
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            googleAnalytics = GoogleAnalytics.getInstance(this);
            tracker = googleAnalytics.newTracker("UA-XXXXXXXXX-X");
            tracker.enableAdvertisingIdCollection(true);
            tracker.setScreenName("ActivityChildNext");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception ignored) {}
    }

    /**
     * One listener serves both buttons and dispatches on the view id; any other id returns without
     * doing anything.
     */
    private void initMovieControls() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id != R.id.comeback) {
                    if (id != R.id.star) {
                        return;
                    }
                    Log.d("ActivityChildNext", "onClick: " + favoriteMovie);
                    String message;
                    // Toggles the favorite: a stored favorite is deleted and the field cleared;
                    // otherwise a row is built from the intent fields and inserted.
                    if (favoriteMovie != null) {
                        expenseDatabase.getExpenseDao().deleteFavorite(favoriteMovie);
                        favoriteMovie = null;
                        starButton.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_close));
                        message = "\u53d6\u6d88\u6700\u611b";
                    } else {
                        expenseDatabase.getExpenseDao().insertFavorite(
                                new FavoriteMovie(url, title, actors, location, rate, imageUrl));
                        // The field is reloaded from the DAO so it holds the stored row, which a
                        // later delete on the next tap uses.
                        favoriteMovie = expenseDatabase.getExpenseDao().findFavorite(url);
                        starButton.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_open));
                        message = "\u52a0\u5165\u6700\u611b";
                    }
                    Toast.makeText(ActivityChildNext.this, message, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Cancelling the page task means AsyncTask skips its onPostExecute, so the parse
                // does not run against a finishing activity.
                if (pageTask != null) {
                    pageTask.cancel(true);
                }
                finish();
                overridePendingTransition(R.anim.empty, R.anim.empty);
            }
        };
        comebackButton.setOnClickListener(listener);
        starButton.setOnClickListener(listener);
    }

    /**
     * Binds the movie header and pager views; it must run before initMovieControls, which attaches
     * listeners to the buttons found here.
     */
    private void initMovieViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPagerChildNext);
        tabLayout = (TabLayout) findViewById(R.id.tab);
        titleText = (TextView) findViewById(R.id.name);
        posterImage = (ImageView) findViewById(R.id.imgChildNext);
        sortText = (TextView) findViewById(R.id.txvNextSort);
        locationText = (TextView) findViewById(R.id.txvNextLocation);
        agoText = (TextView) findViewById(R.id.txvNextAgo);
        episodeText = (TextView) findViewById(R.id.txvNextEpisode);
        rateText = (TextView) findViewById(R.id.txvNextRate);
        comebackButton = (ImageView) findViewById(R.id.comeback);
        starButton = (ImageView) findViewById(R.id.star);
        cardView = (CardView) findViewById(R.id.cardView2);
        loadingProgress = (ContentLoadingProgressBar) findViewById(R.id.pb_progress);
        // The MULTIPLY filter with white tints the spinner's indeterminate drawable.
        loadingProgress.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Builds the four tab fragments in the same order as tabTitles. NextDetailFragment serves both
     * the actors and intro tabs; they differ only in the text and second argument passed to
     * configure.
     */
    private void setupViewPager() {
        fragmentList = new ArrayList<>();
        PlaylistFragment playlistFragment = new PlaylistFragment();
        playlistFragment.setItems(episodes);
        NextDetailFragment actorsFragment = new NextDetailFragment();
        actorsFragment.configure(actorsInfo, 1);
        NextDetailFragment introFragment = new NextDetailFragment();
        introFragment.configure(introInfo, 2);
        CommentFragment commentFragment = new CommentFragment();
        commentFragment.setUrl(url);
        fragmentList.add(playlistFragment);
        fragmentList.add(actorsFragment);
        fragmentList.add(introFragment);
        fragmentList.add(commentFragment);
        HideShowPagerAdapter viewPagerAdapter =
                new HideShowPagerAdapter(getSupportFragmentManager(), fragmentList, tabTitles);
        viewPager.setAdapter(viewPagerAdapter);
        // setupWithViewPager takes the tab labels from the adapter, which received tabTitles.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Order matters: views must be bound before the background colour and visibility calls, and
     * the movie fields must be read from the intent before the history lookup and the page task
     * use url.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_activity_fragment_child_next);
        initAnalytics();
        initBrowserControls();
        initMovieViews();
        coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        // The star and header card stay hidden until parsePage has filled them.
        starButton.setVisibility(View.INVISIBLE);
        cardView.setVisibility(View.INVISIBLE);
        imageOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.movie_sss)
                .showImageForEmptyUri(R.drawable.movie_sss)
                .displayer(new FadeInBitmapDisplayer(100)).build();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // allowMainThreadQueries lets the DAO calls here and in the star handler run on the UI
        // thread without Room throwing.
        expenseDatabase = Room.databaseBuilder(getApplicationContext(), ExpenseDatabase.class, "expense").allowMainThreadQueries().build();
        Bundle extras = getIntent().getExtras();
        url = extras.getString("url");
        imageUrl = extras.getString("imgurl");
        title = extras.getString("title");
        actors = extras.getString("actors");
        location = extras.getString("location");
        // Bundle.getFloat returns 0 when the key is absent, so a missing rate becomes 0.
        rate = extras.getFloat("rate");
        movieHistory = expenseDatabase.getExpenseDao().findHistory(url);
        favoriteMovie = expenseDatabase.getExpenseDao().findFavorite(url);
        // History is inserted only on the first visit to this url; a repeat visit leaves the
        // existing row.
        if (movieHistory == null) {
            expenseDatabase.getExpenseDao().insertHistory(
                    new MovieHistory(url, title, actors, location, rate, imageUrl));
        }
        initMovieControls();
        pageTask = new PageLoadTask();
        // The url is the only argument; doInBackground reads just the first one.
        pageTask.execute(url);
    }

    /**
     * The back key cancels the page load, finishes with the empty transition and returns true to
     * consume the event; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pageTask != null) {
                pageTask.cancel(true);
            }
            finish();
            overridePendingTransition(R.anim.empty, R.anim.empty);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Room database opened in onCreate; DAO calls made after this point would fail.
        expenseDatabase.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the favorite label in case the site root favorite changed on another screen.
        if (favoriteImage != null && favoriteText != null) {
            BrowserDbHelper dbHelper = new BrowserDbHelper(this, "DB", null, 1);
            if (dbHelper.findIdByUrl("BROWSER_FAVORITE", "https://58b.tv/") != -1L) {
                favoriteText.setText(getString(R.string.ba_done_favorite));
                favoriteImage.setImageResource(R.drawable.browser_ic_favorite);
            } else {
                favoriteText.setText(getString(R.string.ba_do_favorite));
                favoriteImage.setImageResource(R.drawable.browser_ic_unfavorite);
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        // The simulated progress runs only while the content layout is not visible; when it is
        // visible, onResume stops here.
        if (coordinatorLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        // An earlier progress task is cancelled first so two loops never drive the same bar.
        if (progressTask != null) {
            progressTask.cancel(true);
            progressTask = null;
        }
        progressTask = new ProgressTask();
        progressTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Fetches the page html in the background, then parses it and builds the pager on the UI
     * thread in onPostExecute.
     */
    private class PageLoadTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on the UI thread because it writes views. Missing elements give empty text and, for
         * episodes, an empty list rather than an exception.
         */
        private void parsePage(String html) {
            Log.d("ActivityChildNext", "Resolve: " + html);
            Document document = Jsoup.parse(html);
            titleText.setText(document.select("body").select("div.n_title").text());
            Elements infoElements = document.select("body").select("ul").select("div.R1").select("p");
            // The p elements under div.R1 hold, in order, sort, location, age, episode and rate;
            // one that the page lacks leaves its text empty.
            sortText.setText(infoElements.eq(0).text());
            locationText.setText(infoElements.eq(1).text());
            agoText.setText(infoElements.eq(2).text());
            episodeText.setText(infoElements.eq(3).text());
            rateText.setText(infoElements.eq(4).text());
            // The poster comes from the intent's image url, not from the parsed page.
            ImageLoader.getInstance().displayImage(imageUrl, posterImage, imageOptions);
            cardView.setVisibility(View.VISIBLE);
            starButton.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
            // Episodes are the li items inside the ul with class n_js and id p_1; each li's link
            // href and link text become one EpisodeItem, in page order.
            Elements episodeElements = document.select("body").select("ul.n_js#p_1").select("li");
            Elements introElements = document.select("body").select("#jj");
            // String.replace removes every occurrence of the label, not only a leading one.
            actorsInfo = introElements.select("p").text().replace("\u4e3b\u6f14\uff1a", "");
            // The intro is the whole #jj text with the p text and the following label removed, so
            // it relies on the p text and the space jsoup puts after it appearing as that prefix.
            introInfo = introElements.text().replace(introElements.select("p").text() + " \u4ecb\u7d39\uff1a", "");
            // A new list replaces any earlier one, so a second parse does not append duplicates.
            episodes = new ArrayList<>();
            for (int i = 0; i < episodeElements.size(); i++) {
                String href = episodeElements.get(i).select("a").attr("href");
                String name = episodeElements.get(i).select("a").text();
                EpisodeItem item = new EpisodeItem(href, name);
                episodes.add(item);
            }
        }

        /**
         * Cancellation is checked before and after the blocking fetch; either check returns null,
         * which onPostExecute treats as no page.
         */
        @Override
        protected String doInBackground(String... urls) {
            PageFetcher fetcher = new PageFetcher(ActivityChildNext.this);
            if (isCancelled()) {
                return null;
            }
            String html = fetcher.fetch(urls[0]);
            if (isCancelled()) {
                return null;
            }
            return html;
        }

        @Override
        protected void onPostExecute(String html) {
            super.onPostExecute(html);
            // A null result from cancellation, or the "" that PageFetcher answers for a failed
            // fetch, leaves the loading spinner showing and builds no tabs.
            if (TextUtils.isEmpty(html)) {
                return;
            }
            parsePage(html);
            // The star starts with its closed drawable and switches to the open one only when a
            // stored favorite was found in onCreate or set by a tap.
            if (favoriteMovie != null) {
                starButton.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_open));
            }
            // Built only after parsePage, because the fragments need episodes, actorsInfo and
            // introInfo.
            setupViewPager();
        }
    }

    // Shows a simulated loading progress while the browser view is hidden
    private class ProgressTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Grows by a random step of 1 to 500 every 100 ms. With progressMax of 3000 the loop needs
         * at least 7 steps (6 steps of 500 reach exactly 3000, which still passes the <= test), so
         * it lasts at least about 0.7 s.
         */
        private int progress = 0;
        /**
         * Cleared by onCancelled or onPostExecute; the loop checks it before every step.
         */
        private Boolean running = false;

        @Override
        protected Void doInBackground(Void... params) {
            running = true;
            while (running && progress <= progressMax) {
                try {
                    Thread.sleep(100L);
                } catch (Exception ignored) {}
                int step = (int) (Math.random() * 500.0) + 1;
                progress += step;
                // No values are passed; onProgressUpdate reads the progress field directly.
                publishProgress();
            }
            return null;
        }

        /**
         * Runs only when the loop ends without cancellation: it hides the bar, reveals the content
         * and replaces childUrl in the url bar with the site name.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            running = false;
            progressBar.setVisibility(View.INVISIBLE);
            coordinatorLayout.setVisibility(View.VISIBLE);
            urlText.setText(siteName);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The last value can exceed progressMax (for example 3000 plus 400); ProgressBar
            // clamps it to the max.
            progressBar.setProgress(progress);
        }

        /**
         * Stops the loop at its next check; onPostExecute then does not run, so a cancelled task
         * never reveals the content.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            running = false;
        }

        /**
         * Runs on the UI thread before the loop starts: it shows the bar, hides the content and
         * sets the bar's max to progressMax.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            coordinatorLayout.setVisibility(View.INVISIBLE);
            progressBar.setMax(progressMax);
        }
    }
}
