/*
 * Keeps one Matrix as the drawable's only transform. onLayout sets it once for each new bitmap,
 * and the pinch listener and the one-finger drag in onTouchEvent then compose further changes onto
 * it. setImageBitmap clears the fitted flag so the next layout refits the new picture. clip()
 * draws the view itself, shifted so the crop window starts at the bitmap's origin, so it captures
 * whatever the matrix shows at that moment.
 */
package com.quanolio.weicai.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image under a ClipView: it starts scaled to cover the square crop window (as wide as the view,
 * centred vertically), can be dragged and pinched, and clip() returns what lies in that window.
 */
public class ClipImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;
    /**
     * True once the current bitmap has been fitted; it keeps later layouts from undoing the user's
     * pan and zoom.
     */
    private boolean fitted;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With MATRIX, the view draws through the matrix given to setImageMatrix instead of
        // fitting the picture itself.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the fingers' focus point; postScale composes with the pan and zoom
                // already in the matrix.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Without this reset, a second bitmap would keep the first one's transform.
        fitted = false;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Drawable d = getDrawable();
        if (!fitted && d != null && getWidth() > 0) {
            // Cover the crop window and centre the picture in it.
            float side = getWidth();
            // The larger factor makes both sides reach at least the view's width: a 1000x500
            // picture in a 720x1280 view gives max(0.72, 1.44) = 1.44, so 1440x720, shifted by x =
            // -360 and y = 280.
            float scale = Math.max(side / d.getIntrinsicWidth(), side / d.getIntrinsicHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2,
                    (getHeight() - d.getIntrinsicHeight() * scale) / 2);
            setImageMatrix(matrix);
            fitted = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first, so isInProgress below already reflects this
        // event.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one finger lifts, the drag continues from a finger still down, so the
                // picture doesn't jump to the lifted finger's spot.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a single finger with no pinch running pans the picture.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                // Updated even when nothing moved, so a drag that follows a pinch starts from here
                // without a jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Consumes every event so the view keeps receiving the rest of the gesture.
        return true;
    }

    /** The part of the picture inside the crop window, as a square bitmap. */
    public Bitmap clip() {
        int side = getWidth();
        // The square window is vertically centred: in a 720x1280 view it spans y = 280 to 1000.
        RectF window = new RectF(0, (getHeight() - side) / 2f, side, (getHeight() + side) / 2f);
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Moving the canvas up by window.top makes that row the bitmap's first; draw() renders
        // through the current matrix, and anything outside the square falls off the bitmap's
        // edges.
        canvas.translate(-window.left, -window.top);
        draw(canvas);
        return bitmap;
    }
}
