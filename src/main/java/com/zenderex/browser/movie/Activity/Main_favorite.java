/*
 * Shows the user's saved movie favorites as a two-column grid inside a browser-style screen with
 * toolbar controls. onCreate sets up analytics, then initViews wires the toolbar and records this
 * page in the browser's favorite and history tables through BrowserDbHelper. onCreate then reads
 * every FavoriteMovie row from the Room database once and hands that list to FavoriteAdapter.
 * onResume re-syncs the favorite toggle and, while the content view is hidden, starts
 * FavoriteLoadTask, which fills a progress bar in random steps and then reveals the content. Each
 * control wired in initViews shares the clickLocked flag, and tapping a grid cell opens
 * ActivityChildNext with that movie's fields.
 */
package com.zenderex.browser.movie.Activity;

import android.arch.persistence.room.Room;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zenderex.browser.movie.item.GridSpacingDecoration;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.concurrent.Executors;

public class Main_favorite extends AppCompatActivity {

    private FavoriteAdapter adapter;
    /**
     * Points at whichever holder onBindViewHolder bound most recently; it is overwritten on every
     * bind, so it does not stand for any particular row.
     */
    private FavoriteAdapter.FavoriteViewHolder currentHolder;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private ExpenseDatabase expenseDatabase;
    private DisplayImageOptions imageOptions;
    private TextView toastText;
    public FirebaseDatabase firebaseDatabase;
    private FirebaseAnalytics firebaseAnalytics;
    private GoogleAnalytics googleAnalytics;
    public Tracker tracker;
    private View contentView, backControl, forwardControl, homeControl, refreshControl, favoriteControl;
    private TextView urlText, favoriteText;
    private ImageView segmentImage, favoriteIcon;
    private ProgressBar progressBar;
    /**
     * Set to true when a control's click starts its pulse animation and set back to false in that
     * pulse's dismiss callback, so taps on any control are ignored until the running action ends.
     */
    private Boolean clickLocked = false;
    /**
     * Kept so onResume can cancel a loader that is still running before it starts a new one.
     */
    private FavoriteLoadTask loadTask;

    /**
     * homeUrl fills the address text and is passed to the search screen; siteHost is the bookmark
     * title and replaces the address text once loading ends; imageUrl is the bookmark icon.
     */
    private String homeUrl = "https://movies.example/favorite", siteHost = "movies.example", imageUrl = "https://i.imgur.com/E9deM63.png";
    /**
     * Shared upper bound for both the progress bar's maximum and the loop condition in runLoad.
     */
    private int maxProgress = 3000;

