/*
 * Converts between dp, pixels and sp using the context's display metrics.
 */
package com.dorlaria.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DimensionUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2Pixel(Context context, float dip) {
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float pixelsToSp(Context context, float px) {
        // Not rounded, so the result may be fractional.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
