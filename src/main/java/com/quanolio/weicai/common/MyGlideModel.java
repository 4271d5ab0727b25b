/*
 * Glide module that decodes images as ARGB_8888. When FileUtils returns an existing "GlideCache"
 * directory, it places Glide's disk cache there with a 200,000,000-byte limit (about 190 MiB);
 * otherwise Glide keeps its default disk cache.
 */
package com.quanolio.weicai.common;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.quanolio.weicai.util.FileUtils;

import java.io.File;

public class MyGlideModel implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        File cacheDir = FileUtils.getStorageDir("GlideCache");
        if (cacheDir != null && cacheDir.exists()) {
            builder.setDiskCache(new DiskLruCacheFactory(cacheDir.getAbsolutePath(), 200000000));
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
