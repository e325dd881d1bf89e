/*
 * Row holder for CommonAdapter. A new row is inflated and tagged with its holder, and a recycled
 * row returns that same holder through its tag.
 */
package com.dorlaria.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * CommonAdapter 的条目持有者
 */
public class ViewHolder {
    private View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // Assumes convertView was created here. layoutId is ignored on reuse, so one adapter must
        // keep to one layout.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }
}
