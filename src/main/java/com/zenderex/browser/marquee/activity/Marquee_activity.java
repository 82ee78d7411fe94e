/*
 * Shows the text typed into a field as a scrolling marquee line when the show button is pressed,
 * and closes on the back control. Both controls share clickLocked and act only once their pulse
 * animation ends.
 */
package com.zenderex.browser.marquee.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenderex.browser.R;
import com.zenderex.browser.common.callback.DismissListener;
import com.zenderex.browser.common.util.BrowserViewUtils;

public class Marquee_activity extends AppCompatActivity {
    private EditText marqueeEdit;
    private TextView marqueeText;
    private View showButton;
    private View backButton;
    /**
     * Shared by both controls, so a tap is ignored while the other control's pulse is still
     * running.
     */
    private Boolean clickLocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.marquee_activity_marquee);
        marqueeEdit = findViewById(R.id.edtMarquee);
        marqueeText = findViewById(R.id.txtMarquee);
        showButton = findViewById(R.id.txtShow);
        backButton = findViewById(R.id.backControl);
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            // Input that is empty after trimming leaves the previous marquee text
                            // untouched; for example, "  hi  " shows "hi" and "   " changes
                            // nothing.
                            String text = marqueeEdit.getText().toString().trim();
                            if (!TextUtils.isEmpty(text)) {
                                marqueeText.setText(text);
                                // A single-line TextView scrolls as a marquee only while selected.
                                marqueeText.setSelected(true);
                            }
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
                            // Closes the screen with R.anim.empty for both the entering and the
                            // leaving transition.
                            finish();
                            overridePendingTransition(R.anim.empty, R.anim.empty);
                            clickLocked = false;
                        }
                    });
                }
            }
        });
    }
}
