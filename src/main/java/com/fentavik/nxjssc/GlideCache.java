/*
 * A Glide module that places Glide's disk cache in a glide folder under the app cache root and
 * caps its size; it registers no extra components.
 */
package com.fentavik.nxjssc;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.fentavik.utils.FileUtil;
import com.fentavik.utils.LogUtil;

/**
 * 自定义缓存目录路径设置
 */
public class GlideCache implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //自定义缓存
        String cacheDirectory = FileUtil.getCacheRootPath() + "/glide";
        LogUtil.log("GlideCache", "cacheDirectory = " + cacheDirectory);
        // 104857600 bytes is 100 × 1024 × 1024, a 100 MiB limit for the LRU disk cache in that
        // directory.
        builder.setDiskCache(new DiskLruCacheFactory(cacheDirectory, 104857600));

    }
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    }

}
