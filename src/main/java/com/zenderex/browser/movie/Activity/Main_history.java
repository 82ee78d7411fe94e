/*
 * An Android screen that lists saved movie history from a Room database in a two-column grid and
 * wraps it in a mock browser toolbar with a URL bar, favorite toggle and navigation controls.
 * onCreate sends an analytics screen view, wires the toolbar, records the fixed site address in
 * the browser history table, then loads every history row once and hands the list to a
 * RecyclerView adapter. Each onResume re-reads the favorite state and, while the content is
 * hidden, runs a timed fake progress bar that reveals the content when it finishes. Toolbar taps
 * share one click lock that is released only when each control's pulse animation ends.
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
import android.view.KeyEvent;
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
import com.zenderex.browser.movie.data.MovieHistory;
import com.zenderex.browser.movie.item.GridSpacingDecoration;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.concurrent.Executors;

/**
 * Activity that owns all views, the adapter, the progress task and the shared click lock; only
 * onCreate, onKeyDown and onResume are entered from outside.
 */
public class Main_history extends AppCompatActivity {


    public FirebaseDatabase database;
    private GoogleAnalytics googleAnalytics;
    private FirebaseAnalytics firebaseAnalytics;
    public Tracker tracker;

    /**
     * Gets the Firebase database and analytics instances and sends one screen-view hit under this
     * screen's name; any exception is swallowed, so an analytics failure never stops onCreate from
     * building the views.
     */
    private void initAnalytics(){
        try {
            database= FirebaseDatabase.getInstance();
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            googleAnalytics = GoogleAnalytics.getInstance(this);

            tracker = googleAnalytics.newTracker("UA-000000000-0");

            tracker.enableAdvertisingIdCollection(true);
            tracker.setScreenName("Main_history");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }catch(Exception e){

        }
    }




    /**
     * Built in onCreate before the adapter is attached; every bind passes it to ImageLoader, so
     * each thumbnail is cached in memory and on disk and shows a placeholder while loading or when
     * its URL is empty.
     */
    private DisplayImageOptions displayOptions;
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    /**
     * Holds whichever holder was bound most recently; each bind overwrites it, so it never tracks
     * a particular row.
     */
    private  HistoryAdapter.HistoryViewHolder currentHolder;
    private GridLayoutManager layoutManager;


    private ExpenseDatabase movieDatabase;


    private View coordinatorLayout;
    private TextView toastView;
    private ImageView segImage;
    private View backControl, forwardControl, homeControl, refreshControl, favoriteControl;
    private ImageView favoriteImage;
    private TextView urlText,favoriteText;
    private ProgressBar progressBar;
    /**
     * Current fake-progress run; onResume cancels and replaces it, so at most one run is
     * referenced at a time.
     */
    private ProgressTask progressTask;
    /**
     * Shared by every toolbar control: a tap is ignored while it is true, and it is cleared only
     * in the pulse animation's dismiss callback, so one animation and one action run at a time
     * across all controls.
     */
    private Boolean clickLocked=false;


    /**
     * Shown in the URL bar until the progress run ends and passed as the default text to the
     * search screen.
     */
    private String historyUrl="https://movies.example/history";
    /**
     * Replaces the URL bar text once progress ends and becomes the bookmark title.
     */
    private String domainName="movies.example";
    private String thumbnailUrl="https://i.imgur.com/E9deM63.png";
    /**
     * Progress bar ceiling; the loop below stops only once progress is strictly above it.
     */
    private int maxProgress=3000;

