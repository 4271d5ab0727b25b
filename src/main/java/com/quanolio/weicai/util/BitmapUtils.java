/*
 * Bitmap helpers: rotate, save as JPEG, and crop a rectangle out of an image file.
 */
package com.quanolio.weicai.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Writes the bitmap to path as a JPEG of full quality. */
    public static void saveBitmap(String path, Bitmap bitmap) {
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Saves the part of the image at srcPath inside rect (cut to the image) to destPath. */
    public static void cropImage(String srcPath, String destPath, Rect rect) {
        Bitmap source = BitmapFactory.decodeFile(srcPath);
        if (source == null || !rect.intersect(0, 0, source.getWidth(), source.getHeight())) {
            return;
        }
        saveBitmap(destPath, Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height()));
    }
}
