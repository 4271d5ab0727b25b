/*
 * Stand-in for DragLinearLayout (com.jmedeisis.draglinearlayout, not served). The app never marks
 * a child draggable, so it lays its children out as a plain LinearLayout.
 */
package com.jmedeisis.draglinearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DragLinearLayout extends LinearLayout {
    public DragLinearLayout(Context context) {
        super(context);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
