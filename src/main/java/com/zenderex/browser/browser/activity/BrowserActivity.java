/*
 * Shows web pages in a WebView with a title bar and a row of back, forward, home, refresh and
 * favorite controls. onCreate reads the address to open, wires the WebView callbacks and the
 * controls, then loads the page. The page callbacks keep currentUrl and pageTitle up to date, and
 * onPageFinished uses both to write a history row and to redraw the favorite control from the
 * database. Every control shares clickLocked and acts only after its pulse ends. The database
 * helper is opened on first use and closed in onDestroy.
 */
package com.zenderex.browser.browser.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenderex.browser.R;
import com.zenderex.browser.browser.model.Bookmark;
import com.zenderex.browser.common.callback.DismissListener;
import com.zenderex.browser.common.util.BrowserDbHelper;
import com.zenderex.browser.common.util.BrowserViewUtils;
import com.zenderex.browser.common.util.UrlRouter;

public class BrowserActivity extends AppCompatActivity {
    /**
     * Other methods reach it through getDatabase, which creates it on first use; onDestroy closes
     * it and resets it to null.
     */
    private BrowserDbHelper database;
    private WebView webView;
    private TextView urlText;
    private ProgressBar progressBar;
    private ImageView segmentButton;
    private ImageView favoriteIcon;
    private TextView favoriteText;
    private View backButton;
    private View forwardButton;
    private View homeButton;
    private View refreshButton;
    private View favoriteButton;
    /**
     * Each dismiss callback clears it after its action, including when the favorite action ends up
     * changing nothing.
     */
    private Boolean clickLocked = false;
    /**
     * Address of the page being shown. It is null or empty until a page is given, and then history
     * writes, favorite toggles and the favorite redraw skip their work.
     */
    private String currentUrl = "";
    /**
     * Title of the current page. It is reset to empty on each page start and filled by
     * onReceivedTitle; history and favorite rows are written only while it is non-empty.
     */
    private String pageTitle = "";

    /**
     * Must run before setupWebView and setupListeners, which use the views found here.
     */
    private void bindViews() {
        setContentView(R.layout.browser_activity_browser);
        urlText = findViewById(R.id.txtUrl);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        segmentButton = findViewById(R.id.imgSeg);
        backButton = findViewById(R.id.backControl);
        forwardButton = findViewById(R.id.forwardControl);
        homeButton = findViewById(R.id.homeControl);
        refreshButton = findViewById(R.id.refreshControl);
        favoriteButton = findViewById(R.id.favoriteControl);
        favoriteIcon = findViewById(R.id.imgFavorite);
        favoriteText = findViewById(R.id.txtFavorite);
    }

