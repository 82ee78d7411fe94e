/*
 * Plays a video whose stream address is resolved from a web page URL, drawing it into a
 * TextureView with the ijk media player and wrapping it in browser-style chrome: a URL bar, a
 * favorite toggle and navigation buttons. onCreate reads the page URL from the intent, binds views
 * and installs listeners. Once the texture surface exists, or on resume with a ready surface,
 * restartPlayer tears down any current player and runs LoadTask. LoadTask asks a PageLoader chosen
 * by UrlRouter for the media URL, title and icon off the main thread, records history, then
 * prepares the player asynchronously. Shared fields coordinate the seek bar, the 200 ms
 * ProgressTask, the seek-complete follow-up and a one-time retry: lastPosition, savedPosition,
 * seekPending, userSeeking and retrying. Controls fade out three seconds after being shown;
 * landscape collapses the app bar and bottom bar for fullscreen, and portrait restores them.
 */
package com.zenderex.browser.browser.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.FirebaseDatabase;
import com.zenderex.browser.R;
import com.zenderex.browser.browser.model.Bookmark;
import com.zenderex.browser.browser.webview.PageLoader;
import com.zenderex.browser.common.callback.DismissListener;
import com.zenderex.browser.common.util.BrowserDbHelper;
import com.zenderex.browser.common.util.BrowserViewUtils;
import com.zenderex.browser.common.util.UrlRouter;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The activity is its own state holder: every listener, the LoadTask and the timer task read and
 * write the fields below, and all of their UI work runs on the main thread.
 */
public class BrowserPlayerActivity extends AppCompatActivity {
    /**
     * Created in initAnalytics; stays null if analytics setup throws.
     */
    public Tracker tracker;
    public FirebaseDatabase firebaseDatabase;
    private FirebaseAnalytics firebaseAnalytics;
    private GoogleAnalytics googleAnalytics;
    /**
     * Opened lazily by whichever code needs it first; releasePlayer closes it and sets it to null,
     * so each user checks for null and reopens it.
     */
    private BrowserDbHelper database;
    private ImageView segmentButton;
    private ImageView rotateButton;
    private ImageView playPauseButton;
    private ImageView favoriteIcon;
    private TextView currentTimeText;
    private TextView durationText;
    private TextView urlText;
    private TextView infoText;
    private TextView secondsText;
    private TextView favoriteText;
    private TextureView videoView;
    private SeekBar seekBar;
    /**
     * Set on a tap and cleared in that tap's DismissListener, so repeat taps during the pulse
     * animation are ignored. The flag is shared by all buttons, so one pending button blocks the
     * others until its animation ends.
     */
    private Boolean clickLocked = false;
    private View decorView;
    private View rootLayout;
    private View backButton;
    private View forwardButton;
    private View homeButton;
    private View refreshButton;
    private View favoriteButton;
    private View controllerLayout;
    private View infoLayout;
    private View loadingLayout;
    private View reloadButton;
    private View coverLayout;
    private View appBarLayout;
    private View browserControllerLayout;
    private View elevationLayout;
    /**
     * Comes from the "targetUrl" intent extra and is null when that extra is absent; the code
     * checks it with TextUtils.isEmpty before using it.
     */
    private String targetUrl = "";
    /**
     * Holds the favicon URL reported by the page loader, stored as the bookmark icon.
     */
    private String sourceName = "";
    /**
     * Filled from the page loader after a load; empty until then, which blocks favoriting because
     * the bookmark needs a title.
     */
    private String pageTitle = "";
    private Surface surface;
    /**
     * True between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; onResume only restarts
     * playback while it is true.
     */
    private Boolean surfaceReady = false;
    private LoadTask loadTask;
    private IjkMediaPlayer mediaPlayer;
    private Timer progressTimer;
    private CountDownTimer timeoutTimer;
    /**
     * True while the user's finger is on the seek bar; it stops ProgressTask updates and the
     * auto-hide of the controls.
     */
    private Boolean userSeeking = false;
    /**
     * Set before a programmatic seek; it keeps ProgressTask idle and tells the seek-complete
     * listener to issue its follow-up seek.
     */
    private Boolean seekPending = false;
    /**
     * Last trusted playback position in milliseconds; it is the reference for ProgressTask's jump
     * check and the target of every seek.
     */
    private long lastPosition = 0;
    /**
     * Position captured when the player is released; onPrepared of the next player seeks back to
     * it once and then clears it.
     */
    private long savedPosition = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Background thread that sleeps before hiding the controls; interrupting it cancels a pending
     * hide.
     */
    private Thread hideThread;
    /**
     * Marks that the current load is a retry; a second failure while it is set shows the error
     * instead of retrying again.
     */
    private Boolean retrying = false;

