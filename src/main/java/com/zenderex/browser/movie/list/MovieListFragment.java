/*
 * Shows one category's movie list as a two-column grid, fetching pages of HTML from the site in
 * the background and parsing each list item into a MovieItem. The arguments pick a position and
 * sort, which select both the cached list and the category id used in every request URL. A load
 * starts when the page becomes visible with an empty list, when the empty placeholder row is
 * bound, on pull-to-refresh, or when scrolling nears the end. Each load runs a MovieLoadTask whose
 * result reaches parseMovies on the main thread. The loadingMore and refreshing flags, shared by
 * the scroll listener, the task and the parser, keep one load-more request at a time and make a
 * refresh replace the list rather than extend it.
 */
package com.zenderex.browser.movie.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenderex.browser.R;
import com.zenderex.browser.movie.Activity.ActivityChildNext;
import com.zenderex.browser.common.util.PageFetcher;
import com.zenderex.browser.movie.item.GridSpacingDecoration;
import com.zenderex.browser.movie.util.MovieCache;
import com.zenderex.browser.movie.util.MovieDefaults;
import com.zenderex.browser.movie.util.MovieItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MovieListFragment extends Fragment {
    private int position;
    private int sort;
    private FragmentActivity activity;
    private String title;
    private GridLayoutManager layoutManager;
    private MovieAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set when a load-more request starts and cleared after parsing or on cancel; while it is true
     * the scroll listener sends no further page requests.
     */
    private boolean loadingMore = false;
    private MovieAdapter.MovieViewHolder currentHolder;
    /**
     * True between a pull-to-refresh and its parse, which tells parseMovies to clear the list
     * before appending.
     */
    private boolean refreshing = false;
    private DisplayImageOptions imageOptions;
    /**
     * Holds the movie lists and category ids keyed by position and sort; each fragment instance
     * builds its own.
     */
    private MovieCache movieCache=new MovieCache();
    private MovieLoadTask initialLoadTask;
    private MovieLoadTask refreshTask;
    private MovieLoadTask loadMoreTask;
    private boolean pending = false;
    private boolean loading = false;


    /**
     * Runs on the main thread from the task's result and turns every li in the page into one
     * MovieItem, taken from its first link, its first image and its p elements.
     */
    private void parseMovies(String html) {
        ArrayList<MovieItem> movieList = new ArrayList<>();
        Document document = Jsoup.parse(html);
        Elements listElements = document.select("li");
        for (int j = 0; j < listElements.size(); j++) {

            MovieItem movie = new MovieItem();
            // Jsoup's attr returns an empty string when no a or img is present, so url and
            // imageUrl are never null.
            movie.url = listElements.get(j).select("a").attr("href");
            movie.imageUrl = listElements.get(j).select("img").attr("src");
            Elements pElements = listElements.get(j).select("p");
            // A p element that the li lacks leaves its field empty, and a rate span that is not a
            // number leaves the rate at 0.
            for (int x = 0; x < pElements.size(); x++) {
                movie.title = pElements.eq(0).text();
                movie.actors = pElements.eq(1).text();
                movie.location = pElements.eq(2).text().replace("地區：", "");
                try {
                    movie.rate = Float.parseFloat(pElements.eq(3).select("span").text());
                } catch (NumberFormatException e) {
                }
            }

            movieList.add(movie);
        }

        // A refresh drops the old rows first and tells the adapter, so the page-one results that
        // follow replace the list instead of being appended to it; the spinner stops here.
        if (refreshing) {
            movieCache.getMovies(position,sort).clear();
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            refreshing = false;
        }


        movieCache.getMovies(position,sort).addAll(movieList);
        // The item count includes the footer row. start is the row that was the footer (or the
        // empty row) before the insert: it now holds the first new movie, and the rows after it
        // are new.
        int start = layoutManager.getItemCount() - 1 - movieList.size();
        Log.d("ChildFragment", "Resolve total: " + start);
        // With 20 movies and the footer already shown, adding 10 gives a count of 31 and start 20,
        // so rows 21 to 30 are reported as inserted.
        adapter.notifyItemRangeInserted(start + 1, movieList.size());
        Log.d("ChildFragment", "Resolve tttt: " + layoutManager.getItemCount());
        // Reopens scroll-triggered loading for the next page.
        loadingMore = false;
    }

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
        Bundle args = getArguments();
        title = args.getString("title");
        // Must match the "postion" key that SortPagerAdapter writes; a missing key reads as 0.
        position = args.getInt("postion");
        sort = args.getInt("sort");
        // A negative sort, such as the -1 that SortPagerAdapter passes when it was given none,
        // falls back to MovieDefaults.defaultSort.
        if (sort<0){
            sort = MovieDefaults.defaultSort;
        }
        // The four tables are built here, before the view is created and reads getMovies.
        movieCache.initFirstTable();
        movieCache.initSecondTable();
        movieCache.initThirdTable();
        movieCache.initFourthTable();
        // Posters are scaled to the view size, cached in memory and on disk, and decoded as
        // RGB_565 at two bytes per pixel; the same placeholder shows while loading and when the
        // URL is empty.
        imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.movie_sss)// 加载图片时的图片
                .showImageForEmptyUri(R.drawable.movie_sss)// 没有图片资源时的默认图片
                .build();
        // The image loader singleton is initialised with default settings from the host activity
        // before any poster is bound.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.movie_activity_fragment_child, container, false);
        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // The adapter is built over the list that getMovies returns for this position and sort,
        // the same call parseMovies later fills.
        adapter = new MovieAdapter(movieCache.getMovies(position,sort));
        // Two columns: movie rows take one span each, while the footer and the empty row take the
        // full width through the lookup below.
        layoutManager = new GridLayoutManager(activity, 2);
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, 25, true));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always reloads page 1 for this category. The flag is set after
                // execute, but parsing runs only after the fetch completes, later on the main
                // thread, so the flag is already set by then.
                String url = "http://www.58b.tv/index.php?s=/Mob-ajaxpage-id-"+ movieCache.getCategoryId(position, sort, "0")+"-p-1-o-rank_day";
                refreshTask = new MovieLoadTask();
                refreshTask.execute(new String[]{url});
                refreshing = true;
            }
        });
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == 0) {
                    return 1;
                }
                return layoutManager.getSpanCount();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // Fires while scrolling down when fewer than 7 rows remain after the last visible
                // one, and only if no load-more request is outstanding.
                if (!loadingMore && dy > 0 && (totalItemCount - lastVisibleItem) < 7) {
                    Log.d("ChildFragment", "onScrolled: " + totalItemCount);
                    // With 20 movies plus the footer the count is 21, giving page 21 / 10 + 1 = 3.
                    String page = String.valueOf((totalItemCount / 10) + 1);
                    String id = String.valueOf(movieCache.getCategoryId(position, sort, "0"));
                    loadingMore = true;
                    // category 48 counts pages of 4 items once the first 81 items are loaded
                    if (id.equals("48") && Integer.parseInt(page) > 8)
                        if (totalItemCount - 81 == 0) {
                            page = "9";
                        } else {
                            // For example, a count of 89 gives (89 - 81) / 4 + 9 = 11.
                            page = String.valueOf((totalItemCount - 81) / 4 + 9);

                        }
                    String url = "http://www.58b.tv/index.php?s=/Mob-ajaxpage-id-" + id + "-p-" + page + "-o-rank_day";
                    loadMoreTask = new MovieLoadTask();
                    loadMoreTask.execute(new String[]{url});
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("ChildFragment", "onDestroyView: " + position);
        Log.d("ChildFragment", "onDestroyView: " + loadMoreTask);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("yyyyyyyy", "yyyyyyyy: " + position);
        Log.d("yyyyyyyy", "yyyyyyyy: " + loadMoreTask);
        Log.d("yyyyyyyy", "yyyyyyyy: " + isVisibleToUser);
        // Becoming visible starts a page-1 load only when this list is still empty; the first
        // position with sort 0 is left to the empty row's bind in the adapter.
        if (isVisibleToUser){
            if (position==0 && sort==0){
                return;
            }
            initialLoadTask = new MovieLoadTask();
            Log.d("ChildFragment", "setUserVisibleHint: " + position);
            Log.d("ChildFragment", "setUserVisibleHint: " + sort);
            if (movieCache.getMovies(position,sort).size()<1) {
                String url = "http://www.58b.tv/index.php?s=/Mob-ajaxpage-id-" + movieCache.getCategoryId(position, sort, "0") + "-p-1-o-rank_day";
                Log.d("ChildFragment", "setUserVisibleHint2222: " + url);
                // Each load gets a fresh cached pool, so it runs without waiting behind other
                // AsyncTasks on the default serial executor.
                initialLoadTask.executeOnExecutor(Executors.newCachedThreadPool(), new String[]{url});
            }
        }else{
            // Leaving the page cancels any running fetch; a cancelled task never reaches
            // parseMovies, and its onCancelled clears the loading flags.
            if (initialLoadTask!=null)
                initialLoadTask.cancel(true);
            if (loadMoreTask!=null)
                loadMoreTask.cancel(true);
            if (refreshTask!=null)
                refreshTask.cancel(true);
        }

    }

    /**
     * Loads one page: the URL goes to doInBackground, fetchPage downloads it off the main thread,
     * and onPostExecute hands the HTML to deliver, which parses it into the list.
     */
    public class MovieLoadTask extends AsyncTask {

        protected String fetchPage(String... params) {
            PageFetcher fetcher = new PageFetcher(activity);
            // Cancellation is checked both before and after the blocking fetch, so a cancelled
            // task returns null instead of HTML.
            if (isCancelled()) {
                return null;
            }
            String html = fetcher.fetch(params[0]);
            if (isCancelled()) {
                return null;
            }
            return html;
        }

        protected void deliver(String html) {
            super.onPostExecute(html);
            // A null result, as from a cancelled fetch, skips parsing and leaves loading set.
            if (html == null) {
                return;
            }
            parseMovies(html);
            loading = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work starts.
            loading = true;
        }

        /**
         * A cancelled task never reaches deliver, so the page it was loading is no longer pending.
         */
        @Override
        protected void onCancelled() {
            loadingMore = false;
            if (refreshing) {
                refreshLayout.setRefreshing(false);
                refreshing = false;
            }
        }



        @Override
        protected Object doInBackground(Object[] params) {
            return fetchPage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object html) {
            deliver((String) html);
        }

    }

    /**
     * Shows the movie list plus one extra row: a footer after the last movie, or an empty
     * placeholder row when the list is empty.
     */
    private class MovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<MovieItem> movies;

        private MovieAdapter(ArrayList<MovieItem> movies) {
            this.movies = movies;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case -1:
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_activity_main_novalue, parent, false);
                    return new MovieViewHolder(v, -1);
                case 1:
                    View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_activity_main_foot, parent, false);

                    return new MovieViewHolder(v2, 1);
                case 0:
                    View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_recycle_child_item, parent, false);
                    return new MovieViewHolder(v1, 0);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 is a movie, 1 is the footer at index movies.size(), and -1 is every row
            // of an empty list; with 3 movies, rows 0 to 2 are movies and row 3 is the footer.
            if (movies.size() != 0) {
                if (position == movies.size()) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return -1;
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            currentHolder = (MovieViewHolder) holder;
            switch (this.getItemViewType(position)) {
                case 0:
                    currentHolder.titleView.setText(movies.get(position).title);
                    // An actors line that holds only the prefix means no actors were listed, so a
                    // "none" label is shown instead.
                    if (movies.get(position).actors.equals("主演：")) {
                        currentHolder.actorsView.setText("主演：無");
                    } else {
                        currentHolder.actorsView.setText(movies.get(position).actors);
                    }
                    currentHolder.locationView.setText(movies.get(position).location);
                    currentHolder.rateView.setText("評分 : " + movies.get(position).rate);
                    ImageLoader.getInstance().displayImage(movies.get(position).imageUrl, currentHolder.thumbnailView, imageOptions);
                    break;
                case 1:
                    break;
                case -1:
                    Log.d("ssssssssssss", "onBindViewHolder: ");
                    // Binding the empty row while the page is visible starts the first load if the
                    // list is still empty; this is how the first position with sort 0 gets its
                    // data.
                    if (getUserVisibleHint()) {

                        initialLoadTask = new MovieLoadTask();
                        // The outer class's position is named explicitly because the method
                        // parameter shadows it.
                        String categoryId = String.valueOf(movieCache.getCategoryId(MovieListFragment.this.position, sort, "0"));

                        if (movieCache.getMovies(MovieListFragment.this.position,sort).size()<1) {
                            String url = "http://www.58b.tv/index.php?s=/Mob-ajaxpage-id-" + categoryId + "-p-1-o-rank_day";
                            Log.d("ChildFragment", "setUserVisibleHint: " + url);
                            initialLoadTask.executeOnExecutor(Executors.newCachedThreadPool(), new String[]{url});
                        }
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            if (movies != null) {
                // One more than the list size, for the footer or the empty row; a null list yields
                // no rows.
                return movies.size() + 1;
            } else {
                return 0;
            }
        }

        /**
         * Movie rows get their text views, poster and click handler; the other rows only get the
         * progress bar.
         */
        private class MovieViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView actorsView;
            TextView locationView;
            TextView rateView;
            ImageView thumbnailView;
            ContentLoadingProgressBar progressBar;

            public MovieViewHolder(View v, int viewType) {
                super(v);
                if (viewType == 0) {

                    titleView = (TextView) v.findViewById(R.id.txtTitle);
                    actorsView = (TextView) v.findViewById(R.id.txtActors);
                    locationView = (TextView) v.findViewById(R.id.txtLocation);
                    rateView = (TextView) v.findViewById(R.id.txtRate);
                    thumbnailView = (ImageView) v.findViewById(R.id.imgThumbnail);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, ActivityChildNext.class);
                            // The adapter position indexes the cached list directly, which works
                            // because movie rows all come before the footer.
                            MovieItem movie=movieCache.getMovies(position,sort).get(MovieViewHolder.this.getAdapterPosition());
                            Bundle bundle = new Bundle();
                            // The stored url is prefixed with the site root, and the other listing
                            // fields travel in the same bundle.
                            bundle.putString("url", "http://www.58b.tv/" + movie.url);
                            bundle.putString("title", movie.title);
                            bundle.putString("actors", movie.actors);
                            bundle.putString("location", movie.location);
                            bundle.putFloat("rate", movie.rate);
                            bundle.putString("imgurl", movie.imageUrl);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.empty, R.anim.empty);
                        }
                    });

                } else {
                    progressBar = (ContentLoadingProgressBar) v.findViewById(R.id.pb_progress);
                    // The progress spinner is tinted white by multiplying its drawable's colours.
                    progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), android.R.color.white), PorterDuff.Mode.MULTIPLY);
                }
            }
        }


    }


}
