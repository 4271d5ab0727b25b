/*
 * Dims the parts of the view that lie outside a band as tall as the view is wide and centered
 * vertically, then outlines that band with white lines. Every coordinate comes from the current
 * width and height on each draw, so the band follows any resize.
 */
package com.quanolio.weicai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View {
    private Paint paint = new Paint();

    public ClipView(Context context) {
        this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int screenWidth = getWidth();
        int screenHeight = getHeight();
        // The band is as tall as the full width. For example, a 1080x1920 view gets a band from
        // y=420 to y=1500, because (1920-1080)/2 is 420 and (1920+1080)/2 is 1500.
        int cropWidth = screenWidth + 0;
        // Black with alpha 0xaa dims whatever lies outside the band. The same Paint is recolored
        // on every draw, so setting the color again here is needed after the previous draw left it
        // white.
        paint.setColor(0xaa000000);
        canvas.drawRect(0, 0, screenWidth, (screenHeight - cropWidth) / 2, paint); // top
        canvas.drawRect(0, (screenHeight + cropWidth) / 2, screenWidth, screenHeight, paint);// bottom
        canvas.drawRect(0, (screenHeight - cropWidth) / 2, 0, (screenHeight + cropWidth) / 2, paint); // left
        canvas.drawRect(cropWidth, (screenHeight - cropWidth) / 2, screenWidth,
                (screenHeight + cropWidth) / 2, paint); // right

        // The white color and the 2px stroke width apply only to the outline lines below.
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2f);
        canvas.drawLine(0, (screenHeight - cropWidth) / 2, screenWidth,
                (screenHeight - cropWidth) / 2, paint);
        canvas.drawLine(0, (screenHeight + cropWidth) / 2, screenWidth,
                (screenHeight + cropWidth) / 2, paint);
        canvas.drawLine(0, (screenHeight - cropWidth) / 2, 0, (screenHeight + cropWidth) / 2, paint);
        canvas.drawLine(screenWidth, (screenHeight - cropWidth) / 2, screenWidth,
                (screenHeight + cropWidth) / 2, paint);
    }
}
