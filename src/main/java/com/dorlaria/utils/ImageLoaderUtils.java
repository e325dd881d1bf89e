/*
 * Loads images through Glide with a placeholder that is also shown on error.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chinasie.vchatplus.project012.R;

/**
 * 图片加载（Glide）
 */
public class ImageLoaderUtils {

    public static void loadImage(Context context, ImageView imageView, String url, int placeholder) {
        // An empty or null url sets the placeholder directly and skips Glide.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholder);
            return;
        }
        // The application context ties the load to the app rather than to an activity lifecycle.
        Glide.with(context.getApplicationContext()).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    /**
     * The context is not used; the resource is set directly.
     */
    public static void loadImage(Context context, ImageView imageView, int resId) {
        imageView.setImageResource(resId);
    }

    public static void loadAvatar(Context context, ImageView imageView, String url) {
        loadImage(context, imageView, url, R.drawable.default_avatar);
    }
}
