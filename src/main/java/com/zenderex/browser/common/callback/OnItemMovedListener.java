/*
 * Reports an item move as its start and target adapter positions.
 */
package com.zenderex.browser.common.callback;

public interface OnItemMovedListener {

    void onItemMoved(int startPosition, int toPosition);

}
