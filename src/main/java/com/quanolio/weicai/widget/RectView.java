/*
 * Draws a translucent dark mask over the whole view, cuts a rounded-rectangle hole out of it, and
 * borders the hole with a dashed white line. The hole is the padded content area and is recomputed
 * on every measure pass, so padding sets the width of the mask margin.
 */
package com.quanolio.weicai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quanolio.weicai.util.DensityUtil;

public class RectView extends View {

    private Paint fillPaint;
    private Paint strokePaint;
    /**
     * Replaced by 10dp in initPaints, so 20 holds only until the constructor finishes.
     */
    private float radius = 20;
    private RectF rect = new RectF();
    private PorterDuffXfermode xfermode;
    private Paint maskPaint;

    public RectView(Context context) {
        super(context);
        initPaints();
    }

    public RectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        // Black with alpha 0x44 gives light dimming outside the hole.
        maskPaint.setColor(0x44000000);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(0xffffffff);
        fillPaint.setStyle(Paint.Style.FILL);
        // DST_OUT removes existing pixels wherever the source is opaque, so the white fill erases
        // the mask instead of painting white.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        fillPaint.setXfermode(xfermode);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(0xffffffff);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
        // Gives 4px dashes with 4px gaps on a 2px stroke.
        strokePaint.setPathEffect(new DashPathEffect(new float[] {4,4}, 0));

        radius = DensityUtil.dpToPx(10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An offscreen layer keeps DST_OUT limited to the mask drawn in this layer, rather than
        // erasing what is already behind the view. restore then composites the layer back.
        canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null,
                Canvas.MATRIX_SAVE_FLAG |
                        Canvas.CLIP_SAVE_FLAG |
                        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                        Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                        Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.drawRect(0,0,canvas.getWidth(), canvas.getHeight(), maskPaint);
        // The order matters: mask first, then the hole, then the stroke. Drawing the stroke last
        // keeps it from being erased.
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        canvas.drawRoundRect(rect, radius, radius, strokePaint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, a 300x200 view with 16px padding on every side gets a hole at
        // (16,16)-(284,184).
        rect.set(getPaddingLeft(), getPaddingTop(), getMeasuredWidth()-getPaddingRight(), getMeasuredHeight() -getPaddingBottom());
    }
}
