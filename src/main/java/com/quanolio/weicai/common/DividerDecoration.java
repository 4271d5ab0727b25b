/*
 * Gives every RecyclerView item the same bottom gap, taken from R.dimen.divider_size by default or
 * passed in as pixels.
 */
package com.quanolio.weicai.common;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quanolio.weicai.App;
import com.quanolio.weicai.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final int dividerSize;

    public DividerDecoration() {
        dividerSize = App.getContext().getResources().getDimensionPixelSize(R.dimen.divider_size);
    }

    public DividerDecoration(int dividerSize) {
        this.dividerSize = dividerSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the offset is set and nothing is drawn, so the gap shows the parent's background
        // and also follows the last item.
        outRect.bottom = dividerSize;
    }
}
