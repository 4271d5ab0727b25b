/*
 * Draws a three-tab bar over an image, the same way as the four-tab bet bar but with two slanted
 * dividers. selectTab rebuilds both dividers from the measured size so the selected tab widens
 * toward the bottom, and it shows that tab's drawable. onMeasure re-applies the current tab after
 * each size change. onDraw centres the three labels between divider ends, and onTouchEvent maps a
 * release point to a tab by comparing it with each divider at that height. A change of selection
 * is reported to the OpenTabListener.
 */
package com.quanolio.weicai.guess.football;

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

public class TabViewOpen extends AppCompatImageView {

    private Paint highlightPaint, textPaint;
    /**
     * Divider ends in pixels, with tops at y 0 and bottoms at viewHeight; they stay null until the
     * first measure.
     */
    private Point divider1Top, divider1Bottom, divider2Top, divider2Bottom;
    /**
     * Index 0 to 2 of the highlighted tab; it also indexes iconResIds.
     */
    private int selectedTab;
    private int viewWidth, viewHeight;
    private String[] texts;
    private OpenTabListener listener;

    private int[] iconResIds = new int[]{R.mipmap.nav_kp_victoryordefeatsize, R.mipmap.nav_kp_theoutcome, R.mipmap.nav_kp_largeandsmall};

    public TabViewOpen(Context context) {
        super(context);
        initPaints();
    }

    public TabViewOpen(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtil.dp2px(10));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeWidth(2);
        textPaint.setShadowLayer(0, -10, 0, 0xffaaaaaa);
        highlightPaint = new Paint(textPaint);
        highlightPaint.setColor(0xff1092ff);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Baseline at 85% of the height, because divider1Bottom.y is viewHeight.
        int y = (int) (divider1Bottom.y * 1.7f / 2);
        // Labels appear only when exactly three texts are set.
        if (texts == null || texts.length != 3) return;
        switch (selectedTab) {
            case 0:
                // With tab 0 on a 750 px wide view, the first label is centred at 316 / 2 = 158,
                // left of the first divider's top.
                canvas.drawText(texts[0], divider1Top.x / 2, y, highlightPaint);
                canvas.drawText(texts[1], (divider2Bottom.x + divider1Top.x) / 2, y, textPaint);
                canvas.drawText(texts[2], (viewWidth + divider2Bottom.x) / 2, y, textPaint);
                break;
            case 1:
                canvas.drawText(texts[0], divider1Bottom.x / 2, y, textPaint);
                canvas.drawText(texts[1], (divider2Bottom.x + divider1Bottom.x) / 2, y, highlightPaint);
                canvas.drawText(texts[2], (viewWidth + divider2Bottom.x) / 2, y, textPaint);
                break;
            case 2:
                canvas.drawText(texts[0], divider1Bottom.x / 2, y, textPaint);
                canvas.drawText(texts[1], (divider2Top.x + divider1Bottom.x) / 2, y, textPaint);
                canvas.drawText(texts[2], (viewWidth + divider2Top.x) / 2, y, highlightPaint);
                break;
            default:
                break;
        }
    }

    public void setText(String[] texts) {
        this.texts = texts;
    }

    public String[] getTexts() {
        return texts;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on DOWN without super keeps the gesture coming to this view so
                // the UP arrives.
                break;
            case MotionEvent.ACTION_UP:
                int x = (int) event.getX();
                int y = (int) event.getY();
                int tab;
                // A release left of divider 1 at its own height is tab 0, left of divider 2 is tab
                // 1, and anything else is tab 2.
                if (x < xOfDivider1(y)) {
                    tab = 0;
                } else if (x < xOfDivider2(y)) {
                    tab = 1;
                } else {
                    tab = 2;
                }
                // A tap on the already selected tab passes to super without reselecting or
                // notifying.
                if (selectedTab == tab) {
                    handled = super.onTouchEvent(event);
                    break;
                }
                selectTab(tab);
                if (listener != null) {
                    listener.onTabSelected(tab);
                }
                handled = super.onTouchEvent(event);
                break;
            default:
                handled = super.onTouchEvent(event);
                break;
        }
        return handled;
    }

    public void setTabListener(OpenTabListener listener) {
        this.listener = listener;
    }

    private void selectTab(int tab) {
        // Tops are fractions of a 750-unit width, and bottoms shift 14 dp away from the selected
        // tab. For tab 1 on a 750 px view with dividerWidth 28, divider1 runs from 215 down to 187
        // and divider2 from 538 down to 566.
        int dividerWidth = DensityUtil.dp2px(14);
        selectedTab = tab;
        switch (tab) {
            case 0:
                divider1Top = new Point((int) (viewWidth * 316f / 750), 0);
                divider1Bottom = new Point((int) (viewWidth * 316f / 750) + dividerWidth, viewHeight);
                divider2Top = new Point((int) (viewWidth * 536f / 750), 0);
                divider2Bottom = new Point((int) (viewWidth * 536f / 750) + dividerWidth, viewHeight);
                break;
            case 1:
                divider1Top = new Point((int) (viewWidth * 215f / 750), 0);
                divider1Bottom = new Point((int) (viewWidth * 215f / 750) - dividerWidth, viewHeight);
                divider2Top = new Point((int) (viewWidth * 538f / 750), 0);
                divider2Bottom = new Point((int) (viewWidth * 538f / 750) + dividerWidth, viewHeight);
                break;
            case 2:
                divider1Top = new Point((int) (viewWidth * 215f / 750), 0);
                divider1Bottom = new Point((int) (viewWidth * 215f / 750) - dividerWidth, viewHeight);
                divider2Top = new Point((int) (viewWidth * 435f / 750), 0);
                divider2Bottom = new Point((int) (viewWidth * 435f / 750) - dividerWidth, viewHeight);
                break;
            default:
                break;
        }
        // The image changes together with the divider layout so the artwork matches the hit areas.
        setImageResource(iconResIds[tab]);
    }

    // x position of the slanted divider at height y
    private int xOfDivider1(int y) {
        // The x at height y comes from the segment's slope: a top at 316, a bottom at 344 and
        // height 100 give 330 at y 50.
        return (int) ((divider1Bottom.x - divider1Top.x + 0f) / (divider1Bottom.y - divider1Top.y) * y + divider1Top.x);
    }

    private int xOfDivider2(int y) {
        return (int) ((divider2Bottom.x - divider2Top.x + 0f) / (divider2Bottom.y - divider2Top.y) * y + divider2Top.x);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Recomputes both dividers from the new size while keeping the selected tab.
        selectTab(selectedTab);
    }

    /**
     * Receives the new tab index only when the selection actually changes.
     */
    public interface OpenTabListener {
        void onTabSelected(int position);
    }
}
