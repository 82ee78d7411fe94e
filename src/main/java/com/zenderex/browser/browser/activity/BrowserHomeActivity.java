/*
 * Builds the browser's start screen: a search bar, a weather readout, a few action buttons and one
 * scrolling grid of recommended sites, saved favorites and browsing history. Creation runs
 * initState (site list, analytics, sound), then initViews, then initListeners, which wires the
 * buttons and starts a background weather lookup. Each onResume either builds the ShortcutAdapter
 * and grid or, on later resumes, rebuilds its rows from the database so changes made in other
 * screens appear. The adapter flattens all sections into one list of typed rows, and the row types
 * decide both the view holder and how many grid columns a row spans. The activity flags clicking
 * and dragging are shared by many listeners, so that a second tap while a pulse animation runs, or
 * a tap at the end of a drag, does nothing.
 */
package com.zenderex.browser.browser.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.d;
import com.android.billingclient.api.e;
import com.android.billingclient.api.f;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.FirebaseDatabase;
import com.zenderex.browser.R;
import com.zenderex.browser.browser.model.Bookmark;
import com.zenderex.browser.common.callback.DismissListener;
import com.zenderex.browser.common.callback.DragStateListener;
import com.zenderex.browser.common.callback.OnItemMovedListener;
import com.zenderex.browser.common.util.BrowserDbHelper;
import com.zenderex.browser.common.util.BrowserViewUtils;
import com.zenderex.browser.common.util.CustomGridLayoutManager;
import com.zenderex.browser.common.util.GridSpacingItemDecoration;
import com.zenderex.browser.common.util.ItemDragCallback;
import com.zenderex.browser.common.util.PageFetcher;
import com.zenderex.browser.common.util.UrlRouter;
import com.zenderex.browser.flash.activity.FlashActivity;
import com.zenderex.browser.marquee.activity.Marquee_activity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class BrowserHomeActivity extends AppCompatActivity {
  /**
   * Static, so it outlives this activity and is filled only once per process; recommend rows index
   * into it by adapter position, so its order is the order shown.
   */
  public static ArrayList<Site> sites = new ArrayList<>();
  public FirebaseDatabase database;
  private FirebaseAnalytics firebaseAnalytics;
  private GoogleAnalytics googleAnalytics;
  public Tracker tracker;
  private View searchText;
  private View searchIcon;
  private TextView temperatureText;
  private TextView cityText;
  /**
   * Shared by the search, driver and donation buttons: while one pulse animation is running, taps
   * on any of the three are ignored. Each handler clears it in its onDismiss.
   */
  private Boolean clicking = false;
  /**
   * Set by a long press on a favorite and cleared after the drag-end pulse; favorite and history
   * tap handlers check it so a drag does not also open a page.
   */
  private Boolean dragging = false;
  private RecyclerView recyclerView;
  private ShortcutAdapter adapter;
  private WeatherTask weatherTask;
  private BrowserDbHelper dbHelper;
  private View driverView;
  private View donationView;
  private SoundPool soundPool;
  private int soundId;
  private ItemTouchHelper touchHelper;
  private ItemTouchHelper.Callback touchCallback;
  /**
   * Replaced by a new client on every donation tap; the purchase listener and the connection
   * callback both call methods on whichever client this field holds at that moment.
   */
  private com.android.billingclient.api.b billingClient;

  /** View type of one row in the shortcut list. */
  public class RowItem {
    /**
     * Row kinds used across the adapter: 0 recommend, 1 favorite title, 2 favorite item, 3 history
     * title, 4 history item, 5 spacer, 6 banner.
     */
    public int viewType = -1;

    RowItem(int viewType) {
      this.viewType = viewType;
    }
  }

  /**
   * Runs first in onCreate, before any view exists: locks portrait, tints the status bar from
   * Lollipop on, sets up the image loader that every row binding uses, fills the site list and
   * prepares analytics and the sound.
   */
  private void initState() {
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBrowserPrimary2));
    }
    ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    // The emptiness check stops a recreated activity from appending the same sites a second time
    // to the static list.
    if (sites.size() == 0) {
      String[] names = getResources().getStringArray(R.array.item_name);
      String[] pictures = getResources().getStringArray(R.array.item_picture);
      String[] urls = getResources().getStringArray(R.array.item_url);
      for (int i = 0, l = names.length; i < l; i++) {
        // The loop is bounded by the names array, so this guard skips indexes past the end of a
        // shorter array; with 5 names and 4 pictures, index 4 is dropped.
        if (names.length > i && pictures.length > i && urls.length > i) {
          // A site is added only when its name, picture and URL are all non-empty, so positions in
          // sites need not match positions in the resource arrays.
          if (!TextUtils.isEmpty(names[i]) && !TextUtils.isEmpty(pictures[i])
              && !TextUtils.isEmpty(urls[i])) {
            Site site = new Site();
            site.name = names[i];
            site.picture = pictures[i];
            site.url = urls[i];
            sites.add(site);
          }
        }
      }
    }
    initAnalytics();
    // One stream at most; load finishes asynchronously and its returned id is what the driver
    // button later plays.
    soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
    soundId = soundPool.load(this, R.raw.scream, 1);
  }

  /**
   * Creates the database and analytics handles and sends one screen-view hit each time the
   * activity is created; tracker must exist before any click handler sends events.
   */
  private void initAnalytics() {
    database = FirebaseDatabase.getInstance();
    firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    googleAnalytics = GoogleAnalytics.getInstance(this);
    tracker = googleAnalytics.newTracker("UA-XXXXXXXX-X");
    tracker.enableAdvertisingIdCollection(true);
    tracker.setScreenName("BrowserHomeActivity");
    tracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  private void initViews() {
    setContentView(R.layout.browser_activity_browser_home);
    searchText = findViewById(R.id.txtSearch);
    searchIcon = findViewById(R.id.imgSearch);
    temperatureText = (TextView) findViewById(R.id.txtTemperature);
    cityText = (TextView) findViewById(R.id.txtCity);
    recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    driverView = findViewById(R.id.imgDriver);
    donationView = findViewById(R.id.txtDonation);
  }

  /**
   * Needs the views from initViews, so it must run after it. Handles an optional notification
   * dialog from the launching intent, wires the three buttons and starts the weather task.
   */
  private void initListeners() {
    Intent intent = getIntent();
    if (intent != null) {
      // -2 means the extra was absent; only a non-negative index is written to the USER
      // preferences, and only when the user presses OK.
      final int notifyIndex = intent.getIntExtra("BrowserNotifyIndex", -2);
      String notifyDescription = intent.getStringExtra("BrowserNotifyDescription");
      if (!TextUtils.isEmpty(notifyDescription)) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BrowserHomeActivity.this);
        // Not cancelable, so the dialog closes only through the OK button, which is the only path
        // that records the index.
        builder.setTitle(getString(R.string.notify_title)).setMessage(notifyDescription).
            setCancelable(false).setPositiveButton(getString(R.string.notify_ok),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                SharedPreferences sp = getSharedPreferences("USER", MODE_PRIVATE);
                if (notifyIndex >= 0) {
                  sp.edit().putInt("BrowserNotifyIndex", notifyIndex).apply();
                }
              }
            }).show();
      }
    }
    searchText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!clicking) {
          clicking = true;
          // The search screen opens only after the pulse on the text and the icon ends; the no-op
          // transition animations stop a second animation from playing over the pulse.
          BrowserViewUtils.pulseTwoViewsOnEnd(v, searchIcon, new DismissListener() {
            @Override
            public void onDismiss() {
              Intent intent = new Intent();
              intent.setClass(BrowserHomeActivity.this, BrowserSearchActivity.class);
              startActivity(intent);
              overridePendingTransition(R.anim.empty, R.anim.empty);
              clicking = false;
            }
          });
        }
      }
    });
    driverView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!clicking) {
          clicking = true;
          BrowserViewUtils.pulseViewOnEnd(v, new DismissListener() {
            @Override
            public void onDismiss() {
              // Full volume on both channels, priority 0, no loop, normal rate.
              soundPool.play(soundId, 1, 1, 0, 0, 1);
              Toast.makeText(getApplicationContext(), getString(R.string.bha_shot),
                  Toast.LENGTH_SHORT).show();
              clicking = false;
            }
          });
        }
      }
    });
    donationView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!clicking) {
          clicking = true;
          BrowserViewUtils.pulseViewOnEnd(v, new DismissListener() {
            @Override
            public void onDismiss() {
              // A failed analytics send is swallowed so that the purchase flow below still runs.
              try {
                tracker.send(
                    new HitBuilders.EventBuilder().setCategory("donation").setAction("click")
                        .build());
              } catch (Exception ignored) {
              }
              // The listener passed here receives result codes: 0 with a non-null list shows the
              // success toast after handing each element back to the client, 1 returns silently,
              // and any other code shows the failure toast.
              billingClient = com.android.billingclient.api.b.a(BrowserHomeActivity.this).
                  a(new i() {
                @Override
                public void a(int responseCode, List<h> list) {
                  if (responseCode == 0 && list != null) {
                    for (h purchase : list) {
                      billingClient
                          .a(purchase.a(), new f() {
                            @Override
                            public void a(int responseCode, String purchaseToken) {

                            }
                          });
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.bha_donation_success),
                        Toast.LENGTH_LONG).show();
                  }
                  else if (responseCode == 1) {
                    return;
                  }
                  else {
                    Toast.makeText(getApplicationContext(), getString(R.string.bha_donation_fail),
                        Toast.LENGTH_LONG).show();
                  }
                }
              }).a();
              // The callback has two methods: the no-argument one shows the failure toast; the one
              // with a code builds parameters from "donation" and "inapp" and passes them with
              // this activity only when the code is 0, and otherwise shows the failure toast.
              billingClient.a(new d() {
                @Override
                public void a() {
                  Toast.makeText(getApplicationContext(), getString(R.string.bha_donation_fail),
                      Toast.LENGTH_LONG).show();
                }
                @Override
                public void a(int response) {
                  if (response == 0) {
                    e params = e.h().a("donation")
                        .b("inapp").a();
                    billingClient.a(BrowserHomeActivity.this, params);
                  }
                  else {
                    Toast.makeText(getApplicationContext(), getString(R.string.bha_donation_fail),
                        Toast.LENGTH_LONG).show();
                  }
                }
              });
              // Cleared right after the calls above are made, without waiting for their callbacks,
              // so the button can be tapped again while a result is still pending.
              clicking = false;
            }
          });
        }
      }
    });
    if (weatherTask == null) {
      weatherTask = new WeatherTask();
    }
    else {
      weatherTask.cancel(true);
    }
    // Each run gets a new cached thread pool rather than the shared AsyncTask executor.
    weatherTask.executeOnExecutor(Executors.newCachedThreadPool());
  }

  /**
   * Looks up a city and temperature off the UI thread and writes them to the two header text
   * views; a failure at any step leaves those views unchanged.
   */
  private class WeatherTask extends AsyncTask<Void, Void, Void> {
    private PageFetcher httpHelper;
    private String city;
    private String temperature;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Created on the UI thread in onPreExecute, before doInBackground uses it.
      if (httpHelper == null) {
        httpHelper = new PageFetcher(BrowserHomeActivity.this);
      }
    }

    @Override
    protected Void doInBackground(Void... voids) {
      try {
        // Two requests in order: the first gives latitude, longitude and city, and those
        // coordinates are put into the query string of the second.
        JSONObject results = new JSONObject(httpHelper.fetch("http://ip-api.com/json"));
        String latitude = PageFetcher.optString(results, "lat");
        String longitude = PageFetcher.optString(results, "lon");
        city = PageFetcher.optString(results, "city");
        JSONObject conditions = new JSONObject(httpHelper.fetch(
            "http://api.openweathermap.org/data/2.5/weather?lat=" + latitude
                + "&lon=" + longitude + "&appid=YOUR_OPENWEATHERMAP_APP_ID"));
        JSONObject main = PageFetcher.optJsonObject(conditions, "main");
        // Kelvin to Celsius
        double weather = Float.valueOf(PageFetcher.optString(main, "temp"))
            - 273.15;
        // The int cast truncates toward zero: 272.65 K is -0.5 C and shows as "0", and 270.0 K is
        // -3.15 C and shows as "-3".
        temperature = String.valueOf((int) weather);
      }
      catch (Exception ignored) {
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      // The empty checks keep whatever text the layout already holds when the lookup produced
      // nothing.
      if (!TextUtils.isEmpty(city)) {
        cityText.setText(city);
      }
      if (!TextUtils.isEmpty(temperature)) {
        temperatureText.setText(temperature);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The order matters: initListeners uses views found in initViews and the tracker created in
    // initState.
    super.onCreate(savedInstanceState);
    initState();
    initViews();
    initListeners();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Nulling the helper lets this check skip a second close.
    if (dbHelper != null) {
      dbHelper.close();
      dbHelper = null;
    }
    soundPool.release();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // First resume builds the adapter, layout manager, spacing and drag support; later resumes
    // return early from neither branch, but only reload rows.
    if (adapter == null) {
      adapter = new ShortcutAdapter();
      final CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(this, 5);
      // The grid has 5 columns. Recommend (0) and favorite item (2) rows take one cell each, so
      // they sit five to a row; titles, history items, spacers and banners take all 5 cells.
      layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          // recommend and favorite items share a row, everything else spans it
          if (adapter.getItemViewType(position) != 0
              && adapter.getItemViewType(position) != 2) {
            return layoutManager.getSpanCount();
          }
          return 1;
        }
      });
      // The decoration holds the same items list object as the adapter; loadItems clears and
      // refills that object rather than replacing it, so the decoration keeps seeing current rows.
      GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(adapter.items,
          getResources().getDimensionPixelSize(R.dimen.padding_8), layoutManager.getSpanCount(),
          layoutManager.getItemCount());
      recyclerView.setLayoutManager(null);
      recyclerView.setLayoutManager(layoutManager);
      recyclerView.addItemDecoration(decoration);
      recyclerView.setAdapter(adapter);
      // The drag callback receives the adapter, which as an OnItemMovedListener gets moves through
      // onItemMoved; the helper is kept in a field so long presses can start drags.
      touchCallback = new ItemDragCallback(adapter);
      touchHelper = new ItemTouchHelper(touchCallback);
      touchHelper.attachToRecyclerView(recyclerView);
      return;
    }
    // Rebuilds all rows from the database, so favorites or history added in another screen show on
    // return; a full refresh is used because row counts may change.
    adapter.loadItems();
    adapter.notifyDataSetChanged();
  }

  /**
   * Turns the site list and the two database tables into one flat list of typed rows and keeps
   * favoriteStart and historyStart so a row position can be mapped back to a list index.
   */
  private class ShortcutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
      implements OnItemMovedListener {

    /**
     * One entry per visible row; its viewType alone decides the holder created and the span in the
     * grid.
     */
    public ArrayList<RowItem> items = new ArrayList<>();
    private ArrayList<Bookmark> favorites = new ArrayList<>();
    private ArrayList<Bookmark> history = new ArrayList<>();
    /**
     * Adapter position of the first real favorite and history row; list index is position minus
     * this offset.
     */
    private int favoriteStart = 0;
    private int historyStart = 0;
    private LayoutInflater inflater;
    private DisplayImageOptions imageOptions = BrowserViewUtils.defaultImageOptions();

    ShortcutAdapter() {
      inflater = LayoutInflater.from(BrowserHomeActivity.this);
      loadItems();
    }

    /**
     * Builds the rows in order. Example: with 12 sites, 3 favorites and no history, rows 0 to 9
     * are recommend, 10 is the favorite title, favoriteStart is 11 and rows 11 to 13 are
     * favorites, 14 is the spacer, 15 the history title and 16 a single history placeholder, 17
     * rows in all.
     */
    private void loadItems() {
      items.clear();
      favorites.clear();
      history.clear();
      // At most 10 recommend rows, fewer if the site list is shorter.
      int size = 10;
      if (sites.size() <= size) {
        size = sites.size();
      }
      for (int i = 0; i < size; i++) {
        items.add(new RowItem(0));
      }

      // Opened lazily here and reused by the drag and clear handlers; onDestroy closes it.
      if (dbHelper == null) {
        dbHelper = new BrowserDbHelper(BrowserHomeActivity.this, "DB",
            null, 1);
      }
      items.add(new RowItem(1));//favorite title
      // The query result is reversed before use, and binding and clicks read it in this reversed
      // order.
      favorites = dbHelper.queryAllItems("BROWSER_FAVORITE");
      Collections.reverse(favorites);
      if (favorites != null && favorites.size() > 0) {
        favoriteStart = items.size();
        for (int i = 0; i < favorites.size(); i++) {
          items.add(new RowItem(2));
        }
      }
      else {
        items.add(new RowItem(2));
      }
      items.add(new RowItem(5));//space
      items.add(new RowItem(3));//history title
      history = dbHelper.queryAllItems("BROWSER_HISTORY");
      Collections.reverse(history);
      // Same layout as favorites: one row per history entry, or one placeholder row when there are
      // none.
      if (history != null && history.size() > 0) {
        historyStart = items.size();
        for (int i = 0; i < history.size(); i++) {
          items.add(new RowItem(4));
        }
      }
      else {
        items.add(new RowItem(4));
      }
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
      int fromType = items.get(fromPosition).viewType;
      int toType = items.get(toPosition).viewType;
      if (fromType == toType && fromType == 2) {
        if (favorites != null && favorites.size() > 0) {
          // The row entries are swapped first, then the two bookmarks at the matching offsets are
          // swapped in the database.
          Collections.swap(items, fromPosition, toPosition);
          if (dbHelper == null) {
            dbHelper = new BrowserDbHelper(BrowserHomeActivity.this, "DB",
                null, 1);
          }
          dbHelper.swapItems("BROWSER_FAVORITE",
              favorites.get(fromPosition - favoriteStart),
              favorites.get(toPosition - favoriteStart));
          // Re-reading and reversing again keeps favorites in the same order as the rows after the
          // swap.
          favorites = dbHelper.queryAllItems("BROWSER_FAVORITE");
          Collections.reverse(favorites);
          ShortcutAdapter.this.notifyItemMoved(fromPosition, toPosition);
        }
      }
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    @Override
    public int getItemViewType(int position) {
      return items.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // Recommend rows are always the first rows, so the adapter position is also the index into
      // sites.
      if (holder instanceof RecommendViewHolder) {
        ((RecommendViewHolder) holder).nameView.setText(sites.get(position).name);
        ImageLoader.getInstance().displayImage(sites.get(position).picture,
            ((RecommendViewHolder) holder).iconView, imageOptions);
      }
      else if (holder instanceof FavoriteItemViewHolder) {
        FavoriteItemViewHolder favoriteItemViewHolder = (FavoriteItemViewHolder) holder;
        // An empty favorites list means this is the single placeholder row, so it shows the "no
        // data" text and the app icon.
        if (favorites != null && favorites.size() > 0) {
          Bookmark favorite = favorites.get(position - favoriteStart);
          favoriteItemViewHolder.nameView.setText(favorite.title);
          ImageLoader.getInstance().displayImage(favorite.icon,
              favoriteItemViewHolder.iconView, imageOptions);
        }
        else {
          favoriteItemViewHolder.nameView.setText(
              BrowserHomeActivity.this.getString(R.string.bha_no_data));
          favoriteItemViewHolder.iconView.setImageResource(R.mipmap.browser_ic_launcher);
        }
      }
      else if (holder instanceof HistoryItemViewHolder) {
        HistoryItemViewHolder historyItemViewHolder = (HistoryItemViewHolder) holder;
        // Same mapping as favorites, using historyStart as the offset.
        if (history != null && history.size() > 0) {
          Bookmark historyItem = history.get(position - historyStart);
          historyItemViewHolder.nameView.setText(historyItem.title);
          ImageLoader.getInstance().displayImage(historyItem.icon,
              historyItemViewHolder.iconView, imageOptions);
        }
        else {
          historyItemViewHolder.nameView.setText(
              BrowserHomeActivity.this.getString(R.string.bha_no_data));
          historyItemViewHolder.iconView.setImageResource(R.mipmap.browser_ic_launcher);
        }
      }
      else if (holder instanceof BannerViewHolder) {
        // The banner image is loaded from a fixed URL on each bind.
        BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
        ImageLoader.getInstance().displayImage("https://i.imgur.com/F3joxig.png",
            bannerViewHolder.bannerView, imageOptions);
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Maps each row type to its layout and holder; the layout names match the row kinds listed
      // for RowItem.
      switch (viewType) {
        case 0: {//recommend item
          return new RecommendViewHolder(inflater.inflate(R.layout.browser_item_recommend,
              parent, false));
        }
        case 1: {//favorite title
          return new FavoriteTitleViewHolder(inflater.inflate(R.layout.browser_item_favorite_title,
              parent, false));
        }
        case 2: {//favorite item
          return new FavoriteItemViewHolder(inflater.inflate(R.layout.browser_item_favorite_item,
              parent, false));
        }
        case 3: {//history title
          return new HistoryTitleViewHolder(inflater.inflate(R.layout.browser_item_history_title,
              parent, false));
        }
        case 4: {//history item
          return new HistoryItemViewHolder(inflater.inflate(R.layout.browser_item_history_item,
              parent, false));
        }
        case 5: {//space
          return new SpaceViewHolder(inflater.inflate(R.layout.browser_item_space,
              parent, false));
        }
        case 6: {//graduation
          return new BannerViewHolder(inflater.inflate(R.layout.browser_item_graduation,
              parent, false));
        }
        // Any row type outside 0 to 6 gives no holder.
        default: {
          return null;
        }
      }
    }

    /**
     * A recommended-site cell: tapping opens the site in the browser screen, or a separate screen
     * for the two special URL values.
     */
    private class RecommendViewHolder extends RecyclerView.ViewHolder {
      private ImageView iconView;
      private TextView nameView;
      /**
       * Per holder, so a second tap on the same cell during its pulse is ignored while other cells
       * still respond.
       */
      private Boolean clicked = false;

      RecommendViewHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) itemView.findViewById(R.id.imgIcon);
        nameView = (TextView) itemView.findViewById(R.id.txtName);
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (!clicked) {
              clicked = true;
              BrowserViewUtils.pulseViewOnEnd(v, new DismissListener() {
                @Override
                public void onDismiss() {
                  // The position is read after the pulse, so a row that has left the list reports
                  // -1 and nothing opens; the size check also guards a shrinking site list.
                  int position = getAdapterPosition();
                  if (position > -1 && sites.size() > position) {
                    Intent intent = new Intent();
                    try {
                      tracker.send(
                          new HitBuilders.EventBuilder().setCategory("BrowserRecommend")
                              .setAction(sites.get(position).name + "~" + sites.get(position).url)
                              .build());
                    } catch (Exception ignored) {
                    }
                    // The values "flash" and "marquee" open their own activities; any other URL
                    // goes to BrowserActivity as the targetUrl extra.
                    if (sites.get(position).url.equals("flash")) {
                      intent.setClass(BrowserHomeActivity.this, FlashActivity.class);
                    }
                    else if (sites.get(position).url.equals("marquee")) {
                      intent.setClass(BrowserHomeActivity.this, Marquee_activity.class);
                    }
                    else {
                      intent.setClass(BrowserHomeActivity.this, BrowserActivity.class);
                      intent.putExtra("targetUrl", sites.get(position).url);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.empty, R.anim.empty);
                  }
                  clicked = false;
                }
              });
            }
          }
        });
      }
    }

    /**
     * Header of the favorites section whose clear link asks for confirmation and then empties the
     * favorites table.
     */
    private class FavoriteTitleViewHolder extends RecyclerView.ViewHolder {
      private TextView clearView;
      private Boolean clicked = false;

      FavoriteTitleViewHolder(View itemView) {
        super(itemView);
        clearView = (TextView) itemView.findViewById(R.id.txtClear);
        clearView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (!clicked) {
              clicked = true;
              BrowserViewUtils.pulseViewOnEnd(v, new DismissListener() {
                @Override
                public void onDismiss() {
                  AlertDialog.Builder builder = new AlertDialog.Builder(BrowserHomeActivity.this);
                  builder.setTitle(getString(R.string.bha_remind))
                      .setMessage(getString(R.string.bha_clear_message))
                      .setCancelable(true)
                      .setPositiveButton(getString(R.string.bha_ok),
                          new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                              if (dbHelper != null) {
                                dbHelper.clearTable("BROWSER_FAVORITE");
                              }
                              // After clearing, the rows are rebuilt and fully refreshed, which
                              // leaves one placeholder favorite row.
                              if (adapter != null) {
                                adapter.loadItems();
                                adapter.notifyDataSetChanged();
                              }
                              dialog.cancel();
                            }
                          })
                      .setNegativeButton(getString(R.string.bha_cancel),
                          new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                              dialog.cancel();
                            }
                          }).show();
                  clicked = false;
                }
              });
            }
          }
        });
      }
    }

    /**
     * A favorite cell: a tap opens its URL, a long press starts a drag that reorders favorites,
     * and it scales itself up and back as the drag starts and ends.
     */
    private class FavoriteItemViewHolder extends RecyclerView.ViewHolder
        implements DragStateListener {
      private ImageView iconView;
      private TextView nameView;
      private View itemView;
      private Boolean clicked = false;

      FavoriteItemViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        iconView = (ImageView) itemView.findViewById(R.id.imgIcon);
        nameView = (TextView) itemView.findViewById(R.id.txtName);
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (!clicked) {
              clicked = true;
              BrowserViewUtils.pulseViewOnEnd(v, new DismissListener() {
                @Override
                public void onDismiss() {
                  // Skipped while a drag is in progress, and for the placeholder row, where
                  // favorites is empty.
                  if (!dragging && favorites != null && favorites.size() > 0) {
                    // Example: adapter position 12 with favoriteStart 11 opens favorites index 1.
                    int position = getAdapterPosition() - favoriteStart;
                    if (position > -1 && favorites != null && favorites.size() > position) {
                      UrlRouter.openUrl(BrowserHomeActivity.this, favorites.get(position).url);
                    }
                  }
                  clicked = false;
                }
              });
            }
          }
        });
        // Drags start only when real favorites exist, and the dragging flag is set before the drag
        // so the tap handler sees it.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {
            try {
              if (favorites != null && favorites.size() > 0) {
                dragging = true;
                FavoriteItemViewHolder holder = (FavoriteItemViewHolder)
                    recyclerView.getChildViewHolder(v);
                touchHelper.startDrag(holder);
              }
            }
            catch (Exception ignored) {
            }
            return false;
          }
        });
      }

      @Override
      public void onDragStarted() {
        // Grows the cell to 1.3 times its size over 200 ms, with a slowing curve, as the drag
        // begins.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(itemView, "scaleX", 1.0f, 1.3f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(itemView, "scaleY", 1.0f, 1.3f);
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.start();
      }

      @Override
      public void onDragEnded() {
        // dragging is cleared only after this pulse ends, so a tap arriving as the drag finishes
        // still sees the flag set and opens nothing.
        BrowserViewUtils.pulseViewOnEnd(itemView, new DismissListener() {
          @Override
          public void onDismiss() {
            dragging = false;
          }
        });
      }
    }

    /**
     * Header of the history section; its clear link works like the favorites one but empties the
     * history table.
     */
    private class HistoryTitleViewHolder extends RecyclerView.ViewHolder {
      private TextView clearView;
      private Boolean clicked = false;

      HistoryTitleViewHolder(View itemView) {
        super(itemView);
        clearView = (TextView) itemView.findViewById(R.id.txtClear);
        clearView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (!clicked) {
              clicked = true;
              BrowserViewUtils.pulseViewOnEnd(v, new DismissListener() {
                @Override
                public void onDismiss() {
                  AlertDialog.Builder builder = new AlertDialog.Builder(BrowserHomeActivity.this);
                  builder.setTitle(getString(R.string.bha_remind))
                      .setMessage(getString(R.string.bha_clear_message))
                      .setCancelable(true)
                      .setPositiveButton(getString(R.string.bha_ok),
                          new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                              if (dbHelper != null) {
                                dbHelper.clearTable("BROWSER_HISTORY");
                              }
                              if (adapter != null) {
                                adapter.loadItems();
                                adapter.notifyDataSetChanged();
                              }
                              dialog.cancel();
                            }
                          })
                      .setNegativeButton(getString(R.string.bha_cancel),
                          new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                              dialog.cancel();
                            }
                          }).show();
                  clicked = false;
                }
              });
            }
          }
        });
      }
    }

    /**
     * A history cell: a tap opens its URL after the pulse, using historyStart to find the entry;
     * the placeholder row opens nothing.
     */
    private class HistoryItemViewHolder extends RecyclerView.ViewHolder {
      private ImageView iconView;
      private TextView nameView;
      private Boolean clicked = false;

      HistoryItemViewHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) itemView.findViewById(R.id.imgIcon);
        nameView = (TextView) itemView.findViewById(R.id.txtName);
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (!clicked) {
              clicked = true;
              BrowserViewUtils.pulseViewOnEnd(v, new DismissListener() {
                @Override
                public void onDismiss() {
                  if (!dragging && history != null && history.size() > 0) {
                    // Example: with historyStart 16, adapter position 18 opens history index 2.
                    int position = getAdapterPosition() - historyStart;
                    if (position > -1 && history != null && history.size() > position) {
                      UrlRouter.openUrl(BrowserHomeActivity.this, history.get(position).url);
                    }
                  }
                  clicked = false;
                }
              });
            }
          }
        });
      }
    }

    /**
     * An empty row that spans the grid width to separate the favorites and history sections.
     */
    private class SpaceViewHolder extends RecyclerView.ViewHolder {

      SpaceViewHolder(View itemView) {
        super(itemView);
      }
    }

    /**
     * A row with one banner image and five tap regions, each opening a fixed video URL.
     */
    private class BannerViewHolder extends RecyclerView.ViewHolder {
      private ImageView bannerView;
      private View layout1;
      private View layout2;
      private View layout3;
      private View layout4;
      private View layout5;
      /**
       * One flag for all five regions, so while one region's pulse runs, taps on the others are
       * ignored too.
       */
      private Boolean clicked = false;

      BannerViewHolder(final View itemView) {
        super(itemView);
        bannerView = (ImageView) itemView.findViewById(R.id.imgBanner);
        layout1 = itemView.findViewById(R.id.layout1);
        layout2 = itemView.findViewById(R.id.layout2);
        layout3 = itemView.findViewById(R.id.layout3);
        layout4 = itemView.findViewById(R.id.layout4);
        layout5 = itemView.findViewById(R.id.layout5);
        layout1.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (!clicked) {
              clicked = true;
              // The pulse runs on the whole banner row, not the tapped region, before the URL
              // opens.
              BrowserViewUtils.pulseViewOnEnd(itemView, new DismissListener() {
                @Override
                public void onDismiss() {
                  UrlRouter.openUrl(BrowserHomeActivity.this,
                      "https://www.youtube.com/watch?v=onVIf9Fqxvwbe");
                  clicked = false;
                }
              });
            }
          }
        });
        layout2.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (!clicked) {
              clicked = true;
              BrowserViewUtils.pulseViewOnEnd(itemView, new DismissListener() {
                @Override
                public void onDismiss() {
                  UrlRouter.openUrl(BrowserHomeActivity.this,
                      "https://www.youtube.com/watch?v=89Lh2HFsnF4");
                  clicked = false;
                }
              });
            }
          }
        });
        layout3.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (!clicked) {
              clicked = true;
              BrowserViewUtils.pulseViewOnEnd(itemView, new DismissListener() {
                @Override
                public void onDismiss() {
                  UrlRouter.openUrl(BrowserHomeActivity.this,
                      "https://www.youtube.com/watch?v=xWzlwGVQ6_Q");
                  clicked = false;
                }
              });
            }
          }
        });
        layout4.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (!clicked) {
              clicked = true;
              BrowserViewUtils.pulseViewOnEnd(itemView, new DismissListener() {
                @Override
                public void onDismiss() {
                  UrlRouter.openUrl(BrowserHomeActivity.this,
                      "https://www.youtube.com/watch?v=6crbZ3SKZJE");
                  clicked = false;
                }
              });
            }
          }
        });
        layout5.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (!clicked) {
              clicked = true;
              BrowserViewUtils.pulseViewOnEnd(itemView, new DismissListener() {
                @Override
                public void onDismiss() {
                  UrlRouter.openUrl(BrowserHomeActivity.this,
                      "https://www.youtube.com/watch?v=wCiShp4Goks");
                  clicked = false;
                }
              });
            }
          }
        });
      }
    }
  }

  /**
   * One recommended shortcut: display name, image URL for the image loader, and target URL or a
   * special value; the empty defaults keep fields non-null.
   */
  public static class Site {
    String name = "";
    String url = "";
    String picture = "";
  }
}
