/*
 * Three-tab form of the same selector: it shows one of three whole images and maps a finished tap
 * to a tab using two slanted dividers. selectTab places the dividers for the chosen tab and sets
 * its image, and onMeasure reruns it with the measured size. onTouchEvent compares the tap's x
 * with each divider at the tap's height, and notifies the listener only when the tab changes.
 */
package com.quanolio.weicai.guess.kuaisan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.quanolio.weicai.R;
import com.quanolio.weicai.util.DensityUtil;

/**
 * 开奖快三切换选项控件
 */
public class TabViewOpen extends AppCompatImageView {
    private OpenTabListener tabListener;
    private Paint paint;
    /**
     * Indexed by the selected tab, so valid tabs are 0 to 2.
     */
    private int[] tabImages = {R.mipmap.gpc_bet_dxds, R.mipmap.gpc_bet_dx,
            R.mipmap.gpc_bet_ds};
    private int selectedTab;
    private int viewWidth;
    private int viewHeight;
    private Point startLeftPoint;
    private Point startRightPoint;
    private Point endLeftPoint;
    private Point endRightPoint;

    public TabViewOpen(Context context) {
        super(context);
        initPaint();
    }

    public TabViewOpen(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2);
        paint.setShadowLayer(0, -10, 0, 0xffaaaaaa);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handle = true;
        switch (event.getAction()) {
            // Claiming the down event without super keeps the matching up event coming here.
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                int x = (int) event.getX();
                int y = (int) event.getY();
                int selectedTab = 0;
                // Example with viewWidth 750, viewHeight 100, offset 28 px and tab 1 selected: the
                // left divider runs from x 215 at the top to 187 at the bottom, so at y 50 it is
                // at 201 and a tap at x 210 picks tab 1.
                if (x < leftBoundary(y)) {
                    selectedTab = 0;
                } else if (x < midBoundary(y)) {
                    selectedTab = 1;
                } else {
                    selectedTab = 2;
                }
                // Repeat taps on the current tab send no callback.
                if (this.selectedTab == selectedTab) {
                    handle = super.onTouchEvent(event);
                } else {
                    selectTab(selectedTab);
                    if (tabListener != null) {
                        tabListener.onTabSelected(selectedTab);
                    }
                    handle = super.onTouchEvent(event);
                }
                break;
            default:
                handle = super.onTouchEvent(event);
                break;
        }
        return handle;
    }

    public interface OpenTabListener {
        void onTabSelected(int tab);
    }

    public void setTabListener(OpenTabListener listener) {
        this.tabListener = listener;
    }

    /**
     * The divider left of the chosen tab leans left at the bottom and the one right of it leans
     * right, each moving outward from the chosen tab. With tab 0 the tabs span 316, 220 and 214 of
     * each 750 width units; with tab 2 they span 215, 220 and 315.
     */
    private void selectTab(int tab) {
        this.selectedTab = tab;
        int offset = DensityUtil.dp2px(14);
        switch (tab) {
            case 0:
                startLeftPoint = new Point((int) (viewWidth * 316f / 750f), 0);
                startRightPoint = new Point((int) (viewWidth * 316f / 750f) + offset, viewHeight);
                endLeftPoint = new Point((int) (viewWidth * 536f / 750f), 0);
                endRightPoint = new Point((int) (viewWidth * 536f / 750f) + offset, viewHeight);
                break;
            case 1:
                startLeftPoint = new Point((int) (viewWidth * 215f / 750f), 0);
                startRightPoint = new Point((int) (viewWidth * 215f / 750f) - offset, viewHeight);
                endLeftPoint = new Point((int) (viewWidth * 538f / 750f), 0);
                endRightPoint = new Point((int) (viewWidth * 538f / 750f) + offset, viewHeight);
                break;
            case 2:
                startLeftPoint = new Point((int) (viewWidth * 215f / 750f), 0);
                startRightPoint = new Point((int) (viewWidth * 215f / 750f) - offset, viewHeight);
                endLeftPoint = new Point((int) (viewWidth * 435f / 750f), 0);
                endRightPoint = new Point((int) (viewWidth * 435f / 750f) - offset, viewHeight);
                break;
        }
        setImageResource(tabImages[tab]);
    }

    /**
     * Linear interpolation between the divider's top and bottom points; a tap left of the result
     * selects tab 0.
     */
    private int leftBoundary(int y) {
        float k = (startRightPoint.x - startLeftPoint.x + 0f) / (startRightPoint.y - startLeftPoint.y);
        return (int) (k * y + startLeftPoint.x);
    }

    /**
     * Uses the end points, which form the second divider; taps at or right of it select tab 2.
     */
    private int midBoundary(int y) {
        float k = (endRightPoint.x - endLeftPoint.x + 0f) / (endRightPoint.y - endLeftPoint.y);
        return (int) (k * y + endLeftPoint.x);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        selectTab(selectedTab);
    }
}
