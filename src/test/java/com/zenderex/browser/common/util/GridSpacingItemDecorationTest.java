package com.zenderex.browser.common.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zenderex.browser.PageServer;
import com.zenderex.browser.R;
import com.zenderex.browser.browser.activity.BrowserHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GridSpacingItemDecorationTest {

    private static void assertOffsets(RecyclerView.ItemDecoration decoration, RecyclerView list, int position,
            int left, int top, int right, int bottom) {
        Rect rect = new Rect();
        decoration.getItemOffsets(rect, list.findViewHolderForAdapterPosition(position).itemView, list, null);
        assertEquals("position " + position, new Rect(left, top, right, bottom), rect);
    }

    private static RecyclerView grid(final int count) {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new GridLayoutManager(context, 3));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setMinimumHeight(10);
                return new RecyclerView.ViewHolder(view) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 1000);
        return list;
    }

    @Test
    public void edgesGetTheFullSpacingAndInnerSidesHalf() {
        RecyclerView list = grid(7);
        GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(10, 3, 7);
        assertOffsets(decoration, list, 0, 10, 10, 5, 5);
        assertOffsets(decoration, list, 1, 5, 10, 5, 5);
        assertOffsets(decoration, list, 2, 5, 10, 10, 5);
        assertOffsets(decoration, list, 3, 10, 5, 5, 5);
        assertOffsets(decoration, list, 4, 5, 5, 5, 5);
        assertOffsets(decoration, list, 5, 5, 5, 10, 5);
        assertOffsets(decoration, list, 6, 10, 5, 5, 10);
        assertOffsets(new GridSpacingItemDecoration(10, 3, 3), grid(3), 1, 5, 10, 5, 10);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void homeListSpacesIconRowsAsAGridAndOtherRowsAcross() throws Exception {
        try (PageServer server = new PageServer()) {
            BrowserHomeActivity home = Robolectric.buildActivity(BrowserHomeActivity.class).setup().get();
            RecyclerView list = home.findViewById(R.id.recyclerView);
            RecyclerView.ItemDecoration decoration = list.getItemDecorationAt(0);
            int e = home.getResources().getDimensionPixelSize(R.dimen.padding_8), h = e / 2;
            assertOffsets(decoration, list, 0, e, e, h, h);
            assertOffsets(decoration, list, 4, h, e, e, h);
            assertOffsets(decoration, list, 5, e, h, h, h);
            assertOffsets(decoration, list, 10, e, h, e, h);
        }
    }
}
