/*
 * Static wrappers around Glide that load a URL into an ImageView, either with Glide's default
 * caching or with caching switched off.
 */
package com.cynoza.savemoney.framework.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * 图片加载（Glide）
 */
public class FFImageLoader {

    public static void loadImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 不使用缓存加载，circle 为 true 时裁成圆形（头像）
     */
    public static void loadImageNoCache(Context context, ImageView imageView, String url, boolean circle) {
        // Skipping both the memory and disk cache makes each call fetch the URL again, so a
        // changed image at the same URL shows up.
        RequestOptions options = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(context).load(url).apply(circle ? options.circleCrop() : options).into(imageView);
    }
}