    // Simulated page-load progress shown before the content becomes visible.
    private class ProgressTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Written by the background loop and read on the UI thread in onProgressUpdate.
         */
        private int progress=0;
        /**
         * Loop guard; onCancelled clears it so the loop stops at its next check.
         */
        private Boolean running=false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the loop: the content stays hidden until onPostExecute
            // shows it.
            progressBar.setVisibility(View.VISIBLE);
            coordinatorLayout.setVisibility(View.INVISIBLE);
            progressBar.setMax(maxProgress);


        }

        @Override
        protected Void doInBackground(Void... params) {
            running=true;
            // Each pass sleeps 100 ms and adds 1 to 500; with an average step of about 250,
            // reaching above 3000 takes about 12 passes, roughly 1.2 seconds, and never fewer than
            // 7 passes, since 6 steps of 500 reach exactly 3000, which still loops.
            while(running==true && progress<= maxProgress) {
                try {
                    Thread.sleep(100);
                }
                catch (Exception e){}
                // Math.random() is in [0,1), so times 500 and cast gives 0 to 499, and plus 1
                // gives 1 to 500; a step is never zero, so the loop always ends.
                int step=(int) (Math.random()*500)+1;
                progress=progress+step;
                publishProgress();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // publishProgress is called with no values, so this reads the task's own field, not
            // the empty varargs parameter.
            progressBar.setProgress(this.progress);

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            running=false;
            progressBar.setVisibility(View.INVISIBLE);
            coordinatorLayout.setVisibility(View.VISIBLE);
            urlText.setText(domainName);

        }

        @Override
        protected void onCancelled() {
            // After cancel, AsyncTask calls this instead of onPostExecute, so a cancelled run
            // leaves the content hidden until a later run finishes.
            super.onCancelled();
            running=false;
        }
    }


    /**
     * Must run after setContentView, because every view here is looked up from that layout; it
     * also writes the history row and sets the initial favorite state.
     */
    private void initViews() {
        coordinatorLayout=findViewById(R.id.coordinatorLayout);



        segImage=(ImageView) findViewById(R.id.imgSeg);
        backControl=findViewById(R.id.backControl);
        forwardControl=findViewById(R.id.forwardControl);
        homeControl=findViewById(R.id.homeControl);
        refreshControl=findViewById(R.id.refreshControl);
        favoriteControl=findViewById(R.id.favoriteControl);
        favoriteImage=(ImageView) findViewById(R.id.imgFavorite);

        favoriteText=(TextView) findViewById(R.id.txtFavorite);

        urlText= (TextView) findViewById(R.id.txtUrl);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        // Shared by the segment image and the refresh control: after the pulse it only shows a tip
        // toast, and nothing is reloaded.
        View.OnClickListener reloadButtonListener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Main_history.this.clickLocked==false){
                    Main_history.this.clickLocked=true;

                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            Toast.makeText(getApplicationContext(), getString(R.string.lazy_tip), Toast.LENGTH_SHORT).show();
                            Main_history.this.clickLocked=false;
                        }
                    });
                }
            }
        };
        segImage.setOnClickListener(reloadButtonListener);
        refreshControl.setOnClickListener(reloadButtonListener);



        // Forward only plays the pulse and releases the lock; nothing is navigated.
        forwardControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Main_history.this.clickLocked==false){
                    Main_history.this.clickLocked=true;

                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            Main_history.this.clickLocked=false;
                        }
                    });
                }
            }
        });



        homeControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Main_history.this.clickLocked==false){
                    Main_history.this.clickLocked=true;


                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            // NEW_TASK with CLEAR_TASK discards the existing task so the home
                            // screen becomes its only activity, and it is told through an extra
                            // that it was opened as a server.
                            Intent intent=new Intent(Main_history.this, BrowserHomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("BrowserIsServer",true);
                            startActivity(intent);
                            Main_history.this.overridePendingTransition(R.anim.empty, R.anim.empty);
                            Main_history.this.clickLocked=false;
                        }
                    });
                }
            }
        });




        backControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Main_history.this.clickLocked==false){
                    Main_history.this.clickLocked=true;
                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            // Back closes this screen with the empty animation, the same as the
                            // hardware back key and the comeback icon.
                            Main_history.this.finish();
                            Main_history.this.overridePendingTransition(R.anim.empty, R.anim.empty);
                            Main_history.this.clickLocked=false;
                        }
                    });
                }


            }
        });




        favoriteControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Main_history.this.clickLocked==false){
                    Main_history.this.clickLocked=true;
                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            // The favorite is keyed by the fixed site address: a lookup result of
                            // -1 means no row, so a tap inserts one, and any other id deletes that
                            // row, toggling the label, icon and toast to match.
                            BrowserDbHelper helper=new BrowserDbHelper(Main_history.this, "DB", null, 1);
                            if(helper!=null){
                                long id=helper.findIdByUrl("BROWSER_FAVORITE", "https://movies.example/");
                                if(id!=-1){
                                    helper.deleteRow("BROWSER_FAVORITE", id);
                                    favoriteText.setText(getString(R.string.ba_do_favorite));
                                    favoriteImage.setImageResource(R.drawable.browser_ic_unfavorite);
                                    Toast.makeText(Main_history.this.getApplicationContext(), getString(R.string.ba_unfavorite), Toast.LENGTH_SHORT).show();
                                }else{
                                    Bookmark bookmark=new Bookmark();
                                    bookmark.icon=Main_history.this.thumbnailUrl;
                                    bookmark.url="https://movies.example/";
                                    bookmark.title=domainName;
                                    // The bookmark is inserted only when icon, URL and title are
                                    // all non-empty; all three are set just above.
                                    if(helper!=null && !TextUtils.isEmpty(bookmark.icon) && !TextUtils.isEmpty(bookmark.url) && !TextUtils.isEmpty(bookmark.title)){
                                        helper.insertBookmark("BROWSER_FAVORITE", bookmark);
                                        favoriteText.setText(getString(R.string.ba_done_favorite));
                                        favoriteImage.setImageResource(R.drawable.browser_ic_favorite);
                                        Toast.makeText(Main_history.this.getApplicationContext(), getString(R.string.ba_favorite), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            // The lock is released before the helper is closed, whether the row
                            // was inserted, deleted or left unchanged.
                            Main_history.this.clickLocked=false;
                            if(helper!=null){
                                helper.close();
                            }
                        }
                    });

                }


            }
        });


        // Tapping the URL bar opens the search screen prefilled with the history address.
        urlText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Main_history.this.clickLocked==false){
                    Main_history.this.clickLocked=true;
                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            Intent intent=new Intent();
                            intent.setClass(Main_history.this, BrowserSearchActivity.class);
                            intent.putExtra("defaultText", historyUrl);
                            startActivity(intent);
                            Main_history.this.overridePendingTransition(R.anim.empty, R.anim.empty);
                            Main_history.this.clickLocked=false;
                        }
                    });
                }
            }
        });


        urlText.setText(historyUrl);

        // Sets the favorite label and icon from the database at start; onResume repeats the same
        // lookup, so a change made on another screen shows on return.
        BrowserDbHelper helper=new BrowserDbHelper(Main_history.this, "DB", null, 1);

        if(helper.findIdByUrl("BROWSER_FAVORITE", "https://movies.example/")!=-1){
            favoriteText.setText(getString(R.string.ba_done_favorite));
            favoriteImage.setImageResource(R.drawable.browser_ic_favorite);
        }else{
            favoriteText.setText(getString(R.string.ba_do_favorite));
            favoriteImage.setImageResource(R.drawable.browser_ic_unfavorite);
        }

        Bookmark bookmark=new Bookmark();
        bookmark.icon=thumbnailUrl;
        bookmark.url="https://movies.example/";
        bookmark.title=domainName;
        // Runs once per creation of this screen; deleting and reinserting keeps a single history
        // row for the site address.
        if(helper!=null && !TextUtils.isEmpty(bookmark.icon) && !TextUtils.isEmpty(bookmark.url) && !TextUtils.isEmpty(bookmark.title)){
            // Move this page to the top of the history by replacing any existing entry.
            long id=helper.findIdByUrl("BROWSER_HISTORY", bookmark.url);
            if(id!=-1){
                helper.deleteRow("BROWSER_HISTORY", id);
            }

            helper.insertBookmark("BROWSER_HISTORY", bookmark);
        }
        if(helper!=null){
            helper.close();
        }


    }


    /**
     * Binds each MovieHistory row to a grid cell and opens the detail screen for the tapped row;
     * it holds the list passed in without copying it.
     */
    private class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private List<MovieHistory> items;

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each row is read with items.get(position) for the text fields and the thumbnail URL;
            // the image loads asynchronously into the cell's ImageView.
            currentHolder=(HistoryViewHolder) holder;
            currentHolder.actorsView.setText(items.get(position).getActors());
            currentHolder.locationView.setText(items.get(position).getLocation());
            // getRate() returns an object and is shown through toString(); the click handler
            // passes the same value to putFloat.
            currentHolder.rateView.setText(items.get(position).getRate().toString());
            currentHolder.titleView.setText(items.get(position).getTitle());
            ImageLoader.getInstance().displayImage(items.get(position).getImageUrl(),currentHolder.thumbnailView, displayOptions);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the cell itself.
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_recycle_child_item,parent,false);
            return new HistoryViewHolder(view);
        }

        private HistoryAdapter(List<MovieHistory> items) {
            this.items = items;
        }

        private class HistoryViewHolder extends RecyclerView.ViewHolder{
            TextView titleView;
            TextView actorsView;
            TextView locationView;
            TextView rateView;
            ImageView thumbnailView;

            public HistoryViewHolder(View itemView) {
                super(itemView);
                titleView=(TextView) itemView.findViewById(R.id.txtTitle);
                actorsView=(TextView) itemView.findViewById(R.id.txtActors);
                locationView=(TextView) itemView.findViewById(R.id.txtLocation);
                rateView=(TextView) itemView.findViewById(R.id.txtRate);
                thumbnailView=(ImageView) itemView.findViewById(R.id.imgThumbnail);
                // getAdapterPosition() is read at click time, so the extras come from the row the
                // holder shows now, even after the holder has been reused.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(Main_history.this, ActivityChildNext.class);
                        Bundle bundle=new Bundle();
                        // The detail screen receives the row's URL, title, actors, location, rate
                        // and image URL under these keys.
                        bundle.putString("url",items.get(getAdapterPosition()).getUrl());
                        bundle.putString("title",items.get(getAdapterPosition()).getTitle());
                        bundle.putString("actors",items.get(getAdapterPosition()).getActors());
                        bundle.putString("location",items.get(getAdapterPosition()).getLocation());
                        bundle.putFloat("rate",items.get(getAdapterPosition()).getRate());
                        bundle.putString("imgurl",items.get(getAdapterPosition()).getImageUrl());
                        intent.putExtras(bundle);

                        startActivity(intent);


                        Main_history.this.overridePendingTransition(R.anim.empty, R.anim.empty);
                    }
                });
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_activity_main_history);

        initAnalytics();
        initViews();

        recyclerView=(RecyclerView) findViewById(R.id.recycleHistory);

        TextView nameView = findViewById(R.id.name);
        ImageView comeback = findViewById(R.id.comeback);
        ImageView star = findViewById(R.id.star);
        toastView = (TextView)findViewById(R.id.txvToast);

        // The star icon of the shared header is hidden here; only the title and the comeback arrow
        // are used.
        star.setVisibility(View.GONE);

        nameView.setText("歷史紀錄");
        comeback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main_history.this.finish();
                Main_history.this.overridePendingTransition(R.anim.empty, R.anim.empty);
            }
        });


        displayOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.movie_sss)
                .showImageForEmptyUri(R.drawable.movie_sss)
                .build();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // allowMainThreadQueries lets getAll run synchronously on the UI thread; the database is
        // closed right after, and the list already read stays in memory for the adapter.
        movieDatabase= Room.databaseBuilder(getApplicationContext(),ExpenseDatabase.class,"expense").allowMainThreadQueries().build();
        List<MovieHistory> items =movieDatabase.movieHistoryDao().getAll();
        movieDatabase.close();
        // With at least one row the placeholder text is cleared; with none, the layout's own text
        // stays and the grid is empty.
        if(items.size()>0){
            toastView.setText("");
        }
        adapter=new HistoryAdapter(items);
        // Two-column grid; the spacing decoration is given the same column count so its spacing
        // matches the layout.
        layoutManager=new GridLayoutManager(this,2);
        recyclerView.addItemDecoration(new GridSpacingDecoration(2,25,true));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Main_history.this.finish();
                Main_history.this.overridePendingTransition(R.anim.empty, R.anim.empty);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {
        super.onResume();


        // Only when both favorite views exist; initViews sets them during onCreate, which runs
        // before the first onResume.
        if(favoriteImage!=null && favoriteText!=null){
            BrowserDbHelper helper=new BrowserDbHelper(Main_history.this, "DB", null, 1);

            if(helper.findIdByUrl("BROWSER_FAVORITE", "https://movies.example/")!=-1){
                favoriteText.setText(getString(R.string.ba_done_favorite));
                favoriteImage.setImageResource(R.drawable.browser_ic_favorite);

            }else{
                favoriteText.setText(getString(R.string.ba_do_favorite));
                favoriteImage.setImageResource(R.drawable.browser_ic_unfavorite);
            }
            if(helper!=null){
                helper.close();
            }
        }

        // Once a run has revealed the content, returning to the screen skips the progress
        // animation.
        if(coordinatorLayout.getVisibility()==View.VISIBLE){
            return;
        }

        // A stale run is cancelled first; its onCancelled clears its loop flag so it ends without
        // revealing the content.
        if(progressTask!=null){
            progressTask.cancel(true);
            progressTask=null;
        }
        progressTask=new ProgressTask();
        // executeOnExecutor with a new cached pool runs this task on its own thread rather than on
        // AsyncTask's shared serial executor.
        progressTask.executeOnExecutor(Executors.newCachedThreadPool());
    }



}
