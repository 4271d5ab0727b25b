/*
 * Shows one of four whole images as a four-tab selector and picks the tab from where a tap ends.
 * Tabs are split by three slanted dividers, each kept as a top point at y 0 and a bottom point at
 * viewHeight. selectTab rebuilds the dividers for the chosen tab and swaps the image, and
 * onMeasure calls it so they follow the measured size. Touches are classified only against
 * dividers built by a measure pass.
 */
package com.quanolio.weicai.guess.kuaisan;

import android.content.Context;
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
 * 投注快三切换选项控件
 */
public class TabViewBet extends AppCompatImageView {
    private BetTabListener tabListener;
    private Paint paint;
    /**
     * Indexed by the selected tab, so valid tabs are 0 to 3.
     */
    private int[] tabImages = {R.mipmap.gpc_bet_da, R.mipmap.gpc_bet_xiao,
            R.mipmap.gpc_bet_dan, R.mipmap.gpc_bet_shuang};
    private int selectedTab;
    private int viewWidth;
    private int viewHeight;
    private Point startLeftPoint;
    private Point startRightPoint;
    private Point midLeftPoint;
    private Point midRightPoint;
    private Point endLeftPoint;
    private Point endRightPoint;

    public TabViewBet(Context context) {
        super(context);
        initPaint();
    }

    public TabViewBet(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handle = true;
        switch (event.getAction()) {
            // Returning true for the down event without calling super keeps the following up event
            // coming to this view.
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                int x = (int) event.getX();
                int y = (int) event.getY();
                int selectedTab = 0;
                // Example with viewWidth 1500, viewHeight 100, offset 28 px and tab 0 selected:
                // the left divider runs from x 486 at the top to 514 at the bottom, so at y 50 it
                // sits at 500 and a tap at x 495 picks tab 0.
                if (x < leftBoundary(y)) {
                    selectedTab = 0;
                } else if (x < midBoundary(y)) {
                    selectedTab = 1;
                } else if (x < rightBoundary(y)) {
                    selectedTab = 2;
                } else {
                    selectedTab = 3;
                }
                // A repeat tap changes nothing and fires no callback; super still gets the up
                // event either way.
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

    public interface BetTabListener {
        void onTabSelected(int tab);
    }

    public void setTabListener(BetTabListener listener) {
        this.tabListener = listener;
    }

    /**
     * Dividers left of the chosen tab lean left at the bottom by offset and those right of it lean
     * right, and the two beside it move outward. With tab 0 the tabs span 243, 162, 162 and 183 of
     * each 750 width units; with tab 1 they span 185, 220, 162 and 183.
     */
    private void selectTab(int tab) {
        this.selectedTab = tab;
        int offset = DensityUtil.dp2px(14);
        switch (tab) {
            case 0:
                startLeftPoint = new Point((int) (viewWidth * 243f / 750f), 0);
                startRightPoint = new Point((int) (viewWidth * 243f / 750f) + offset, viewHeight);
                midLeftPoint = new Point((int) (viewWidth * 405f / 750f), 0);
                midRightPoint = new Point((int) (viewWidth * 405f / 750f) + offset, viewHeight);
                endLeftPoint = new Point((int) (viewWidth * 567f / 750f), 0);
                endRightPoint = new Point((int) (viewWidth * 567f / 750f) + offset, viewHeight);
                break;
            case 1:
                startLeftPoint = new Point((int) (viewWidth * 185f / 750f), 0);
                startRightPoint = new Point((int) (viewWidth * 185f / 750f) - offset, viewHeight);
                midLeftPoint = new Point((int) (viewWidth * 405f / 750f), 0);
                midRightPoint = new Point((int) (viewWidth * 405f / 750f) + offset, viewHeight);
                endLeftPoint = new Point((int) (viewWidth * 567f / 750f), 0);
                endRightPoint = new Point((int) (viewWidth * 567f / 750f) + offset, viewHeight);
                break;
            case 2:
                startLeftPoint = new Point((int) (viewWidth * 185f / 750f), 0);
                startRightPoint = new Point((int) (viewWidth * 185f / 750f) - offset, viewHeight);
                midLeftPoint = new Point((int) (viewWidth * 347f / 750f), 0);
                midRightPoint = new Point((int) (viewWidth * 347f / 750f) - offset, viewHeight);
                endLeftPoint = new Point((int) (viewWidth * 568f / 750f), 0);
                endRightPoint = new Point((int) (viewWidth * 568f / 750f) + offset, viewHeight);
                break;
            case 3:
                startLeftPoint = new Point((int) (viewWidth * 185f / 750f), 0);
                startRightPoint = new Point((int) (viewWidth * 185f / 750f) - offset, viewHeight);
                midLeftPoint = new Point((int) (viewWidth * 347f / 750f), 0);
                midRightPoint = new Point((int) (viewWidth * 347f / 750f) - offset, viewHeight);
                endLeftPoint = new Point((int) (viewWidth * 509f / 750f), 0);
                endRightPoint = new Point((int) (viewWidth * 509f / 750f) - offset, viewHeight);
                break;
        }
        setImageResource(tabImages[tab]);
    }

    /**
     * Gives the divider's x at height y by linear interpolation, so y 0 yields the top x and y
     * viewHeight the bottom x; the + 0f keeps the slope a float so slopes under one pixel per
     * pixel are not cut to zero.
     */
    private int leftBoundary(int y) {
        float k = (startRightPoint.x - startLeftPoint.x + 0f) / (startRightPoint.y - startLeftPoint.y);
        return (int) (k * y + startLeftPoint.x);
    }

    private int midBoundary(int y) {
        float k = (midRightPoint.x - midLeftPoint.x + 0f) / (midRightPoint.y - midLeftPoint.y);
        return (int) (k * y + midLeftPoint.x);
    }

    /**
     * A tap at or right of this line selects tab 3.
     */
    private int rightBoundary(int y) {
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
