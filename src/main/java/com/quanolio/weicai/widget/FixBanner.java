/*
 * Passes touch events to ConvenientBanner unchanged, but swallows IllegalArgumentException and
 * ArrayIndexOutOfBoundsException thrown during dispatch.
 */
package com.quanolio.weicai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bigkoo.convenientbanner.ConvenientBanner;

public class FixBanner extends ConvenientBanner {
    public FixBanner(Context context) {
        super(context);
    }

    public FixBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }
}
