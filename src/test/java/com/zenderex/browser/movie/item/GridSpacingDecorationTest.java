/*
 * Lays out a 400 by 400 RecyclerView with 2 columns and 4 items of 10 px. It then asks
 * GridSpacingDecoration(2, 25, includeEdge) for the offsets of one child, for both edge settings.
 */
package com.zenderex.browser.movie.item;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GridSpacingDecorationTest {

    static Rect offsets(boolean includeEdge, int child) {
        RecyclerView grid = new RecyclerView(RuntimeEnvironment.getApplication());
        grid.setLayoutManager(new GridLayoutManager(grid.getContext(), 2));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View v = new View(parent.getContext());
                v.setMinimumHeight(10);
                return new RecyclerView.ViewHolder(v) { };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

            public int getItemCount() {
                return 4;
            }
        });
        // Measuring and laying out the grid creates the child views, which getChildAt needs.
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 400, 400);
        Rect rect = new Rect();
        new GridSpacingDecoration(2, 25, includeEdge).getItemOffsets(rect, grid.getChildAt(child), grid, new RecyclerView.State());
        return rect;
    }

    @Test
    public void edgesGetSpacingOnlyWithIncludeEdge() {
        // With the edge included, the 25 px spacing splits into the integer half 12 and the rest
        // 13. Column 0 gets left 25 and right 12, and column 1 gets left 13 and right 25. The
        // first row gets top 25, and each item gets bottom 25. Without the edge, the outer sides
        // are 0, and only the second row gets a top of 25.
        assertEquals(new Rect(25, 25, 12, 25), offsets(true, 0));
        assertEquals(new Rect(13, 25, 25, 25), offsets(true, 1));
        assertEquals(new Rect(25, 0, 12, 25), offsets(true, 2));
        assertEquals(new Rect(0, 0, 13, 0), offsets(false, 0));
        assertEquals(new Rect(12, 0, 0, 0), offsets(false, 1));
        assertEquals(new Rect(0, 25, 13, 0), offsets(false, 2));
    }
}
