/*
 * Maps legacy support-library view tags in layouts to their androidx classes and builds those
 * views by reflection, so the layouts can still inflate inside an androidx activity.
 */
package com.dorlaria.appshop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AppCompatViewInflater;

/**
 * H5 页面（androidx 的 CordovaActivity）的布局填充：共用资源中的 AppCompat 布局写的是
 * android.support.v7.* 的控件，这里换成 androidx 中对应的控件（H5Theme 的 viewInflaterClass）
 */
public class H5ViewInflater extends AppCompatViewInflater {

    @Override
    protected View createView(Context context, String name, AttributeSet attrs) {
        // Only two kinds of tags are rewritten. Any android.support.v7 class keeps its suffix
        // under androidx.appcompat, so android.support.v7.widget.Toolbar becomes
        // androidx.appcompat.widget.Toolbar, and the v4 NestedScrollView maps to its androidx.core
        // twin.
        String twin = null;
        if (name.startsWith("android.support.v7.")) {
            twin = "androidx.appcompat." + name.substring("android.support.v7.".length());
        } else if ("android.support.v4.widget.NestedScrollView".equals(name)) {
            twin = "androidx.core.widget.NestedScrollView";
        }
        if (twin == null) {
            // Returning null lets AppCompatViewInflater handle the tag in its usual way.
            return null;
        }
        try {
            // Uses the two-argument constructor that layout inflation calls. A missing class or
            // constructor ends in the catch, whose null again falls back to normal inflation.
            return (View) Class.forName(twin).getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
        } catch (Exception e) {
            return null;
        }
    }
}
