/*
 * Checks that the show button copies the trimmed field text into the scrolling label and selects
 * it, and that whitespace-only input leaves the label as it was.
 */
package com.zenderex.browser.marquee.activity;

import android.widget.EditText;
import android.widget.TextView;

import com.zenderex.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Marquee_activityTest {

    @Test
    public void theUsersTextScrollsAndAnEmptyFieldChangesNothing() {
        Marquee_activity activity = Robolectric.setupActivity(Marquee_activity.class);
        EditText edit = activity.findViewById(R.id.edtMarquee);
        TextView marquee = activity.findViewById(R.id.txtMarquee);
        edit.setText(" 你好 marquee ");
        activity.findViewById(R.id.txtShow).performClick();
        // Idling 300 ms runs the work the click posted.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("你好 marquee", marquee.getText().toString());
        // A TextView runs its marquee only while selected, so the selection is part of what makes
        // the text scroll.
        assertTrue(marquee.isSelected());
        // Whitespace-only input trims to nothing, so the label keeps its previous text.
        edit.setText("   ");
        activity.findViewById(R.id.txtShow).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("你好 marquee", marquee.getText().toString());
    }
}
