/*
 * Plots a run of match results as a small chart. Dashed horizontal lines mark two or three result
 * rows, each labelled at the left. Every result is a coloured circle in its row with a home or
 * away mark, joined to the previous result by a grey line. showEqual decides whether the middle
 * row exists: it sets rowCount, the default height in onMeasure, and how rowTextY and rowCenterY
 * place result 2. onMeasure also derives columnWidth, the horizontal step between points, and
 * setData swaps the list and redraws.
 */
package com.quanolio.weicai.guess.football;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.quanolio.weicai.R;
import com.quanolio.weicai.util.DensityUtil;

import java.util.List;

public class TrendView extends View {

    public static class TrendPoint{
        /**
         * Chooses which of two characters is drawn on the circle.
         */
        boolean isHome;
        /**
         * Row index 0, 1 or 2, also used to pick the circle paint from resultPaints, so other
         * values go out of range.
         */
        int result;

        public TrendPoint(boolean isHome, int result) {
            this.isHome = isHome;
            this.result = result;
        }
    }
    private Paint gridPaint, trendPaint, textPaint;
    private Path gridPath;
    private List<TrendPoint> points;
    /**
     * Recomputed on every measure; the 30 dp value applies only before the first one.
     */
    private int columnWidth = DensityUtil.dp2px(30);
    /**
     * One paint per result row, each a copy of the text paint in its own colour, used for row
     * labels and circles.
     */
    private Paint[] resultPaints = new Paint[3];
    private boolean showEqual = true;

    private int rowCount = 3;

    public TrendView(Context context) {
        super(context);
        initPaints();
    }

    public void setShowEqual(boolean showEqual) {
        this.showEqual = showEqual;
        if (this.showEqual) {
            rowCount = 3;
        } else {
            rowCount = 2;
        }
        // requestLayout is needed because the default height and the column step are decided in
        // onMeasure.
        requestLayout();
    }

    public TrendView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
        // Reads the first TrendView attribute with a default of true; the array is recycled once
        // it has been read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TrendView);
        showEqual = array.getBoolean(0, true);
        if (showEqual) {
            rowCount = 3;
        } else {
            rowCount = 2;
        }
        array.recycle();
    }

    private void initPaints() {
        gridPath = new Path();
        trendPaint = new Paint();
        trendPaint.setColor(Color.GRAY);
        trendPaint.setStrokeWidth(1);
        trendPaint.setAntiAlias(true);
        gridPaint = new Paint();
        gridPaint.setColor(Color.GRAY);
        gridPaint.setStrokeWidth(1);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setPathEffect(new DashPathEffect(new float[]{5f, 5f}, 0));
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DensityUtil.dp2px(12));
        textPaint.setAntiAlias(true);
        Paint paint;
        paint = new Paint(textPaint);
        paint.setColor(0xfff68c4a);
        Paint paint1 = new Paint(textPaint);
        paint1.setColor(0xff58b4ab);
        Paint paint2 = new Paint(textPaint);
        paint2.setColor(0xff7aadf6);
        resultPaints[0] = paint;
        resultPaints[1] = paint1;
        resultPaints[2] = paint2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // draw grid
        int lineLength = getMeasuredWidth();
        // Row height uses integer division, so 55 px over 3 rows gives 18.
        int rowWidth = getMeasuredHeight() / rowCount;
        int textSize = (int) textPaint.getTextSize();
        // Grid lines start after the label width plus 10 dp, so row labels drawn at x 0 stay clear
        // of them.
        int gridStartX = textSize + DensityUtil.dp2px(10);
        // draw row
        canvas.drawText("胜", 0, rowTextY(0), resultPaints[0]);
        gridPath.reset();
        gridPath.moveTo(gridStartX, rowWidth / 2);
        gridPath.lineTo(lineLength, rowWidth / 2);
        canvas.drawPath(gridPath, gridPaint);
        // Row index of the last grid line: 2 with the middle row and 1 without it.
        int outcome;
        if (showEqual) {
            canvas.drawText("平", 0, rowTextY(1), resultPaints[1]);
            gridPath.reset();
            gridPath.moveTo(gridStartX, rowWidth / 2 + rowWidth);
            gridPath.lineTo(lineLength, rowWidth / 2 + rowWidth);
            canvas.drawPath(gridPath, gridPaint);
            outcome = 2;
        } else {
            outcome = 1;
        }
        canvas.drawText("负", 0, rowTextY(2), resultPaints[2]);
        gridPath.reset();
        gridPath.moveTo(gridStartX, rowWidth / 2 + rowWidth * outcome);
        gridPath.lineTo(lineLength, rowWidth / 2 + rowWidth * outcome);
        canvas.drawPath(gridPath, gridPaint);

        // draw data
        int circleRadius = DensityUtil.dp2px(8);
        int dataStartX = textSize + DensityUtil.dp2px(15);
        // draw trend
        if (points != null && points.size() > 0) {
            // Connecting lines are drawn before the circles so the circles paint over their ends.
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(dataStartX + circleRadius + columnWidth * (i - 1), rowCenterY(points.get(i - 1).result), dataStartX + circleRadius + columnWidth * i, rowCenterY(points.get(i).result), trendPaint);
            }
        }
        if (points != null && points.size() > 0) {
            // The first point uses the same position formula as the loop below with i = 0.
            canvas.drawCircle(dataStartX + textSize / 2, rowCenterY(points.get(0).result), circleRadius, resultPaints[points.get(0).result]);
            canvas.drawText(points.get(0).isHome ? "主" : "客", dataStartX, rowTextY(points.get(0).result), textPaint);
            for (int i = 1; i < points.size(); i++) {
                canvas.drawCircle(dataStartX + columnWidth * i + textSize / 2, rowCenterY(points.get(i).result), circleRadius, resultPaints[points.get(i).result]);
                canvas.drawText(points.get(i).isHome ? "主" : "客", dataStartX + columnWidth * i, rowTextY(points.get(i).result), textPaint);
            }
        }
    }

    private int rowTextY(int index) {
        // Without the middle row, result 2 is drawn in row 1 because only two rows exist.
        if (!showEqual && index == 2) {
            index--;
        }
        int rowHeight = getMeasuredHeight() / rowCount;
        // The baseline is the row top plus half of row height and text size, minus a sixth of the
        // text size; row 0 with height 18 and text 12 gives 0 + 15 - 2 = 13.
        return (int) (rowHeight * index + (rowHeight + textPaint.getTextSize()) / 2 - textPaint.getTextSize() / 6);
    }

    private int rowCenterY(int index) {
        if (!showEqual && index == 2) {
            index--;
        }
        int rowHeight = getMeasuredHeight() / rowCount;
        // Centre of the row, for example 18 * 1 + 9 = 27 for index 1 with rows 18 px high.
        return rowHeight * index + rowHeight / 2;
    }

    public void setData(List<TrendPoint> points) {
        this.points = points;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Heights that the parent does not fix exactly are forced to 55 dp with the middle row or
        // 40 dp without it.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            if (showEqual) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(DensityUtil.dp2px(55), MeasureSpec.EXACTLY);
            } else {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(DensityUtil.dp2px(40), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        // Reserves 50 dp and divides the rest into nine columns; if 50 dp is 50 px, a 320 px wide
        // view gives (320 - 50) / 9 = 30.
        columnWidth = (measuredWidth - DensityUtil.dp2px(50)) / 9;
    }
}
