// Stand-in for the Huajiao live SDK (com.huajiao.sdk, not served by any registry): its toast helper.
package com.huajiao.sdk.base.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