    /**
     * Must run after setContentView, because every findViewById here searches the inflated layout;
     * the database helper it opens is closed before it returns.
     */
    private void initViews() {
        contentView = findViewById(R.id.coordinatorLayout);

        segmentImage = findViewById(R.id.imgSeg);
        backControl = findViewById(R.id.backControl);
        forwardControl = findViewById(R.id.forwardControl);
        homeControl = findViewById(R.id.homeControl);
        refreshControl = findViewById(R.id.refreshControl);
        favoriteControl = findViewById(R.id.favoriteControl);
        favoriteIcon = findViewById(R.id.imgFavorite);
        favoriteText = findViewById(R.id.txtFavorite);
        urlText = findViewById(R.id.txtUrl);
        progressBar = findViewById(R.id.progressBar);

        // Shared by the segment image and the refresh control; after the pulse it only shows a tip
        // toast and releases the lock.
        View.OnClickListener toolListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(v, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            Toast.makeText(getApplicationContext(), getString(R.string.lazy_tip), Toast.LENGTH_SHORT).show();
                            clickLocked = false;
                        }
                    });
                }
            }
        };

        segmentImage.setOnClickListener(toolListener);
        refreshControl.setOnClickListener(toolListener);
        // The forward control only pulses and releases the lock; it starts no navigation.
        forwardControl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(v, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            clickLocked = false;
                        }
                    });
                }
            }
        });

        homeControl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(v, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            // NEW_TASK together with CLEAR_TASK discards the current task's
                            // activities, so the home screen starts as the only activity in a
                            // fresh task.
                            Intent intent = new Intent(Main_favorite.this, BrowserHomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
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
            public void onClick(View v) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(v, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            // Finishes this screen, and the empty animations replace the default
                            // exit transition.
                            Main_favorite.this.finish();
                            overridePendingTransition(R.anim.empty, R.anim.empty);
                            clickLocked = false;
                        }
                    });
                }
            }
        });
        favoriteControl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(v, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            // Toggles the favorite for the fixed URL: when findIdByUrl finds a row
                            // (anything but -1) it is deleted and the control shows the
                            // unfavorited state; otherwise a bookmark built from imageUrl, that
                            // URL and siteHost is inserted and the favorited state is shown.
                            BrowserDbHelper helper = new BrowserDbHelper(Main_favorite.this, "DB", null, 1);
                            if (helper != null) {
                                long id = helper.findIdByUrl("BROWSER_FAVORITE", "https://movies.example/");
                                if (id != -1) {
                                    helper.deleteRow("BROWSER_FAVORITE", id);
                                    favoriteText.setText(getString(R.string.ba_do_favorite));
                                    favoriteIcon.setImageResource(R.drawable.browser_ic_unfavorite);
                                    Toast.makeText(getApplicationContext(), getString(R.string.ba_unfavorite), Toast.LENGTH_SHORT).show();
                                } else {
                                    Bookmark bookmark = new Bookmark();
                                    bookmark.icon = imageUrl;
                                    bookmark.url = "https://movies.example/";
                                    bookmark.title = siteHost;
                                    // The insert happens only when icon, URL and title are all
                                    // non-empty, so the toggle's label and icon change only after
                                    // a row is written.
                                    if (helper != null && !TextUtils.isEmpty(bookmark.icon) && !TextUtils.isEmpty(bookmark.url) && !TextUtils.isEmpty(bookmark.title)) {
                                        helper.insertBookmark("BROWSER_FAVORITE", bookmark);
                                        favoriteText.setText(getString(R.string.ba_done_favorite));
                                        favoriteIcon.setImageResource(R.drawable.browser_ic_favorite);
                                        Toast.makeText(getApplicationContext(), getString(R.string.ba_favorite), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            // Runs after either branch, so the lock is released and the helper is
                            // closed whether the favorite was added or removed.
                            clickLocked = false;
                            if (null != helper)
                                helper.close();
                        }
                    });
                }
            }
        });
        urlText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(v, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            // Opens the search screen with homeUrl prefilled under the
                            // "defaultText" extra.
                            Intent intent = new Intent();
                            intent.setClass(Main_favorite.this,
                                    BrowserSearchActivity.class);
                            intent.putExtra("defaultText", homeUrl);
                            startActivity(intent);
                            overridePendingTransition(R.anim.empty, R.anim.empty);
                            clickLocked = false;
                        }
                    });
                }
            }
        });

        // Sets the toggle's starting label and icon from whether the favorite table already holds
        // the fixed URL.
        urlText.setText(homeUrl);
        BrowserDbHelper helper = new BrowserDbHelper(Main_favorite.this, "DB", null, 1);
        if (helper.findIdByUrl("BROWSER_FAVORITE", "https://movies.example/") != -1) {
            favoriteText.setText(getString(R.string.ba_done_favorite));
            favoriteIcon.setImageResource(R.drawable.browser_ic_favorite);
        } else {
            favoriteText.setText(getString(R.string.ba_do_favorite));
            favoriteIcon.setImageResource(R.drawable.browser_ic_unfavorite);
        }

        // Move this page to the top of the browser history
        Bookmark history = new Bookmark();
        history.icon = imageUrl;
        history.url = "https://movies.example/";
        history.title = siteHost;
        if (helper != null && !TextUtils.isEmpty(history.icon) && !TextUtils.isEmpty(history.url) && !TextUtils.isEmpty(history.title)) {
            // Deleting the existing row before inserting leaves a single history row for this URL
            // instead of a duplicate.
            long id = helper.findIdByUrl("BROWSER_HISTORY", history.url);
            if (id != -1) {
                helper.deleteRow("BROWSER_HISTORY", id);
            }
            helper.insertBookmark("BROWSER_HISTORY", history);
        }
        if (helper != null)
            helper.close();
    }

    /**
     * Any exception during Firebase or analytics setup is caught and ignored so the screen still
     * opens; the fields assigned before the failure keep their values and the rest stay null. A
     * successful call sends one screen-view hit.
     */
    private void initAnalytics() {
        try {
            firebaseDatabase = FirebaseDatabase.getInstance();
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            googleAnalytics = GoogleAnalytics.getInstance(this);
            tracker = googleAnalytics.newTracker("UA-XXXXXXXXX-X");
            tracker.enableAdvertisingIdCollection(true);
            tracker.setScreenName("Main_favorite");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_activity_main_favorite);

        // initAnalytics runs first so the screen-view hit goes out before the views are wired;
        // initViews must finish before onResume, which reads contentView and the favorite views.
        initAnalytics();
        initViews();

        recyclerView = (RecyclerView) findViewById(R.id.recycleFavorite);
        toastText = (TextView) findViewById(R.id.txvToast);
        TextView nameView = (TextView) findViewById(R.id.name);
        ImageView comeback = (ImageView) findViewById(R.id.comeback);
        ImageView star = (ImageView) findViewById(R.id.star);
        // The star icon from the shared header is hidden on this screen.
        star.setVisibility(View.GONE);
        nameView.setText("我的最愛");
        comeback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.empty, R.anim.empty);
            }
        });

        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving thumbnail memory;
        // the placeholder drawable shows while an image loads and when a row's image URL is empty.
        imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.movie_sss)
                .showImageForEmptyUri(R.drawable.movie_sss)
                .build();
        // The ImageLoader singleton has to be initialised before the adapter binds rows, because
        // onBindViewHolder calls displayImage on it.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // allowMainThreadQueries lets getAll run synchronously on the UI thread; the database is
        // closed right after because only this snapshot list is used, so rows added later appear
        // only when the activity is created again.
        expenseDatabase = Room.databaseBuilder(getApplicationContext(),
                ExpenseDatabase.class, "expense").allowMainThreadQueries().build();
        List<FavoriteMovie> items = expenseDatabase.favoriteDao().getAll();
        expenseDatabase.close();
        // The text view doubles as an empty-state message: it is blanked when rows exist and given
        // a notice when the list is empty.
        if (items.size() > 0) {
            toastText.setText("");
        } else {
            toastText.setText("沒有任何收藏紀錄");
        }
        adapter = new FavoriteAdapter(items);
        // Two columns; the spacing decoration is given the same span count of 2 so its gaps line
        // up with the grid.
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, 25, true));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reads the favorite table on every resume, so the toggle reflects changes made while
        // this screen was in the background.
        if (favoriteIcon != null && favoriteText != null) {
            BrowserDbHelper helper = new BrowserDbHelper(Main_favorite.this, "DB", null, 1);
            if (helper.findIdByUrl("BROWSER_FAVORITE", "https://movies.example/") != -1) {
                favoriteText.setText(getString(R.string.ba_done_favorite));
                favoriteIcon.setImageResource(R.drawable.browser_ic_favorite);
            } else {
                favoriteText.setText(getString(R.string.ba_do_favorite));
                favoriteIcon.setImageResource(R.drawable.browser_ic_unfavorite);
            }
            if (helper != null)
                helper.close();
        }

        // Once FavoriteLoadTask has revealed the content, later resumes skip the loader entirely.
        if (contentView.getVisibility() == View.VISIBLE) {
            return;
        }
        // cancel(true) interrupts the worker and triggers onCancelled, which clears running so the
        // old loop stops.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        this.loadTask = new FavoriteLoadTask();
        // Runs on a new cached thread pool rather than AsyncTask's default serial executor, so it
        // does not wait behind other tasks.
        loadTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<FavoriteMovie> items;

        private FavoriteAdapter(List<FavoriteMovie> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_recycle_child_item, parent, false);
            return new FavoriteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Stores the holder in the activity field before filling its views from the item at
            // this position.
            currentHolder = (FavoriteViewHolder) holder;
            currentHolder.actorsView.setText(items.get(position).getActors());
            currentHolder.locationView.setText(items.get(position).getLocation());
            // The rating is turned into text with toString before it is shown.
            currentHolder.rateView.setText(items.get(position).getRate().toString());
            currentHolder.titleView.setText(items.get(position).getTitle());
            // ImageLoader fetches the thumbnail asynchronously using the shared options, showing
            // the placeholder until it arrives.
            ImageLoader.getInstance().displayImage(items.get(position).getImageUrl(), currentHolder.thumbnailView, imageOptions);
        }

        private class FavoriteViewHolder extends RecyclerView.ViewHolder {

            TextView titleView, actorsView, locationView, rateView;
            ImageView thumbnailView;

            public FavoriteViewHolder(View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.txtTitle);
                actorsView = itemView.findViewById(R.id.txtActors);
                locationView = itemView.findViewById(R.id.txtLocation);
                rateView = itemView.findViewById(R.id.txtRate);

                thumbnailView = itemView.findViewById(R.id.imgThumbnail);
                // getAdapterPosition is read at click time, so a recycled holder still opens the
                // movie it currently shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Main_favorite.this, ActivityChildNext.class);
                        Bundle bundle = new Bundle();
                        // ActivityChildNext reads the keys "url", "title", "actors", "location",
                        // "rate" and "imgurl".
                        bundle.putString("url", items.get(getAdapterPosition()).getUrl());
                        bundle.putString("title", items.get(getAdapterPosition()).getTitle());
                        bundle.putString("actors", items.get(getAdapterPosition()).getActors());
                        bundle.putString("location", items.get(getAdapterPosition()).getLocation());
                        // The rating goes in as a float, unlike the other fields, which are
                        // strings.
                        bundle.putFloat("rate", items.get(getAdapterPosition()).getRate());
                        bundle.putString("imgurl", items.get(getAdapterPosition()).getImageUrl());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.empty, R.anim.empty);
                    }
                });
            }
        }
    }

    // Shows a simulated loading progress before revealing the content
    private class FavoriteLoadTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Accumulates across loop iterations and is read on the UI thread by updateProgress.
         */
        private int progress = 0;
        private Boolean running = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.INVISIBLE);
            progressBar.setMax(maxProgress);
        }

        /**
         * Each pass sleeps 100 ms and adds a step of 1 to 500 (Math.random()*500 truncates to
         * 0..499, then plus 1). The loop runs while progress stays at or below 3000, so it needs
         * at least 7 passes (6 × 500 = 3000 is still in range) and at most 3001, taking at least
         * about 700 ms.
         */
        protected Void runLoad(Void... voids) {
            running = true;
            while (running && progress <= maxProgress) {
                try {
                    // An interrupt from cancel(true) lands here and is ignored; the loop then ends
                    // through the running flag that onCancelled clears.
                    Thread.sleep(100L);
                } catch (Exception e) {
                }
                int step = (int) (Math.random() * 500) + 1;
                progress += step;
                publishProgress();
            }
            return null;
        }

        /**
         * Hides the progress bar, reveals the content and swaps the address text to siteHost;
         * because contentView is now visible, later onResume calls return before starting a
         * loader.
         */
        protected void onLoaded(Void param) {
            super.onPostExecute(param);
            running = false;
            progressBar.setVisibility(View.INVISIBLE);
            contentView.setVisibility(View.VISIBLE);
            urlText.setText(Main_favorite.this.siteHost);
        }

        /**
         * publishProgress is called with no values, so the bar is set from the shared progress
         * field rather than from params.
         */
        protected void updateProgress(Integer... params) {
            progressBar.setProgress(progress);
        }

        /**
         * Runs on the worker thread; onPostExecute and onProgressUpdate delegate to onLoaded and
         * updateProgress on the UI thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            return runLoad(params);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            running = false;
        }

        @Override
        protected void onPostExecute(Void param) {
            onLoaded(param);
        }

        @Override
        protected void onProgressUpdate(Integer... params) {
            updateProgress(params);
        }
    }
}
