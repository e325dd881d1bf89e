/*
 * Decodes QR codes from camera preview frames. Each frame is copied into ARGB pixels, binarised
 * with ZXing's HybridBinarizer and read by QRCodeReader. Decoded text goes to
 * qrCodeResultManger.doReuslt, and a frame without a readable code shows a toast. The manager is
 * created before the preview starts, so it exists when the first frame arrives. Its event bus
 * registration is released in onDestroy.
 */
package com.dorlaria.contact.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.camera.CameraPreview;
import com.dorlaria.sie.contact.utils.QrCodeResultManger;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫一扫：相机画面中识别二维码，交给 QrCodeResultManger 处理
 */
public class ScanActivity extends BaseActivity implements CameraPreview.PreviewCallback {

    private QrCodeResultManger qrCodeResultManger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // This has to precede startPreview, since onPreviewFrame uses the manager on the first
        // frame.
        qrCodeResultManger = new QrCodeResultManger(this);
        ((CameraPreview) findViewById(R.id.camera_preview)).startPreview(this);
    }

    @Override
    protected void createCenterTitle() {
        createCenterTitle(getString(R.string.scan));
    }

    @Override
    protected void registerRequestHandler() {
    }

    @Override
    public void onPreviewFrame(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        // One int per pixel with the row stride equal to the width; a 640x480 frame fills 307200
        // entries.
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
            // The decoded text is passed through unchanged, together with the second argument 1.
            qrCodeResultManger.doReuslt(text, 1);
        } catch (Exception e) {
            // Any exception, including the case where the frame simply holds no code, ends up
            // here, so the toast can repeat for every frame that fails.
            toast(getString(R.string.scan_no_result));
        }
    }

    @Override
    protected void onDestroy() {
        // The manager unregisters before the activity itself is torn down.
        qrCodeResultManger.unregisterEventBus();
        super.onDestroy();
    }
}
