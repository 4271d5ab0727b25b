/*
 * Glide bitmap transformation that redraws a bitmap at its own size with rounded corners. The
 * radius is given in dp and turned into pixels once in the constructor, and it also forms part of
 * the cache id, so different radii get distinct cache entries.
 */
package com.quanolio.weicai.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.quanolio.weicai.App;

public class RoundedCornerTransform extends BitmapTransformation {
    private float radius = 0f;

    /**
     * Keeps radius 0, which draws square corners.
     */
    public RoundedCornerTransform() {
        super(App.getContext());
    }

    public RoundedCornerTransform(int radiusDp) {
        super(App.getContext());
        // dp to pixels by screen density, e.g. 8 dp at density 2.0 gives 16 px.
        this.radius = radiusDp * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // outWidth and outHeight are not used; the result always matches the source size, reusing
        // a pooled bitmap of that size when one is free.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(),
                Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        //渲染器
        BitmapShader shapeDrawable = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // 设置渲染器
        paint.setShader(shapeDrawable);
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The radius is rounded, so radii within half a pixel share one id, e.g. 16.0 px ends the
        // id with 16.
        return getClass().getName() + Math.round(radius);
    }
}
