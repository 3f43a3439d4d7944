/*
 * Shows a remote image in an ImageView through xUtils, with one drawable used as placeholder, as
 * failure image and for a blank url.
 */
package com.dalrera.dt.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 用 xUtils 加载网络图片，加载中和失败时显示默认图
 */
public class XUtilsImage {

    public static void setImg(Context context, ImageView imageView, Drawable defaultDrawable, String url) {
        // A null, blank or "null" url sets the default drawable at once and starts no request.
        if (Utils.isNull(url)) {
            imageView.setImageDrawable(defaultDrawable);
            return;
        }
        ImageOptions options = new ImageOptions.Builder()
                .setLoadingDrawable(defaultDrawable)
                .setFailureDrawable(defaultDrawable)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
        x.image().bind(imageView, url, options);
    }
}
