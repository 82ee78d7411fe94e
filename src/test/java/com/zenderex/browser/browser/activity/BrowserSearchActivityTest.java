/*
 * Drives the search screen in a simulated Android runtime. Each test starts the activity with an
 * optional prefill extra and puts text in the search field. It then triggers the go button or the
 * keyboard's go action and inspects the started intent, the result code and whether the activity
 * is finishing. The start and go helpers share that sequence, so the tests differ only in the
 * input text and the expected target.
 */
package com.zenderex.browser.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zenderex.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserSearchActivityTest {

    /**
     * Builds the launch intent with the "defaultText" extra, which may be null. setup() runs the
     * activity through create, start and resume, so its views exist before the test touches them.
     */
    private BrowserSearchActivity start(String defaultText) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserSearchActivity.class);
        intent.putExtra("defaultText", defaultText);
        return Robolectric.buildActivity(BrowserSearchActivity.class, intent).setup().get();
    }

    private Intent go(String text) {
        BrowserSearchActivity activity = start(null);
        ((EditText) activity.findViewById(R.id.edtSearch)).setText(text);
        activity.findViewById(R.id.txtGo).performClick();
        // Runs main-thread tasks due within the next 300 ms, so handling queued by the click has
        // run before the asserts read the result and the started intent.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Returns the intent the activity launched so callers can check its target screen and
        // "targetUrl" extra.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void defaultTextPrefillsAndGoOpensTheAddressThenAnswersOk() {
        BrowserSearchActivity activity = start("example.com/a");
        assertEquals("example.com/a", ((EditText) activity.findViewById(R.id.edtSearch)).getText().toString());
        activity.findViewById(R.id.txtGo).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://example.com/a", next.getStringExtra("targetUrl"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void schemeIsKeptOtherTextIsSearchedAndPlayPagesGoThroughTheRouter() {
        assertEquals("https://x.org/b", go("https://x.org/b").getStringExtra("targetUrl"));
        // Text that is not an address is trimmed and sent as a search query with its spaces joined
        // by plus signs, so " cats and dogs " becomes q=cats+and+dogs.
        assertEquals("https://www.google.com/search?q=cats+and+dogs", go(" cats and dogs ").getStringExtra("targetUrl"));
        // An address matching the play-page pattern opens the player screen instead of the plain
        // browser, still with the http prefix added.
        Intent play = go("www.58b.tv/vod-play-1.html");
        assertEquals(BrowserPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://www.58b.tv/vod-play-1.html", play.getStringExtra("targetUrl"));
    }

    @Test
    public void anEmptyFieldOpensNothingByButtonOrKeyboard() {
        BrowserSearchActivity activity = start(null);
        EditText edit = activity.findViewById(R.id.edtSearch);
        edit.setText("   ");
        activity.findViewById(R.id.txtGo).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Whitespace-only input is ignored both on the button click and on the IME go action:
        // nothing starts and the screen does not finish.
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        edit.setText("example.com");
        // The keyboard action alone, without a click, opens a valid address.
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://example.com", shadowOf(activity).getNextStartedActivity().getStringExtra("targetUrl"));
        assertTrue(activity.isFinishing());
    }
}
