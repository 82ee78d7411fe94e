/*
 * GridLayoutManager whose constructors only pass their arguments on, and whose child layout pass
 * discards any exception thrown by the superclass instead of letting it crash.
 */
package com.zenderex.browser.common.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CustomGridLayoutManager extends GridLayoutManager {
    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public CustomGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // If the superclass layout throws, for example when the adapter data and the layout state
        // disagree, children stay as the failed pass left them and no error reaches the caller.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {

        }
    }
}
