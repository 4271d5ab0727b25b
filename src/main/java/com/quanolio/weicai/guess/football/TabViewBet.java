/*
 * Draws a four-tab bar over an image. The drawable supplies the tab artwork, while the view draws
 * the four labels and picks tabs using slanted divider lines. Each divider is a segment from a top
 * point to a bottom point. selectTab rebuilds all three dividers from the current size so the
 * selected tab widens toward the bottom, and it swaps in that tab's image. onMeasure calls
 * selectTab so the geometry follows the size. onDraw centres labels between divider ends, and
 * onTouchEvent maps a release point to a tab by checking which side of each divider it falls on. A
 * change of selection is reported to the BetTabListener.
 */
package com.quanolio.weicai.guess.football;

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

public class TabViewBet extends AppCompatImageView {

    private Paint highlightPaint, textPaint;
    /**
     * Ends of the three dividers in pixels; top points sit at y 0 and bottom points at viewHeight,
     * and all stay null until the first measure.
     */
    private Point divider1Top, divider1Bottom, divider2Top, divider2Bottom, divider3Top, divider3Bottom;
    /**
     * Index 0 to 3 of the highlighted tab; it also indexes iconResIds.
     */
    private int selectedTab;
    private int viewWidth, viewHeight;
    private String[] texts;
    private BetTabListener listener;

    /**
     * One drawable per tab, shown as the whole view image while that tab is selected.
     */
    private int[] iconResIds = new int[]{R.mipmap.nav_tz_themainvictory, R.mipmap.nav_tz_theguest, R.mipmap.nav_tz_large, R.mipmap.nav_tz_small};

    public TabViewBet(Context context) {
        super(context);
        initPaints();
    }

