/*
 * Sizes the pager's height to its tallest page. Each child is measured with unbounded height, and
 * the largest result is then passed to ViewPager as an exact height.
 */
package com.quanolio.weicai.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CompatViewPager extends ViewPager {
    /**
     * This value only grows across measure passes and is never reset. The pager therefore keeps
     * the tallest height it has seen.
     */
    private int maxChildHeight = 0;

    public CompatViewPager(Context context) {
        super(context);
    }

    public CompatViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // UNSPECIFIED lets each child report its natural height instead of being capped by the
            // parent's limit.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            int h = child.getMeasuredHeight();
            if (h > maxChildHeight) {
                maxChildHeight = h;
            }
        }

        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
