/*
 * Takes typed text, turns it into an address or a web search and hands it to UrlRouter. The Go
 * button, after its pulse and guarded by clickLocked, and the keyboard's Go action both call
 * openText. openText finishes the screen once something is opened, while the back key finishes it
 * without a result.
 */
package com.zenderex.browser.browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zenderex.browser.R;
import com.zenderex.browser.common.callback.DismissListener;
import com.zenderex.browser.common.util.BrowserViewUtils;
import com.zenderex.browser.common.util.UrlRouter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BrowserSearchActivity extends AppCompatActivity {
    private EditText searchEdit;
    private View goButton;
    /**
     * Guards only the Go button; the keyboard action calls openText directly.
     */
    private Boolean clickLocked = false;

    /**
     * Text with no space and a dot or a scheme is an address (http:// is added when it has no
     * scheme); anything else is a web search. An empty field opens nothing.
     */
    private void openText() {
        String text = searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String url;
        if (!text.contains(" ") && (text.contains(".") || text.contains("://"))) {
            url = text.contains("://") ? text : "http://" + text;
        } else {
            try {
                url = "https://www.google.com/search?q=" + URLEncoder.encode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return;
            }
        }
        UrlRouter.openUrl(this, url);
        // RESULT_OK lets the player that started this screen for request 219 close.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.empty, R.anim.empty);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_activity_browser_search);
        searchEdit = findViewById(R.id.edtSearch);
        goButton = findViewById(R.id.txtGo);
        Intent intent = getIntent();
        if (intent != null) {
            String defaultText = intent.getStringExtra("defaultText");
            if (!TextUtils.isEmpty(defaultText)) {
                searchEdit.setText(defaultText);
                // Selecting the prefilled address lets the first keystroke replace it.
                searchEdit.selectAll();
            }
        }
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    openText();
                    return true;
                }
                // Other editor actions return false so their default handling runs.
                return false;
            }
        });
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            openText();
                            clickLocked = false;
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Leaves without calling setResult, so a caller waiting for a result gets
            // RESULT_CANCELED.
            finish();
            overridePendingTransition(R.anim.empty, R.anim.empty);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
