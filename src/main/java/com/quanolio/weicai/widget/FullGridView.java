/*
 * Provides a GridView that ignores its parent's height limit and measures itself to fit every row,
 * so it does not scroll on its own.
 */
package com.quanolio.weicai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class FullGridView extends GridView {
    public FullGridView(Context context) {
        super(context);
    }

    public FullGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //测量规则:最大的值==2^29-1 (view尺寸32bit,包括2bit的尺寸模式)=536870911
        int measureSpec=MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width spec passes through unchanged. Only the height is replaced, and AT_MOST with
        // the largest encodable size makes the grid report the full height of its content.
        super.onMeasure(widthMeasureSpec, measureSpec);
    }
}
