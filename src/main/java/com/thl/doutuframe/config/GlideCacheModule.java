/*
 * Moves Glide's disk cache to AppFileConfig.getCacheFile, which from API 29 on is the public
 * Downloads folder. It falls back to GlideCacheFolder in the app cache when that returns null.
 */
package com.thl.doutuframe.config;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

public class GlideCacheModule implements GlideModule {
    /**
     * 1024 * 1024 * 500 = 524,288,000 bytes, that is 500 MiB.
     */
    public static final int DISK_CACHE_SIZE = 1024 * 1024 * 500;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        File cacheFile = AppFileConfig.getCacheFile();
        if (cacheFile != null) {
            builder.setDiskCache(new DiskLruCacheFactory(cacheFile.getAbsolutePath(), DISK_CACHE_SIZE));
        } else {
            builder.setDiskCache(new DiskLruCacheFactory(context.getCacheDir().getAbsolutePath() + "/GlideCacheFolder", DISK_CACHE_SIZE));
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    }
}
