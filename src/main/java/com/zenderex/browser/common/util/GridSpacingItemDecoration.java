/*
 * Gives RecyclerView grid cells edgeSpacing on sides facing the grid's outside and halfSpacing on
 * inner sides, so two neighbouring cells leave about edgeSpacing between them. A cell's column is
 * its adapter position modulo spanCount and its row the quotient, while the last row index and the
 * one-row flag are fixed in the constructor. When built with the RowItem list, only viewType 0 and
 * 2 count as grid cells; any other position gets a fixed padding.
 */
package com.zenderex.browser.common.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenderex.browser.browser.activity.BrowserHomeActivity;

import java.util.ArrayList;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
	private Boolean lastRowFull = false;
	private int edgeSpacing;
	private int halfSpacing;
	private int spanCount;
	private int itemCount;
	private int rowCount;
	private int lastColumn;
	private ArrayList<BrowserHomeActivity.RowItem> items;

	/**
	 * Constructor
	 * 
	 * @param edgeSpacing
	 *            desired pixels between cards and RecyclerView edge
	 * @param spanCount
	 *            number of columns in your grid
	 * @param itemCount
	 *            number of items in the grid
	 */
	public GridSpacingItemDecoration(int edgeSpacing, int spanCount,
			int itemCount) {
		this.edgeSpacing = edgeSpacing;
		// Integer division: an edgeSpacing of 15 gives 7, so an inner gap is 14 against an outer
		// 15.
		this.halfSpacing = edgeSpacing / 2;
		this.spanCount = spanCount;
		this.itemCount = itemCount;
		// rowCount is the index of the last row: 10 items in 4 columns give 2 (a partial row), and
		// 8 items give 1 (a full row).
		this.rowCount = (itemCount - 1) / spanCount;
		this.lastColumn = spanCount - 1;
		// True only when the grid is exactly one full row; first-row cells are then also the last
		// row and get edgeSpacing at the bottom.
		this.lastRowFull = itemCount == spanCount;
	}

	public GridSpacingItemDecoration(
			ArrayList<BrowserHomeActivity.RowItem> items,
			int edgeSpacing, int spanCount, int itemCount) {
		this.items = items;
		this.edgeSpacing = edgeSpacing;
		this.halfSpacing = edgeSpacing / 2;
		this.spanCount = spanCount;
		// Only viewType 0 and 2 items count, so rowCount and lastRowFull come from the icon count,
		// not the list size.
		int iconCount = 0;
		for (BrowserHomeActivity.RowItem item : items) {
			if (item.viewType == 0 || item.viewType == 2)
				iconCount++;
		}
		this.itemCount = iconCount;
		this.rowCount = (this.itemCount - 1) / spanCount;
		this.lastColumn = spanCount - 1;
		this.lastRowFull = this.itemCount == spanCount;
	}

	/**
	 * Example with spanCount 4, 10 cells, edgeSpacing 16: position 0 gives 16,16,8,8; position 7
	 * (last column, row 1) gives 8,8,16,8; position 9 (row 2, the last) gives 8,8,8,16.
	 */
	private void computeRect(Rect outRect, int position) {
		int nLeft = halfSpacing, nTop = halfSpacing, nRight = halfSpacing, nBottom = halfSpacing;
		// Column 0 is tested before the last column, so with spanCount 1 every cell takes this
		// branch and its right side gets halfSpacing.
		if (position % spanCount == 0) {
			if (position / spanCount == 0) {
				nLeft = edgeSpacing;
				nTop = edgeSpacing;
				nRight = halfSpacing;
				if (!this.lastRowFull)
					nBottom = halfSpacing;
				else
					nBottom = edgeSpacing;
			} else if (position / spanCount != rowCount) {
				nLeft = edgeSpacing;
				nTop = halfSpacing;
				nRight = halfSpacing;
				nBottom = halfSpacing;
			} else {
				nLeft = edgeSpacing;
				nTop = halfSpacing;
				nRight = halfSpacing;
				nBottom = edgeSpacing;
			}
		} else if (position % spanCount == this.lastColumn) {
			if (position / spanCount == 0) {
				nLeft = halfSpacing;
				nTop = edgeSpacing;
				nRight = edgeSpacing;
				if (!this.lastRowFull)
					nBottom = halfSpacing;
				else
					nBottom = edgeSpacing;
			} else if (position / spanCount != rowCount) {
				nLeft = halfSpacing;
				nTop = halfSpacing;
				nRight = edgeSpacing;
				nBottom = halfSpacing;
			} else {
				nLeft = halfSpacing;
				nTop = halfSpacing;
				nRight = edgeSpacing;
				nBottom = edgeSpacing;
			}
		} else if (position / spanCount == 0) {
			nLeft = halfSpacing;
			nTop = edgeSpacing;
			nRight = halfSpacing;
			if (!this.lastRowFull)
				nBottom = halfSpacing;
			else
				nBottom = edgeSpacing;
		} else if (position / spanCount != rowCount) {
			nLeft = halfSpacing;
			nTop = halfSpacing;
			nRight = halfSpacing;
			nBottom = halfSpacing;
		} else {
			nLeft = halfSpacing;
			nTop = halfSpacing;
			nRight = halfSpacing;
			nBottom = edgeSpacing;
		}

		outRect.set(nLeft, nTop, nRight, nBottom);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
			RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		if (items != null) {
			// getChildAdapterPosition returns -1 for a view with no adapter position, which fails
			// this check.
			Boolean validPos = items.size() > position && position >= 0;
			Boolean validType = validPos && (items.get(position).viewType == 0 || items
					.get(position).viewType == 2);
			if (!validPos || !validType) {
				// Non-grid rows and invalid positions span the width: edgeSpacing left and right,
				// halfSpacing top and bottom.
				outRect.set(edgeSpacing, halfSpacing, edgeSpacing, halfSpacing);
				return;
			}
		}

		// Without an item list every position is treated as a grid cell.
		computeRect(outRect, position);
	}
}
