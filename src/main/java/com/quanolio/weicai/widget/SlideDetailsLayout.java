package com.quanolio.weicai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Two stacked panels, each as tall as this layout: the first (the goods summary) and below it the
 * second (the detail page). Dragging up at the end of the first panel slides the second into view
 * (OPEN); dragging down at the top of the second slides back (CLOSE). The listener hears each
 * change.
 */
public class SlideDetailsLayout extends ViewGroup {

    public enum SlideState {
        OPEN, CLOSE
    }

    public interface OnSlideDetailsListener {
        void onStatusChanged(SlideState status);
    }

    private final int touchSlop;
    private final Scroller scroller;
    private SlideState state = SlideState.CLOSE;
    private OnSlideDetailsListener listener;
    private float downY;

    public SlideDetailsLayout(Context context) {
        this(context, null);
    }

    public SlideDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    public void setOnSlideDetailsListener(OnSlideDetailsListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(widthMeasureSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
        }
        scrollTo(0, state == SlideState.OPEN ? height : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop) {
                    return canSlide(dy);
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        int base = state == SlideState.OPEN ? getHeight() : 0;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (canSlide(dy)) {
                    scrollTo(0, (int) Math.max(0, Math.min(getHeight(), base - dy)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag of more than a sixth of the height changes the panel; a shorter one
                // springs back.
                if (canSlide(dy) && Math.abs(dy) > getHeight() / 6f) {
                    state = state == SlideState.OPEN ? SlideState.CLOSE : SlideState.OPEN;
                    if (listener != null) {
                        listener.onStatusChanged(state);
                    }
                }
                int target = state == SlideState.OPEN ? getHeight() : 0;
                scroller.startScroll(0, getScrollY(), 0, target - getScrollY());
                invalidate();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Up from the end of the first panel, or down from the top of the second. */
    private boolean canSlide(float dy) {
        if (getChildCount() < 2) {
            return false;
        }
        if (state == SlideState.CLOSE) {
            View front = getChildAt(0);
            return dy < 0 && !front.canScrollVertically(1);
        }
        View behind = getChildAt(1);
        return dy > 0 && !behind.canScrollVertically(-1);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
}
