package com.zenderex.browser.common.callback;

/**
 * Callback for the start and end of a RecyclerView drag.
 */

public interface DragStateListener {

    void onDragStarted();

    void onDragEnded();

}