    /**
     * Enables JavaScript and DOM storage, then installs callbacks that route links, track the
     * address and title, record history and drive the progress bar.
     */
    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The WebView loads the address itself only when no special route took it.
                return UrlRouter.openUrlInWebView(BrowserActivity.this, url, webView);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                currentUrl = url;
                // Clearing the title stops the previous page's title from being stored with the
                // new address when onPageFinished comes before a new title arrives.
                pageTitle = "";
                // The bar shows the address until onReceivedTitle replaces it with a non-empty
                // title.
                urlText.setText(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The address reported on finish is the one stored in history and used for the
                // favorite lookup.
                currentUrl = url;
                // The page becomes the newest history row; an older row with the same url is
                // deleted first.
                if (!TextUtils.isEmpty(currentUrl) && !TextUtils.isEmpty(pageTitle)) {
                    long id = getDatabase().findIdByUrl("BROWSER_HISTORY", currentUrl);
                    if (id != -1) {
                        getDatabase().deleteRow("BROWSER_HISTORY", id);
                    }
                    getDatabase().insertBookmark("BROWSER_HISTORY", currentBookmark());
                }
                // Runs on every finish, even without a title, so the favorite control matches the
                // new address.
                refreshFavoriteState();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // Any value under 100 keeps the bar visible and 100 hides it; for example, 40
                // shows it and a completed load hides it.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Stored even when empty, and an empty title then blocks history and favorite
                // writes; only a non-empty title replaces the text in the bar.
                pageTitle = title;
                if (!TextUtils.isEmpty(title)) {
                    urlText.setText(title);
                }
            }
        });
    }

    /**
     * Every handler plays BrowserViewUtils.pulseViewOnEnd on the tapped view, runs its action in
     * the DismissListener and clears clickLocked at the end.
     */
    private void setupListeners() {
        urlText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // clickLocked is shared by all controls, so only one pulse and action runs at a time.
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            // Opens the search screen on top of this one without finishing the
                            // browser, so coming back returns to the same page.
                            Intent intent = new Intent();
                            intent.setClass(BrowserActivity.this, BrowserSearchActivity.class);
                            // currentUrl may be null or empty, and then the search field starts
                            // blank.
                            intent.putExtra("defaultText", currentUrl);
                            startActivity(intent);
                            overridePendingTransition(R.anim.empty, R.anim.empty);
                            clickLocked = false;
                        }
                    });
                }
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
                            // With no address there is nothing to toggle, so only the lock is
                            // released.
                            if (!TextUtils.isEmpty(currentUrl)) {
                                long id = getDatabase().findIdByUrl("BROWSER_FAVORITE", currentUrl);
                                // When the address is already a favorite, the tap removes it and
                                // switches the label and icon to the unfavorited state.
                                if (id != -1) {
                                    getDatabase().deleteRow("BROWSER_FAVORITE", id);
                                    favoriteText.setText(getString(R.string.ba_do_favorite));
                                    favoriteIcon.setImageResource(R.drawable.browser_ic_unfavorite);
                                    Toast.makeText(getApplicationContext(), getString(R.string.ba_unfavorite), Toast.LENGTH_SHORT).show();
                                } else if (!TextUtils.isEmpty(pageTitle)) {
                                    // As in the player, a favorite is stored only once the title is known.
                                    getDatabase().insertBookmark("BROWSER_FAVORITE", currentBookmark());
                                    favoriteText.setText(getString(R.string.ba_done_favorite));
                                    favoriteIcon.setImageResource(R.drawable.browser_ic_favorite);
                                    Toast.makeText(getApplicationContext(), getString(R.string.ba_favorite), Toast.LENGTH_SHORT).show();
                                }
                            }
                            clickLocked = false;
                        }
                    });
                }
            }
        });
        segmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            // This control only shows a tip toast.
                            Toast.makeText(getApplicationContext(), getString(R.string.lazy_tip), Toast.LENGTH_SHORT).show();
                            clickLocked = false;
                        }
                    });
                }
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            webView.reload();
                            clickLocked = false;
                        }
                    });
                }
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            webView.goForward();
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
                            // NEW_TASK together with CLEAR_TASK removes every activity in the
                            // task, this browser included, so the home screen starts as the only
                            // one.
                            Intent intent = new Intent(BrowserActivity.this, BrowserHomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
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
                            // Takes the same path as the hardware back key.
                            goBack();
                            clickLocked = false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Steps back through the WebView's history. With none left, it closes the screen using the
     * empty transition.
     */
    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
            overridePendingTransition(R.anim.empty, R.anim.empty);
        }
    }

    /**
     * Creates the helper on the first call and reuses it until onDestroy closes it. Every query
     * and write in the class goes through here.
     */
    private BrowserDbHelper getDatabase() {
        if (database == null) {
            database = new BrowserDbHelper(this, "DB", null, 1);
        }
        return database;
    }

    /**
     * The icon address is built the way the player's loader builds its favicon address.
     */
    private Bookmark currentBookmark() {
        Bookmark bookmark = new Bookmark();
        bookmark.url = currentUrl;
        // Fields come from currentUrl and pageTitle at call time; id keeps its default of 0.
        bookmark.icon = "https://api.statvoo.com/favicon/?url=" + currentUrl;
        bookmark.title = pageTitle;
        return bookmark;
    }

    /**
     * Sets the favorite label and icon from whether BROWSER_FAVORITE holds currentUrl. With no
     * address, the control is left as it is.
     */
    private void refreshFavoriteState() {
        if (!TextUtils.isEmpty(currentUrl)) {
            if (getDatabase().findIdByUrl("BROWSER_FAVORITE", currentUrl) != -1) {
                favoriteText.setText(getString(R.string.ba_done_favorite));
                favoriteIcon.setImageResource(R.drawable.browser_ic_favorite);
            } else {
                favoriteText.setText(getString(R.string.ba_do_favorite));
                favoriteIcon.setImageResource(R.drawable.browser_ic_unfavorite);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra gives null when targetUrl is missing, and the later isEmpty checks
            // treat that like an empty address.
            currentUrl = intent.getStringExtra("targetUrl");
        }
        bindViews();
        setupWebView();
        setupListeners();
        // Shows the address until a title arrives.
        urlText.setText(currentUrl);
        // Draws the favorite state for the requested address before any page loads.
        refreshFavoriteState();
        if (!TextUtils.isEmpty(currentUrl)) {
            webView.loadUrl(currentUrl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView, then closes the helper and clears the field so that a later
        // getDatabase call would open a new one.
        webView.destroy();
        if (database != null) {
            database.close();
            database = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through goBack and is always consumed, so it pages back through
        // history before it leaves.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
