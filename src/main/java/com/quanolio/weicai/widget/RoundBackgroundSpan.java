/*
 * A replacement span that draws its text in white at 70% of the surrounding text size, over a
 * rounded rectangle filled with the colour passed to the constructor. getSize measures the
 * original text and stores its width. draw then uses that width to place the rectangle and to
 * centre the smaller text inside it.
 */
package com.quanolio.weicai.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.style.ReplacementSpan;

import com.quanolio.weicai.util.DensityUtil;

/**
 * 带文字的圆角背景
 */

public class RoundBackgroundSpan extends ReplacementSpan {

    private Paint bgPaint;  //背景画笔
    private Paint textPaint; //文字画笔
    private RectF rect; //矩形
    private float scale = 0.7F;

    /**
     * Corner radius, used for both the x and y directions.
     */
    private int radius = DensityUtil.dp(3.0F);
    private int textWidth;

    public RoundBackgroundSpan(int bgColor) {
        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        rect = new RectF();
        textPaint = new Paint();
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, @Nullable Paint.FontMetricsInt fm) {
        // fm is left untouched, so the span does not change the line's height.
        textWidth = (int) paint.measureText(text, start, end);
        return textWidth;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {

        // The line's paint is copied on every draw so the font and flags match the surrounding
        // text before the colour and size are overridden.
        textPaint.set(paint);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(paint.getTextSize()*scale);

        // Example with textWidth 100 at x 0: xoff is 15, so the rectangle spans 15 to 115. The
        // text starts at 30 and is about 70 wide, so its centre falls at the rectangle's centre,
        // 65. The baseline subtracts half of descent plus ascent from the midpoint of top and
        // bottom, which centres the glyphs vertically.
        int xoff = (int)(textWidth * (1 - scale) / 2 + x);

        // draw rounded rect
        rect.set(xoff, top, xoff + textWidth, bottom);
        canvas.drawRoundRect(rect, radius, radius, bgPaint);

        // move origin
        int origin = xoff + (int)(textWidth * (1 - scale) / 2);
        // draw scaled text
        canvas.drawText(text, start, end, origin, (top + bottom) / 2f - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }
}
