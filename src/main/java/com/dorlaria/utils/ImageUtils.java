/*
 * Makes a downscaled JPEG copy of an image in the app's image cache directory.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorlaria.file.FilePathConstants;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具
 */
public class ImageUtils {

    /** 缩略图最长边 */
    private static final int MAX_SIZE = 1280;

    /**
     * 把图片缩小到最长边不超过 1280 像素，存入图片缓存目录
     *
     * @return 缩略图路径；无法解码时为 null
     */
    public static String getThumbnailImage(Context context, String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // First pass reads only the dimensions, without allocating pixels.
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // Doubles the sample size until the longest side fits: 4000x3000 gives 4000, then
            // 2000, then 1000, so sample is 4; an unreadable file leaves sizes at -1 and sample 1.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // Returns null when the file cannot be decoded.
            if (bitmap == null) {
                return null;
            }
            // Named by the current time in milliseconds.
            File out = new File(FilePathConstants.APP_IMAGE_CACHE_PATH, "thumb_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(out);
            try {
                // JPEG at quality 80; the stream is closed and the bitmap freed even if compress
                // throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            } finally {
                fos.close();
                bitmap.recycle();
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            // Any failure is logged and null is returned.
            LogUtils.e("ImageUtils.getThumbnailImage:" + e);
        }
        return null;
    }
}
