/*
 * Glide module that replaces the default disk cache with one in the app's internal cache
 * directory, capped at 100 MiB; it registers no extra components.
 */
package com.platform.widget;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class CustomCachingGlideModule implements GlideModule{
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 100 × 1024 × 1024 bytes.
        int cacheSize100MegaBytes = 104857600;
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, cacheSize100MegaBytes));
    }
    @Override public void registerComponents(Context context, Glide glide) {

    }
}
