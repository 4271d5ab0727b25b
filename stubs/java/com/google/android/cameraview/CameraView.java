/*
 * Stand-in for the camera view CameraView (com.google.android.cameraview, not served; a device
 * that is not here): it shows a dark preview area and, when asked to take a picture while
 * started, hands its callbacks a plain generated JPEG the size of the view.
 */
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends View {
    private static final int PREVIEW_COLOR = 0xFF303030;
    private static final int SUBJECT_COLOR = 0xFF9E9E9E;

    private final List<Callback> callbacks = new ArrayList<>();
    private boolean opened;
    private boolean autoFocus;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(PREVIEW_COLOR);
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void start() {
        opened = true;
    }

    public void stop() {
        opened = false;
    }

    public boolean isCameraOpened() {
        return opened;
    }

    /** A fixed-focus stand-in lens: focusing changes nothing, with or without auto focus. */
    public void focus() {
    }

    public void takePicture() {
        if (!opened) {
            return;
        }
        int width = getWidth() > 0 ? getWidth() : 640;
        int height = getHeight() > 0 ? getHeight() : 480;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(PREVIEW_COLOR);
        Paint paint = new Paint();
        paint.setColor(SUBJECT_COLOR);
        canvas.drawRect(width * 0.1f, height * 0.2f, width * 0.9f, height * 0.8f, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        final byte[] data = out.toByteArray();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onPictureTaken(CameraView.this, data);
                }
            }
        });
    }

    public abstract static class Callback {
        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }
}
