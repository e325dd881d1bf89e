package com.dorlaria.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the device camera (there is none here): the preview shows a still frame and hands it to the
 * callback. The frame is the image file named by the system property "camera.frame", or one given to show().
 */
public class CameraPreview extends ImageView {

    public interface PreviewCallback {
        void onPreviewFrame(Bitmap frame);
    }

    private PreviewCallback callback;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startPreview(PreviewCallback callback) {
        this.callback = callback;
        String file = System.getProperty("camera.frame");
        if (file != null) {
            show(BitmapFactory.decodeFile(file));
        }
    }

    /** A frame "seen" by the camera. */
    public void show(Bitmap frame) {
        setImageBitmap(frame);
        if (callback != null) {
            callback.onPreviewFrame(frame);
        }
    }
}
