/*
 * Makes a smaller JPEG copy of a picture: with(context).load(file), the options, then get() (or
 * build() for RxJava). The picture is decoded scaled down (mode 1 keeps its size; other modes,
 * 3 by default, bring the longer side to 1280 px or less), cut to the crop rectangle when one is
 * set, and written as a JPEG under the target name in the cache folder. A file no larger than
 * the minimum size (KB) and not to be cropped is copied as it is. When the picture can't be read
 * or written, the original file is returned.
 */
package com.quanolio.weicai.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public class ImageCropper {

    private static final int MAX_SIDE = 1280;

    private final Context context;
    private File source;
    private String targetName;
    private int minSizeKb;
    private int mode = 3;
    private RectF cropRect;

    private ImageCropper(Context context) {
        this.context = context;
    }

    public static ImageCropper with(Context context) {
        return new ImageCropper(context);
    }

    public ImageCropper load(File file) {
        this.source = file;
        return this;
    }

    public ImageCropper setTargetName(String name) {
        this.targetName = name;
        return this;
    }

    public ImageCropper setFileName(String name) {
        return setTargetName(name);
    }

    public ImageCropper setMinSize(int kb) {
        this.minSizeKb = kb;
        return this;
    }

    public ImageCropper setMode(int mode) {
        this.mode = mode;
        return this;
    }

    /** The part to keep, as fractions of the picture's width and height. */
    public ImageCropper setCropRect(float x, float y, float width, float height) {
        this.cropRect = new RectF(x, y, x + width, y + height);
        return this;
    }

    /** get() run when subscribed. */
    public ObservableSource<File> build() {
        return Observable.fromCallable(this::get);
    }

    public File get() {
        File target = new File(context.getCacheDir(), targetName);
        try {
            if (cropRect == null && source.length() <= minSizeKb * 1024L) {
                try (FileInputStream in = new FileInputStream(source);
                     FileOutputStream copyOut = new FileOutputStream(target)) {
                    FileUtils.copyStream(in, copyOut);
                }
                return target;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(source.getPath(), options);
            int maxSide = mode == 1 ? Integer.MAX_VALUE : MAX_SIDE;
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
            if (bitmap == null) {
                return source;
            }
            if (cropRect != null) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                bitmap = Bitmap.createBitmap(bitmap, (int) (cropRect.left * w), (int) (cropRect.top * h),
                        (int) (cropRect.width() * w), (int) (cropRect.height() * h));
            }
            try (OutputStream out = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            return target;
        } catch (IOException e) {
            e.printStackTrace();
            return source;
        }
    }
}
