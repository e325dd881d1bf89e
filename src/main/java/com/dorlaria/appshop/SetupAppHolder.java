/*
 * Looks up the views of one installed-app cell once, when the holder is created, and groups the
 * download bar with its label. As a GestureViewHolder it can be dragged in any direction but never
 * swiped, which SimpleItemTouchHelperCallback reads when it builds movement flags.
 */
package com.dorlaria.appshop;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.appshop.gesturerecycler.GestureViewHolder;

/**
 * 已安装应用的格子：图标、名称、遮罩、角标、下载进度、待办红点
 */
public class SetupAppHolder extends GestureViewHolder {
    public ImageView img_app_icon;
    public ImageView img_app_mask;
    public ImageView img_tip;
    public TextView txt_app_title;
    public TextView img_tip_redPoint;
    public DownloadProgress pgr_download;

    public SetupAppHolder(View itemView) {
        super(itemView);
        img_app_icon = (ImageView) itemView.findViewById(R.id.img_app_icon);
        img_app_mask = (ImageView) itemView.findViewById(R.id.img_app_mask);
        img_tip = (ImageView) itemView.findViewById(R.id.img_tip);
        txt_app_title = (TextView) itemView.findViewById(R.id.txt_app_title);
        img_tip_redPoint = (TextView) itemView.findViewById(R.id.img_tip_redPoint);
        // The bar and the label are wrapped together so callers update both in one call.
        pgr_download = new DownloadProgress((ProgressBar) itemView.findViewById(R.id.pgr_download),
                (TextView) itemView.findViewById(R.id.txt_download));
    }

    @Override
    public boolean canSwipe() {
        return false;
    }

    @Override
    public boolean canDrag() {
        return true;
    }

    /** 进度条与进度文字 */
    public static class DownloadProgress {
        private final ProgressBar bar;
        private final TextView text;

        DownloadProgress(ProgressBar bar, TextView text) {
            this.bar = bar;
            this.text = text;
        }

        /**
         * The progress goes to the bar and the label to the text in one step, so the two cannot
         * drift apart.
         */
        public void setCurrent(int progress, String label) {
            bar.setProgress(progress);
            text.setText(label);
        }

        /**
         * Shows or hides both views together and takes View.VISIBLE, INVISIBLE or GONE.
         */
        public void setVisibility(int visibility) {
            bar.setVisibility(visibility);
            text.setVisibility(visibility);
        }
    }
}
