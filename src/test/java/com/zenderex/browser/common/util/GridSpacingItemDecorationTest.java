/*
 * Checks the offsets the home list's first decoration gives each row, with e as the 8dp padding in
 * pixels and h as half of it. The tall screen qualifier keeps positions up to 10 laid out, so
 * their view holders exist. A local page server stays open while the home activity loads.
 */
package com.zenderex.browser.common.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;

import com.zenderex.browser.PageServer;
import com.zenderex.browser.R;
import com.zenderex.browser.browser.activity.BrowserHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GridSpacingItemDecorationTest {

    private static void assertOffsets(RecyclerView.ItemDecoration decoration, RecyclerView list, int position,
            int left, int top, int right, int bottom) {
        Rect rect = new Rect();
        // Asks the decoration for the offsets of the view at an adapter position, passing no
        // layout state.
        decoration.getItemOffsets(rect, list.findViewHolderForAdapterPosition(position).itemView, list, null);
        assertEquals("position " + position, new Rect(left, top, right, bottom), rect);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void homeListSpacesIconRowsAsAGridAndOtherRowsAcross() throws Exception {
        try (PageServer server = new PageServer()) {
            BrowserHomeActivity home = Robolectric.buildActivity(BrowserHomeActivity.class).setup().get();
            RecyclerView list = home.findViewById(R.id.recyclerView);
            RecyclerView.ItemDecoration decoration = list.getItemDecorationAt(0);
            int e = home.getResources().getDimensionPixelSize(R.dimen.padding_8), h = e / 2;
            // Positions 0 and 4 are the ends of the first icon row, with full padding on the outer
            // side and the top and half inside. Position 5 starts the next row with half on top.
            // Position 10 is a row spanning the width, with full padding on both sides.
            assertOffsets(decoration, list, 0, e, e, h, h);
            assertOffsets(decoration, list, 4, h, e, e, h);
            assertOffsets(decoration, list, 5, e, h, h, h);
            assertOffsets(decoration, list, 10, e, h, e, h);
        }
    }
}
