/*
 * Adds bottom and right gaps between grid cells so that only inner edges get spacing: the last
 * column gets no right gap and the last row no bottom gap.
 */
package com.quanolio.weicai.common;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing = 1;
    private int spanCount = 2;

    public GridSpacingDecoration(int spanCount) {
        this.spanCount = spanCount;
    }

    public GridSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildLayoutPosition(view);
        // The column is the position modulo spanCount; with spanCount 3, positions 2, 5 and 8 are
        // in the last column and get only a bottom gap.
        if (itemPosition % spanCount != spanCount - 1) {
            outRect.bottom = spacing;
            outRect.right = spacing;
        } else {
            outRect.bottom = spacing;
        }

        // Finds the index of the last row. With spanCount 2 and 5 items, rows is 2 and the
        // remainder is 1, so the last row is 2 (position 4). With 4 items the remainder is 0, so
        // the last row is 1 (positions 2 and 3).
        int size = parent.getAdapter().getItemCount();
        int rows = size / spanCount;
        size = size % spanCount == 0 ? rows - 1 : rows;
        if (itemPosition / spanCount == size) {
            outRect.bottom = 0;
        }
    }
}