    public TabViewBet(Context context, @Nullable AttributeSet attrs) {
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
        // Copies the text paint, so the highlighted label differs only in colour.
        highlightPaint = new Paint(textPaint);
        highlightPaint.setColor(0xff1092ff);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The baseline is 85% of the height, since divider1Bottom.y equals viewHeight: a 100 px
        // tall view draws at y 85.
        int y = (int) (divider1Bottom.y * 1.7f / 2);
        // Labels are drawn only when exactly four texts are set; otherwise only the image shows.
        if (texts == null || texts.length != 4) return;
        switch (selectedTab) {
            case 0:
                // Each label is centred between the nearest ends of its neighbouring dividers or
                // the view edge, and which end is used depends on the selected tab. With tab 0 on
                // a 750 px wide view, the first label sits at 243 / 2 = 121.
                canvas.drawText(texts[0], divider1Top.x / 2, y, highlightPaint);
                canvas.drawText(texts[1], (divider2Bottom.x + divider1Top.x) / 2, y, textPaint);
                canvas.drawText(texts[2], (divider3Bottom.x + divider2Top.x) / 2, y, textPaint);
                canvas.drawText(texts[3], (viewWidth + divider3Bottom.x) / 2, y, textPaint);
                break;
            case 1:
                canvas.drawText(texts[0], divider1Bottom.x / 2, y, textPaint);
                canvas.drawText(texts[1], (divider2Bottom.x + divider1Bottom.x) / 2, y, highlightPaint);
                canvas.drawText(texts[2], (divider3Bottom.x + divider2Top.x) / 2, y, textPaint);
                canvas.drawText(texts[3], (viewWidth + divider3Bottom.x) / 2, y, textPaint);
                break;
            case 2:
                canvas.drawText(texts[0], divider1Bottom.x / 2, y, textPaint);
                canvas.drawText(texts[1], (divider2Top.x + divider1Bottom.x) / 2, y, textPaint);
                canvas.drawText(texts[2], (divider3Top.x + divider2Top.x) / 2, y, highlightPaint);
                canvas.drawText(texts[3], (viewWidth + divider3Bottom.x) / 2, y, textPaint);
                break;
            case 3:
                canvas.drawText(texts[0], divider1Bottom.x / 2, y, textPaint);
                canvas.drawText(texts[1], (divider2Top.x + divider1Bottom.x) / 2, y, textPaint);
                canvas.drawText(texts[2], (divider3Top.x + divider2Bottom.x) / 2, y, textPaint);
                canvas.drawText(texts[3], (viewWidth + divider3Top.x) / 2, y, highlightPaint);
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
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN returns true without calling super, so this view keeps receiving the
                // gesture and sees the UP.
                break;
            case MotionEvent.ACTION_UP:
                int x = (int) event.getX();
                int y = (int) event.getY();
                int tab;
                // x is tested against each divider at the touch height, from left to right; a
                // point right of the third divider falls to tab 3.
                if (x < xOfDivider1(y)) {
                    tab = 0;
                } else if (x < xOfDivider2(y)) {
                    tab = 1;
                } else if (x < xOfDivider3(y)) {
                    tab = 2;
                } else {
                    tab = 3;
                }
                // Re-tapping the selected tab changes nothing and fires no callback, but the event
                // still goes to super.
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

    public void setTabListener(BetTabListener listener) {
        this.listener = listener;
    }

    private void selectTab(int tab) {
        // Divider tops are fixed fractions of a 750-unit width, and each bottom is shifted by 14
        // dp. The shift is left for dividers left of the selected tab and right for those to its
        // right, so the selected tab widens downward. For example, tab 1 on a 750 px view with
        // dividerWidth 28 gives divider1 from x 185 down to 157 and divider2 from 405 down to 433.
        int dividerWidth = DensityUtil.dp2px(14);
        selectedTab = tab;
        switch (tab) {
            case 0:
                divider1Top = new Point((int) (viewWidth * 243f / 750), 0);
                divider1Bottom = new Point((int) (viewWidth * 243f / 750) + dividerWidth, viewHeight);
                divider2Top = new Point((int) (viewWidth * 405f / 750), 0);
                divider2Bottom = new Point((int) (viewWidth * 405f / 750) + dividerWidth, viewHeight);
                divider3Top = new Point((int) (viewWidth * 567f / 750), 0);
                divider3Bottom = new Point((int) (viewWidth * 567f / 750) + dividerWidth, viewHeight);
                break;
            case 1:
                divider1Top = new Point((int) (viewWidth * 185f / 750), 0);
                divider1Bottom = new Point((int) (viewWidth * 185f / 750) - dividerWidth, viewHeight);
                divider2Top = new Point((int) (viewWidth * 405f / 750), 0);
                divider2Bottom = new Point((int) (viewWidth * 405f / 750) + dividerWidth, viewHeight);
                divider3Top = new Point((int) (viewWidth * 567f / 750), 0);
                divider3Bottom = new Point((int) (viewWidth * 567f / 750) + dividerWidth, viewHeight);
                break;
            case 2:
                divider1Top = new Point((int) (viewWidth * 185f / 750), 0);
                divider1Bottom = new Point((int) (viewWidth * 185f / 750) - dividerWidth, viewHeight);
                divider2Top = new Point((int) (viewWidth * 347f / 750), 0);
                divider2Bottom = new Point((int) (viewWidth * 347f / 750) - dividerWidth, viewHeight);
                divider3Top = new Point((int) (viewWidth * 568f / 750), 0);
                divider3Bottom = new Point((int) (viewWidth * 568f / 750) + dividerWidth, viewHeight);
                break;
            case 3:
                divider1Top = new Point((int) (viewWidth * 185f / 750), 0);
                divider1Bottom = new Point((int) (viewWidth * 185f / 750) - dividerWidth, viewHeight);
                divider2Top = new Point((int) (viewWidth * 347f / 750), 0);
                divider2Bottom = new Point((int) (viewWidth * 347f / 750) - dividerWidth, viewHeight);
                divider3Top = new Point((int) (viewWidth * 509f / 750), 0);
                divider3Bottom = new Point((int) (viewWidth * 509f / 750) - dividerWidth, viewHeight);
                break;
            default:
                break;
        }
        // Swapping the image here keeps the artwork in step with the new divider layout.
        setImageResource(iconResIds[tab]);
    }

    // x position of the slanted divider at height y
    private int xOfDivider1(int y) {
        // Linear interpolation: the horizontal shift over the height is scaled by y and added to
        // the top x. A top at 243, a bottom at 271, height 100 and y 50 give 28 / 100 * 50 + 243 =
        // 257.
        return (int) ((divider1Bottom.x - divider1Top.x + 0f) / (divider1Bottom.y - divider1Top.y) * y + divider1Top.x);
    }

    private int xOfDivider2(int y) {
        return (int) ((divider2Bottom.x - divider2Top.x + 0f) / (divider2Bottom.y - divider2Top.y) * y + divider2Top.x);
    }

    private int xOfDivider3(int y) {
        return (int) ((divider3Bottom.x - divider3Top.x + 0f) / (divider3Bottom.y - divider3Top.y) * y + divider3Top.x);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Re-runs selectTab with the current tab so the divider points use the newly measured
        // size.
        selectTab(selectedTab);
    }

    /**
     * Fired only when a release lands on a tab other than the selected one, after the view has
     * already updated its dividers and image.
     */
    public interface BetTabListener {
        void onTabSelected(int position);
    }
}
