/*
 * ItemTouchHelper callback that supports drag-to-move only: each step of a drag is sent to an
 * OnItemMovedListener as two adapter positions. View holders that implement DragStateListener are
 * told when their drag begins and when it ends. Long-press dragging is off, so the owning code has
 * to start drags itself through ItemTouchHelper.startDrag.
 */
package com.zenderex.browser.common.util;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.zenderex.browser.common.callback.DragStateListener;
import com.zenderex.browser.common.callback.OnItemMovedListener;

/**
 * Drag-to-move callback for RecyclerView items.
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {

    /**
     * Receives every move, one call for each position the dragged item passes.
     */
    private final OnItemMovedListener moveListener;

    public ItemDragCallback(OnItemMovedListener listener) {
        super();
        moveListener = listener;
    }

    /**
     * Allows dragging in all four directions, no swiping.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        int swipeFlags = 0;
        int moveFlags = (ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        return makeMovementFlags(moveFlags, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Returning false means a long press never starts a drag; only an explicit startDrag call
        // does.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move happened, so the listener is expected to
        // reorder its data and notify the adapter; dragging from position 2 past 3 to 4 makes two
        // calls, (2,3) and then (3,4).
        moveListener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    // Notifies the ViewHolder that a drag has started
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // With swiping disabled, any non-idle state here is a drag, and the holder is informed
        // before the superclass handles the selection.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof DragStateListener) {
            ((DragStateListener) viewHolder).onDragStarted();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    // Notifies the ViewHolder that the drag has ended
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The superclass restores the view's default state first, and the holder's own drag-end
        // handling runs after it.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DragStateListener) {
            ((DragStateListener) viewHolder).onDragEnded();
        }
    }
}
