/*
 * A scroll view that claims a touch gesture for itself once the finger has moved vertically past
 * the system touch slop, taking the drag away from child views.
 */
package com.quanolio.weicai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class ScrollView2 extends ScrollView {
  private int lastX;
  private int lastY;
  private int touchSlop;

  public ScrollView2(Context context) {
    super(context);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public ScrollView2(Context context, AttributeSet attrs) {
    super(context, attrs);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public ScrollView2(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent e) {
    switch (e.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Recorded on each ACTION_DOWN, so distance is measured from where the current gesture
        // began.
        lastX = (int) e.getRawX();
        lastY = (int) e.getRawY();
        break;
      case MotionEvent.ACTION_MOVE:
        // Only vertical distance counts, so a sideways drag of any length falls through.
        int abs = Math.abs((int) e.getRawY() - lastY);
        if (abs > touchSlop) {
          // 滑动距离大于系统判断产生滑动距离
          return true;
        }
        break;
    }
    // Below the slop, and for other actions, the stock ScrollView decision applies.
    return super.onInterceptTouchEvent(e);
  }
}
