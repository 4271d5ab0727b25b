/*
 * Glide transformation that cuts the centred square out of a bitmap and draws it as an
 * anti-aliased circle. It paints through a clamped shader onto a square bitmap taken from the pool
 * when one fits, and returns it wrapped so Glide can hand it back to that pool.
 */
package com.quanolio.weicai.common;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.quanolio.weicai.App;

/**
 * Glide的图片转换类，实现了圆形头像
 */
public class CircleCropTransform implements Transformation<Bitmap> {
    private BitmapPool bitmapPool;

    /**
     * The no-argument form uses the app-wide Glide bitmap pool.
     */
    public CircleCropTransform() {
        this(Glide.get(App.getContext()).getBitmapPool());
    }

    public CircleCropTransform(BitmapPool pool) {
        this.bitmapPool = pool;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        // The square's side is the shorter edge and x, y centre it: a 200x100 source gives size
        // 100, x 50, y 0.
        int size = Math.min(source.getWidth(), source.getHeight());

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap result = bitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // 渲染器
        BitmapShader shapeDrawable = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Shifting the shader by -x, -y puts the centred square at the result's origin; a square
        // source needs no shift.
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shapeDrawable.setLocalMatrix(matrix);
        }
        // 设置渲染器
        paint.setShader(shapeDrawable);
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        // outWidth and outHeight are not used; the result's side is always the source's shorter
        // edge.
        return BitmapResource.obtain(result, bitmapPool);
    }

    @Override
    public String getId() {
        // A fixed id, so every instance shares one Glide cache key.
        return "GlideCircleTransform()";
    }
}
