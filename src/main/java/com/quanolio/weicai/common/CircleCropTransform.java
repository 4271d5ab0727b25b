package com.quanolio.weicai.common;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.e_2;
import com.quanolio.weicai.App;

/**
 * Glide的图片转换类，实现了圆形头像
 */
public class CircleCropTransform implements com.bumptech.glide.load.g<Bitmap> {
    private com.bumptech.glide.load.b.a.c bitmapPool;

    public CircleCropTransform() {
        this(e_2.a(App.getContext()).a());
    }

    public CircleCropTransform(com.bumptech.glide.load.b.a.c pool) {
        this.bitmapPool = pool;
    }

    @Override
    public com.bumptech.glide.load.b.k<Bitmap> a(com.bumptech.glide.load.b.k<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.b();
        int size = Math.min(source.getWidth(), source.getHeight());

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap result = bitmapPool.a(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // 渲染器
        BitmapShader shapeDrawable = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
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
        return com.bumptech.glide.load.resource.bitmap.c.a(result, bitmapPool);
    }

    @Override
    public String a() {
        return "GlideCircleTransform()";
    }
}