    /**
     * Converts milliseconds to "[h : ]mm : ss". Example: 3,725,000 ms gives 3725 s and 62 min,
     * reduced to 1 h, 2 min and 5 s, so the result is "1 : 02 : 05". 45,000 ms gives "00 : 45".
     * Hours are not zero-padded and are shown only when non-zero.
     */
    public static String formatTime(long time) {
        String timeStr = "";
        long second = time / 1000;
        long minute = second / 60;
        // Reducing seconds matters only when there is at least one whole minute; otherwise the
        // seconds are already below 60.
        if (minute > 0) {
            second = second % 60;
        }
        long hour = minute / 60;
        if (hour > 0) {
            minute = minute % 60;
        }
        if (hour > 0) {
            timeStr = hour + " : ";
        }
        if (minute > 0) {
            timeStr = timeStr + (minute > 9 ? "" : "0") + minute + " : ";
        } else {
            timeStr = timeStr + "00 : ";
        }
        if (second > 0) {
            timeStr = timeStr + (second > 9 ? "" : "0") + second;
        } else {
            timeStr = timeStr + "00";
        }
        return timeStr;
    }

    /**
     * Must run first in onCreate: it sets targetUrl before setupListeners shows it and checks
     * favorites, and before initAnalytics uses it in the screen name.
     */
    private void initWindow() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // These sizes are captured once, in the starting portrait orientation, and enterFullscreen
        // uses them later.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        decorView = getWindow().getDecorView();
        // Starts locked to portrait. The rotate button and the back key change the requested
        // orientation, and onConfigurationChanged applies the matching layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Keeps the screen awake for the whole activity, independent of the player's own screen-on
        // setting.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        if (intent != null) {
            targetUrl = intent.getStringExtra("targetUrl");
        }
        initAnalytics();
    }

    /**
     * Letterboxes the video inside the TextureView. Video no wider than the view (by aspect ratio)
     * fills the height, wider video fills the width, and the result is centred. Example: a
     * 1920x1080 video in a 1080x1920 view scales to 1080x607, with about 656 px of padding above
     * and below.
     */
    private void updateVideoTransform(int viewWidth, int viewHeight) {
        // Assumes 16:9 until the player reports real dimensions, for example when the view resizes
        // before a stream is prepared.
        int videoWidth = 16;
        int videoHeight = 9;
        if (mediaPlayer != null && mediaPlayer.getVideoWidth() > 0 && mediaPlayer.getVideoHeight() > 0) {
            videoWidth = mediaPlayer.getVideoWidth();
            videoHeight = mediaPlayer.getVideoHeight();
        }
        int scaledWidth, scaledHeight;
        // Compares aspect ratios by cross-multiplying, which avoids float division. A 1080x1920
        // video in a 1920x1080 view gives 1920*1920 >= 1080*1080, so it fills the height: width
        // 1080*1080/1920 = 607, with 656 px of padding on each side.
        if (videoHeight * viewWidth >= videoWidth * viewHeight) {
            scaledWidth = videoWidth * viewHeight / videoHeight;
            scaledHeight = viewHeight;
        } else {
            scaledWidth = viewWidth;
            scaledHeight = videoHeight * viewWidth / videoWidth;
        }
        int paddingX = (viewWidth - scaledWidth) / 2;
        int paddingY = (viewHeight - scaledHeight) / 2;
        Matrix transformMatrix = new Matrix();
        videoView.getTransform(transformMatrix);
        // TextureView stretches its content to the view bounds, so the scale is the fraction of
        // the view the video should cover; setScale replaces whatever getTransform returned, and
        // the translate then centres the result.
        transformMatrix.setScale((float) scaledWidth / viewWidth, (float) scaledHeight / viewHeight);
        transformMatrix.postTranslate(paddingX, paddingY);
        videoView.setTransform(transformMatrix);
    }

    /**
     * Any exception from the analytics libraries is swallowed, so the activity keeps opening even
     * when analytics setup fails.
     */
    private void initAnalytics() {
        try {
            firebaseDatabase = FirebaseDatabase.getInstance();
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            googleAnalytics = GoogleAnalytics.getInstance(this);
            tracker = googleAnalytics.newTracker("UA-XXXXXXXXX-X");
            tracker.enableAdvertisingIdCollection(true);
            // Reports a screen name that includes the page URL.
            tracker.setScreenName("BrowserPlayerActivity" + "/" + targetUrl);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
        }
    }

    /**
     * Must run before setupListeners, which dereferences every field assigned here.
     */
    private void bindViews() {
        setContentView(R.layout.browser_activity_browser_player);
        urlText = findViewById(R.id.txtUrl);
        videoView = findViewById(R.id.textureView);
        controllerLayout = findViewById(R.id.layoutController);
        playPauseButton = findViewById(R.id.imgControl);
        currentTimeText = findViewById(R.id.txtCurrent);
        durationText = findViewById(R.id.txtEnd);
        rotateButton = findViewById(R.id.imgRotate);
        seekBar = findViewById(R.id.seekBar);
        appBarLayout = findViewById(R.id.appBarLayout);
        infoText = findViewById(R.id.txtInfo);
        rootLayout = findViewById(R.id.layoutFather);
        infoLayout = findViewById(R.id.layoutInfo);
        loadingLayout = findViewById(R.id.layoutLoading);
        reloadButton = findViewById(R.id.imgReload);
        secondsText = findViewById(R.id.txtSecond);
        coverLayout = findViewById(R.id.layoutCover);
        segmentButton = findViewById(R.id.imgSeg);
        backButton = findViewById(R.id.backControl);
        forwardButton = findViewById(R.id.forwardControl);
        homeButton = findViewById(R.id.homeControl);
        refreshButton = findViewById(R.id.refreshControl);
        favoriteButton = findViewById(R.id.favoriteControl);
        favoriteIcon = findViewById(R.id.imgFavorite);
        favoriteText = findViewById(R.id.txtFavorite);
        browserControllerLayout = findViewById(R.id.layoutBrowserController);
        elevationLayout = findViewById(R.id.layoutElevation);
    }

    /**
     * Most buttons follow the same pattern: check and set clickLocked, let BrowserViewUtils play a
     * pulse animation, and perform the action in the dismiss callback, which then releases the
     * lock.
     */
    private void setupListeners() {
        // Called first so the favorite label and icon match the database before any tap.
        refreshFavoriteState();
        urlText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            Intent intent = new Intent();
                            intent.setClass(BrowserPlayerActivity.this, BrowserSearchActivity.class);
                            intent.putExtra("defaultText", targetUrl);
                            // Request code 219 is matched in onActivityResult, which closes this
                            // player when the search screen returns RESULT_OK.
                            startActivityForResult(intent, 219);
                            overridePendingTransition(R.anim.empty, R.anim.empty);
                            clickLocked = false;
                        }
                    });
                }
            }
        });
        // Shows the raw URL until LoadTask replaces it with the page title.
        urlText.setText(targetUrl);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            // The database may have been closed by releasePlayer, for example
                            // after onPause, so it is reopened here if needed.
                            if (database == null) {
                                database = new BrowserDbHelper(BrowserPlayerActivity.this, "DB", null, 1);
                            }
                            if (!TextUtils.isEmpty(targetUrl)) {
                                // The code treats -1 as "not a favorite". An existing row is
                                // deleted and a missing one is inserted, which makes the button a
                                // toggle.
                                long id = database.findIdByUrl("BROWSER_FAVORITE", targetUrl);
                                if (id != -1) {
                                    database.deleteRow("BROWSER_FAVORITE", id);
                                    favoriteText.setText(getString(R.string.ba_do_favorite));
                                    favoriteIcon.setImageResource(R.drawable.browser_ic_unfavorite);
                                    Toast.makeText(getApplicationContext(), getString(R.string.ba_unfavorite), Toast.LENGTH_SHORT).show();
                                } else {
                                    Bookmark bookmark = new Bookmark();
                                    bookmark.icon = sourceName;
                                    bookmark.url = targetUrl;
                                    bookmark.title = pageTitle;
                                    // Adding a favorite needs the icon and title reported by a
                                    // finished load. Before that, or when the page has no favicon,
                                    // the tap only releases the lock.
                                    if (!TextUtils.isEmpty(bookmark.icon) && !TextUtils.isEmpty(bookmark.url) && !TextUtils.isEmpty(bookmark.title)) {
                                        database.insertBookmark("BROWSER_FAVORITE", bookmark);
                                        favoriteText.setText(getString(R.string.ba_done_favorite));
                                        favoriteIcon.setImageResource(R.drawable.browser_ic_favorite);
                                        Toast.makeText(getApplicationContext(), getString(R.string.ba_favorite), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            clickLocked = false;
                        }
                    });
                }
            }
        });
        videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Surface availability triggers the first load. retrying is reset so this load
                // gets its own retry.
                surfaceReady = true;
                if (BrowserPlayerActivity.this.surface != null) {
                    // Releases the old Surface wrapper before wrapping the new texture, so only
                    // one Surface is held at a time.
                    BrowserPlayerActivity.this.surface.release();
                }
                BrowserPlayerActivity.this.surface = new Surface(surface);
                retrying = false;
                restartPlayer();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // Re-letterboxes when the view changes size, for example after rotation.
                updateVideoTransform(width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the texture itself; clearing the
                // flag stops onResume from restarting until a new texture arrives.
                surfaceReady = false;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps toggle the controls, but they are only shown while playing and not seeking.
                // When paused they stay up, because hideControls also refuses to hide them unless
                // playing.
                if (controllerLayout.getVisibility() == View.VISIBLE) {
                    hideControls();
                } else if (mediaPlayer != null && mediaPlayer.isPlaying() && !userSeeking && !seekPending) {
                    showControls();
                }
            }
        });
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controllerLayout.getVisibility() == View.VISIBLE) {
                    hideControls();
                } else if (mediaPlayer != null && mediaPlayer.isPlaying() && !userSeeking && !seekPending) {
                    showControls();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    try {
                        // Progress is in milliseconds, because onPrepared sets the bar's max to
                        // the duration.
                        long position = progress;
                        // Dragging to the end seeks to five seconds before it. Example: with a
                        // 600,000 ms duration, progress 600,000 seeks to 595,000.
                        if (progress >= mediaPlayer.getDuration()) {
                            position = mediaPlayer.getDuration() - 5000;
                        }
                        String time = formatTime(position);
                        currentTimeText.setText(time);
                        if (mediaPlayer != null) {
                            // seekPending is set before seekTo so ProgressTask pauses and the
                            // seek-complete listener issues its follow-up seek. lastPosition
                            // becomes the new target, so the 10-second jump check measures from
                            // here.
                            seekPending = true;
                            mediaPlayer.seekTo(position);
                            infoLayout.setVisibility(View.VISIBLE);
                            lastPosition = position;
                        }
                        // Shown again so the three-second hide timer restarts while the user
                        // drags.
                        showControls();
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Holding this flag for the whole touch keeps ProgressTask from pulling the thumb
                // back during the drag.
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userSeeking = false;
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            if (mediaPlayer != null) {
                                // Playback is resumed only when the info overlay is hidden, so
                                // taps during loading, buffering, a pending seek or an error do
                                // not start the player.
                                if (mediaPlayer.isPlaying()) {
                                    pausePlayback();
                                } else if (infoLayout.getVisibility() != View.VISIBLE) {
                                    // onCompletion resets lastPosition to 0, so pressing play
                                    // after the end first moves the bar back to the start.
                                    if (lastPosition == 0) {
                                        seekBar.setProgress(0);
                                    }
                                    startPlayback();
                                }
                                showControls();
                            }
                            clickLocked = false;
                        }
                    });
                }
            }
        });
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            // Only the requested orientation changes here; the fullscreen layout
                            // switch happens in onConfigurationChanged.
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            } else {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                            clickLocked = false;
                        }
                    });
                }
            }
        });
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!clickLocked) {
                    clickLocked = true;
                    // While the loading spinner is visible, taps on the overlay are ignored and
                    // only unlock. After an error the spinner is hidden, so a tap restarts the
                    // whole load.
                    if (loadingLayout.getVisibility() != View.VISIBLE) {
                        BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                            @Override
                            public void onDismiss() {
                                retrying = false;
                                restartPlayer();
                                clickLocked = false;
                            }
                        });
                    } else {
                        clickLocked = false;
                    }
                }
            }
        });
        // Shared by the segment and refresh buttons; it only shows a toast.
        View.OnClickListener lazyListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            Toast.makeText(getApplicationContext(), getString(R.string.lazy_tip), Toast.LENGTH_SHORT).show();
                            clickLocked = false;
                        }
                    });
                }
            }
        };
        segmentButton.setOnClickListener(lazyListener);
        refreshButton.setOnClickListener(lazyListener);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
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
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            // Clears the current task and starts the home screen with the
                            // "BrowserIsServer" extra set.
                            Intent intent = new Intent(BrowserPlayerActivity.this, BrowserHomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("BrowserIsServer", true);
                            startActivity(intent);
                            overridePendingTransition(R.anim.empty, R.anim.empty);
                            clickLocked = false;
                        }
                    });
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            finish();
                            overridePendingTransition(R.anim.empty, R.anim.empty);
                            clickLocked = false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Sets the favorite label and icon from the BROWSER_FAVORITE table. With an empty URL it
     * leaves them as the layout defines them.
     */
    private void refreshFavoriteState() {
        if (database == null) {
            database = new BrowserDbHelper(this, "DB", null, 1);
        }
        if (!TextUtils.isEmpty(targetUrl)) {
            long id = database.findIdByUrl("BROWSER_FAVORITE", targetUrl);
            if (id != -1) {
                favoriteText.setText(getString(R.string.ba_done_favorite));
                favoriteIcon.setImageResource(R.drawable.browser_ic_favorite);
            } else {
                favoriteText.setText(getString(R.string.ba_do_favorite));
                favoriteIcon.setImageResource(R.drawable.browser_ic_unfavorite);
            }
        }
    }

    /**
     * The icon changes even when no player exists. onPause calls this after releasePlayer, when
     * mediaPlayer is null, so only the icon and controls change then.
     */
    private void pausePlayback() {
        playPauseButton.setImageResource(R.drawable.browser_ic_play);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        showControls();
    }

    /**
     * Starts only a player that is not already playing, and always reshows the controls so the
     * hide timer restarts.
     */
    private void startPlayback() {
        playPauseButton.setImageResource(R.drawable.browser_ic_pause);
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
        showControls();
    }

    /**
     * Fades the controls in over 300 ms. At the start it cancels any pending hide and makes them
     * visible; in landscape it reapplies the layout-stable flags so the system bars reappear. At
     * the end it starts a fresh hide thread, so the controls disappear three seconds after the
     * most recent show.
     */
    private void showControls() {
        controllerLayout.animate().alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (hideThread != null) {
                    // Interrupting the sleeping thread makes its sleep throw; the runnable catches
                    // that, so the cancelled hide never runs.
                    hideThread.interrupt();
                }
                controllerLayout.setVisibility(View.VISIBLE);
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    setLayoutStableUi();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (hideThread != null) {
                    hideThread.interrupt();
                }
                hideThread = new Thread(hideControlsRunnable);
                hideThread.start();
            }
        });
    }

    /**
     * Hides only while playing, while the user is not dragging and while the info overlay is
     * hidden, so paused, buffering or seeking states keep the controls up.
     */
    private void hideControls() {
        if (!userSeeking && mediaPlayer != null && mediaPlayer.isPlaying() && infoLayout != null && infoLayout.getVisibility() != View.VISIBLE) {
            infoText.setText("");
            controllerLayout.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // In landscape the system bars, shown while the controls were visible, go back
                    // to immersive once the fade ends.
                    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                        hideSystemUi();
                    }
                    // INVISIBLE rather than GONE keeps the controller's layout space, so the video
                    // does not shift.
                    controllerLayout.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * On KitKat and later this uses immersive mode; Jelly Bean gets fullscreen flags without
     * immersive, and older versions can only hide the navigation bar.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Lays content out behind the status and navigation bars while leaving the bars visible, so
     * toggling them later does not resize the video.
     */
    private void setLayoutStableUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Called when the configuration turns landscape. It collapses the browser chrome, colours the
     * system bars and reshows the controls over a full-screen video.
     */
    private void enterFullscreen() {
        Resources resources = getResources();
        // Looks up the framework's config_showNavigationBar boolean by name; an id of 0 means the
        // resource is absent, which skips the margin logic.
        int showNavigationBar = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (showNavigationBar > 0 && resources.getBoolean(showNavigationBar)
                && (screenHeight + screenWidth) % 10 != 0) {
            // The controller gets a margin equal to the framework's navigation_bar_width. The
            // current display height check decides whether that margin goes at the bottom or the
            // right; otherwise the margins are cleared.
            int id = resources.getIdentifier("navigation_bar_width", "dimen", "android");
            int width = 0;
            if (id > 0) {
                width = resources.getDimensionPixelSize(id);
            }
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (dm.heightPixels % 10 != 0) {
                ((ConstraintLayout.LayoutParams) controllerLayout.getLayoutParams()).setMargins(0, 0, 0, width);
            } else {
                ((ConstraintLayout.LayoutParams) controllerLayout.getLayoutParams()).setMargins(0, 0, width, 0);
            }
        } else {
            ((ConstraintLayout.LayoutParams) controllerLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Bar colours can only be set from Lollipop on. One manufacturer string gets solid
            // black, and other devices use the colorAlphaBlack resource.
            if (Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
                getWindow().setStatusBarColor(Color.BLACK);
                getWindow().setNavigationBarColor(Color.BLACK);
            } else {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorAlphaBlack));
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAlphaBlack));
            }
        }
        // Height 0 together with GONE collapses the app bar and the bottom browser bar, so the
        // TextureView can take the full screen.
        appBarLayout.getLayoutParams().height = 0;
        appBarLayout.requestLayout();
        appBarLayout.setVisibility(View.GONE);
        browserControllerLayout.getLayoutParams().height = 0;
        browserControllerLayout.requestLayout();
        browserControllerLayout.setVisibility(View.GONE);
        elevationLayout.setVisibility(View.GONE);
        rotateButton.setImageResource(R.drawable.browser_ic_fullscreen_exit);
        setLayoutStableUi();
        // Relayout and reshowing the controls come after the chrome changes above, so the video
        // resizes to the new bounds.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoView.requestLayout();
                showControls();
            }
        });
    }

    /**
     * Reverses enterFullscreen: it restores the chrome heights from dimension resources, shows the
     * bars and clears the controller margin.
     */
    private void exitFullscreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBrowserGray3));
            getWindow().setNavigationBarColor(Color.BLACK);
        }
        ((ConstraintLayout.LayoutParams) controllerLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
        appBarLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.bsa_appBarLayout_height);
        appBarLayout.requestLayout();
        appBarLayout.setVisibility(View.VISIBLE);
        browserControllerLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.ba_control_height);
        browserControllerLayout.requestLayout();
        browserControllerLayout.setVisibility(View.VISIBLE);
        elevationLayout.setVisibility(View.VISIBLE);
        rotateButton.setImageResource(R.drawable.browser_ic_fullscreen);
        // The second call below replaces these flags, leaving only the light status bar flag; the
        // try block swallows any exception from that call.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        try {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } catch (Exception e) {
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoView.requestLayout();
                showControls();
            }
        });
    }

    /**
     * The sole entry point for (re)loading. It releases the current player, saving its position,
     * cancels any running load and starts a new LoadTask.
     */
    private void restartPlayer() {
        releasePlayer();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadTask();
        // Each restart runs the task on a newly created cached thread pool instead of AsyncTask's
        // shared serial executor.
        loadTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Tears down everything tied to one playback attempt: player, countdown, pending hide,
     * database handle, load task and progress timer. Every exception is swallowed, so it can be
     * called repeatedly from any state.
     */
    private void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                // The position is read before stop and release, so the next onPrepared can resume
                // from it.
                savedPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            if (hideThread != null) {
                hideThread.interrupt();
            }
            if (database != null) {
                // Closing here means later database users must reopen it, which is why they check
                // for null.
                database.close();
                database = null;
            }
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 219:
                // This player closes when the search screen returns a result.
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                exitFullscreen();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                enterFullscreen();
                break;
            default:
                break;
        }
    }

    /**
     * initWindow, bindViews, setupListeners must run in this order: targetUrl and the views have
     * to exist before listeners use them. Playback waits for the surface callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        bindViews();
        setupListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * In landscape, back returns to portrait instead of closing. Other keys return false and are
     * not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    finish();
                    overridePendingTransition(R.anim.empty, R.anim.empty);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is fully released rather than paused, saving its position; onResume rebuilds
        // it and onPrepared seeks back.
        releasePlayer();
        pausePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch the surface is not ready yet, so the surface callback starts playback
        // and no second load begins here.
        if (surfaceReady) {
            retrying = false;
            restartPlayer();
        }
    }

    /**
     * Runs in three phases. onPreExecute on the main thread creates the loader, shows the overlay
     * and starts a countdown. doInBackground asks the loader to load the page. onPostExecute reads
     * the results, records history and builds and prepares the player.
     */
    private class LoadTask extends AsyncTask<Void, Void, Void> {
        private PageLoader parser;

        @Override
        protected Void doInBackground(Void... v) {
            // parser is created in onPreExecute, so it is null here only if UrlRouter returned
            // none, in which case the page is not loaded.
            if (parser != null && !TextUtils.isEmpty(targetUrl)) {
                parser.loadUrl(targetUrl);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            try {
                infoText.setText(retrying ? getString(R.string.bpa_reload) + getString(R.string.bpa_serverDone) : getString(R.string.bpa_serverDone));
                String url = null;
                if (parser != null) {
                    // The loader's getHtml result is used as the media URL handed to the player.
                    url = parser.getHtml();
                    pageTitle = parser.getTitle();
                    sourceName = parser.getFaviconUrl();
                    // The loader is destroyed as soon as its results are read; it is not needed
                    // again.
                    parser.destroy();
                    if (!TextUtils.isEmpty(pageTitle)) {
                        urlText.setText(pageTitle);
                    }
                    Bookmark bookmark = new Bookmark();
                    bookmark.icon = sourceName;
                    bookmark.url = targetUrl;
                    bookmark.title = pageTitle;
                    if (database == null) {
                        database = new BrowserDbHelper(BrowserPlayerActivity.this, "DB", null, 1);
                    }
                    if (!TextUtils.isEmpty(bookmark.icon) && !TextUtils.isEmpty(bookmark.url) && !TextUtils.isEmpty(bookmark.title)) {
                        // Removing any existing row before inserting keeps a single history entry
                        // per URL, with the newest data.
                        long id = database.findIdByUrl("BROWSER_HISTORY", targetUrl);
                        if (id != -1) {
                            database.deleteRow("BROWSER_HISTORY", id);
                        }
                        database.insertBookmark("BROWSER_HISTORY", bookmark);
                    }
                }
                if (!TextUtils.isEmpty(url)) {
                    infoText.setText(retrying ? getString(R.string.bpa_reload) + getString(R.string.bpa_play) : getString(R.string.bpa_play));
                    mediaPlayer = new IjkMediaPlayer();
                    // prepareAsync must follow setDataSource and setSurface below; the prepared,
                    // error and info listeners drive everything after that.
                    mediaPlayer.reset();
                    mediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(IMediaPlayer iMediaPlayer) {
                            // seekPending makes this a one-shot follow-up: the first completed
                            // seek issues a second seekTo to the same lastPosition, then clears
                            // the flag so the second completion hides the overlay.
                            if (seekPending && mediaPlayer != null) {
                                seekPending = false;
                                // The overlay stays visible until this second seek completes, and
                                // ProgressTask stays idle meanwhile.
                                mediaPlayer.seekTo(lastPosition);
                                infoLayout.setVisibility(View.VISIBLE);
                            } else {
                                infoLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                    mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer iMediaPlayer) {
                            // Playback starts as soon as the player is prepared; retrying is
                            // cleared so later errors get one retry again.
                            startPlayback();
                            retrying = false;
                            if (timeoutTimer != null) {
                                timeoutTimer.cancel();
                                timeoutTimer = null;
                            }
                            coverLayout.setVisibility(View.INVISIBLE);
                            secondsText.setText("");
                            String durationString = formatTime(mediaPlayer.getDuration());
                            durationText.setText(durationString);
                            String timeString;
                            // Resumes where the previous player stopped. Example: after onPause at
                            // 42,000 ms, the new player seeks to 42,000 with seekPending set and
                            // savedPosition reset to 0.
                            if (savedPosition > 0) {
                                lastPosition = savedPosition;
                                savedPosition = 0;
                                timeString = formatTime(lastPosition);
                                seekPending = true;
                                mediaPlayer.seekTo(lastPosition);
                                infoLayout.setVisibility(View.VISIBLE);
                            } else {
                                timeString = formatTime(mediaPlayer.getCurrentPosition());
                            }
                            currentTimeText.setText(timeString);
                            // Max is the duration in milliseconds, so seek bar progress and player
                            // positions use the same unit.
                            seekBar.setMax((int) mediaPlayer.getDuration());
                            if (progressTimer != null) {
                                progressTimer.cancel();
                                progressTimer = null;
                            }
                            // A daemon timer, so it does not keep the process alive; any earlier
                            // timer is cancelled above so only one ProgressTask runs.
                            progressTimer = new Timer(true);
                            progressTimer.schedule(new ProgressTask(), 0, 200);
                            infoText.setText("");
                            infoLayout.setVisibility(View.INVISIBLE);
                            controllerLayout.setVisibility(View.VISIBLE);
                            showControls();
                            updateVideoTransform(videoView.getWidth(), videoView.getHeight());
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer iMediaPlayer) {
                            seekBar.setProgress((int) mediaPlayer.getDuration());
                            playPauseButton.setImageResource(R.drawable.browser_ic_play);
                            lastPosition = 0;
                            showControls();
                        }
                    });
                    mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                            // Buffering start shows the overlay and pauses; buffering end hides it
                            // and resumes.
                            switch (what) {
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    infoText.setText(getString(R.string.bpa_progress));
                                    infoLayout.setVisibility(View.VISIBLE);
                                    pausePlayback();
                                    break;
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    infoText.setText("");
                                    infoLayout.setVisibility(View.INVISIBLE);
                                    startPlayback();
                                    break;
                                default:
                                    break;
                            }
                            return false;
                        }
                    });
                    mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                            // the first failure retries once before the error is shown
                            if (!retrying) {
                                retrying = true;
                                restartPlayer();
                                return false;
                            } else {
                                // A second failure releases the player and shows the error text
                                // and reload button; tapping the overlay then calls restartPlayer.
                                releasePlayer();
                                infoLayout.setVisibility(View.VISIBLE);
                                reloadButton.setVisibility(View.VISIBLE);
                                loadingLayout.setVisibility(View.INVISIBLE);
                                infoText.setText(getString(R.string.bpa_serverError));
                                secondsText.setText("");
                                return false;
                            }
                        }
                    });
                    mediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
                            infoText.setText(getString(R.string.bpa_progress));
                        }
                    });
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setScreenOnWhilePlaying(true);
                    mediaPlayer.setDataSource(url);
                    // The Surface comes from onSurfaceTextureAvailable, which is why loads are
                    // started only once the surface exists.
                    mediaPlayer.setSurface(surface);
                    // Preparation finishes asynchronously in onPrepared, or fails in onError.
                    mediaPlayer.prepareAsync();
                } else if (!retrying) {
                    retrying = true;
                    restartPlayer();
                } else {
                    infoLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.INVISIBLE);
                    reloadButton.setVisibility(View.VISIBLE);
                    infoText.setText(getString(R.string.bpa_serverError));
                    releasePlayer();
                    secondsText.setText("");
                }
            } catch (Exception e) {
                infoLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.INVISIBLE);
                reloadButton.setVisibility(View.VISIBLE);
                infoText.setText(getString(R.string.bpa_serverError));
                secondsText.setText("");
            }
        }

        /**
         * Runs on the main thread before the background load: it resets the overlay to the loading
         * state and hides the controller and video behind the cover.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            infoText.setText(retrying ? getString(R.string.bpa_reload) + getString(R.string.bpa_server) : getString(R.string.bpa_server));
            infoLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.INVISIBLE);
            controllerLayout.setVisibility(View.INVISIBLE);
            coverLayout.setVisibility(View.VISIBLE);
            if (parser != null) {
                parser.destroy();
            }
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            // A 35-second countdown that only updates the seconds label once a second and clears
            // it at the end; it does not stop the load. onPrepared and releasePlayer cancel it.
            timeoutTimer = new CountDownTimer(35000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String msg = String.format(getString(R.string.bpa_last), String.valueOf(millisUntilFinished / 1000));
                    secondsText.setText(msg);
                }

                @Override
                public void onFinish() {
                    secondsText.setText("");
                }
            };
            timeoutTimer.start();
            // The loader is created here on the main thread, before doInBackground calls loadUrl
            // on it.
            parser = UrlRouter.createLoader(BrowserPlayerActivity.this, targetUrl);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (parser != null) {
                parser.destroy();
            }
        }
    }

    /**
     * Runs on hideThread: it sleeps three seconds, then posts a hide to the main thread. The
     * conditions are checked again because playback or seeking may have changed during the sleep.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(3000);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!userSeeking && mediaPlayer != null && mediaPlayer.isPlaying() && infoLayout != null && infoLayout.getVisibility() != View.VISIBLE) {
                            hideControls();
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    };

    /**
     * Runs every 200 ms on the timer thread and posts the real work to the main thread, where
     * views and player fields are touched.
     */
    private class ProgressTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Updates happen only during steady playback: not while dragging, while the
                    // overlay is showing or while a programmatic seek is pending.
                    if (mediaPlayer != null && mediaPlayer.isPlaying() && !userSeeking && infoLayout.getVisibility() != View.VISIBLE && !seekPending) {
                        // a jump of more than 10 seconds is treated as stray; seek back to the last position
                        if (Math.abs(mediaPlayer.getCurrentPosition() - lastPosition) <= 10000) {
                            lastPosition = mediaPlayer.getCurrentPosition();
                            String time = formatTime(lastPosition);
                            currentTimeText.setText(time);
                            seekBar.setProgress((int) lastPosition);
                        } else {
                            mediaPlayer.seekTo(lastPosition);
                            infoLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }
}
