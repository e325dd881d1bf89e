/*
 * Draws an upload progress overlay on top of the image: after the normal image drawing, a
 * rectangle covers the part not yet done and the percentage is written at the centre. setProgress
 * stores the value and triggers a redraw.
 */
package com.dorlaria.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 上传进度遮罩：未完成部分半透明覆盖，中间显示百分比
 */
public class ProgressImage extends ImageView {
    /**
     * Expected to be 0 to 100; it is drawn as given.
     */
    private int progress = 0;
    private Paint maskPaint = new Paint();
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x88000000);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The text size is 12 scaled by scaledDensity, so it follows the user's font-size setting
        // like 12sp.
        textPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 12);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // invalidate schedules a new onDraw so the value shows; like any view call, it belongs on
        // the UI thread.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Covers the top (100 - progress)% of the height: at progress 30 on a 200 px view, 200 *
        // 70 / 100f = 140, so rows 0 to 140 are masked and the bottom 60 px show through.
        canvas.drawRect(0, 0, getWidth(), getHeight() * (100 - progress) / 100f, maskPaint);
        // CENTER alignment centres the text on x; y is the baseline placed at mid-height, so the
        // text sits slightly above the centre.
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f, textPaint);
    }
}
