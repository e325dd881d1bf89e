/*
 * Bottom-anchored dialog fragment built in code rather than from a layout. The Builder collects
 * the titles and the listener, creates the fragment, copies its settings into fields and shows it
 * under a tag. onCreateDialog then stacks one full-width button for each other title, followed by
 * the cancel button, in a vertical panel. A tap on an other button clears isCancel before it
 * dismisses, so the listener receives onOtherButtonClick with the index and, through onDismiss,
 * isCancel false. The cancel button, the back key and outside taps all leave isCancel true.
 */
package com.dorlaria.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部弹出的选项菜单：若干选项 + 取消
 */
public class ActionSheet extends DialogFragment {

    /**
     * Both methods receive the sheet itself, so one listener can tell apart several sheets it
     * serves.
     */
    public interface ActionSheetListener {
        /**
         * index is the position in otherButtonTitles, counting from 0; the cancel button never
         * reports here.
         */
        void onOtherButtonClick(ActionSheet actionSheet, int index);

        /**
         * isCancel is false only when one of the other buttons was tapped.
         */
        void onDismiss(ActionSheet actionSheet, boolean isCancel);
    }

    private String cancelButtonTitle;
    private String[] otherButtonTitles;
    private boolean cancelableOnTouchOutside;
    /**
     * Set by Builder.show(boolean); false hides the cancel button even when a cancel title is set.
     */
    private boolean showCancel = true;
    private ActionSheetListener listener;
    /**
     * Starts true and is cleared only by an other-button tap, so every other way of closing
     * reports a cancel.
     */
    private boolean isCancel = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Views are built in code with the hosting activity as context; no layout resource is
        // involved.
        Context context = getActivity();
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.parseColor("#EEEEEE"));
        // A null title array gives no option buttons, only the cancel button if one is shown.
        if (otherButtonTitles != null) {
            for (int i = 0; i < otherButtonTitles.length; i++) {
                // The anonymous listener can only capture a final value, so each button keeps its
                // own position here.
                final int index = i;
                panel.addView(createButton(context, otherButtonTitles[i], new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cleared before dismiss(), because the dismissal reads this flag when it
                        // reports to the listener's onDismiss.
                        isCancel = false;
                        dismiss();
                        if (listener != null) {
                            listener.onOtherButtonClick(ActionSheet.this, index);
                        }
                    }
                }));
            }
        }
        // Both conditions are needed: without a cancel title there is no cancel row, even when
        // showCancel is true.
        if (showCancel && cancelButtonTitle != null) {
            panel.addView(createButton(context, cancelButtonTitle, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves isCancel true, so the listener sees a cancel.
                    dismiss();
                }
            }));
        }
        Dialog dialog = new Dialog(context);
        // Requested before setContentView, because Dialog only accepts window features before
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(panel);
        // Off unless the Builder enables it, so by default an outside tap does nothing.
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        Window window = dialog.getWindow();
        // Bottom gravity together with a MATCH_PARENT width pins the panel to the bottom edge of
        // the screen across its full width.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private TextView createButton(Context context, String title, View.OnClickListener click) {
        TextView button = new TextView(context);
        // Sizes are given in dp and scaled by density: at density 3, a row is (int)(48 * 3) = 144
        // px with a 3 px bottom margin, and the panel background shows through that gap as a
        // divider.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density));
        params.bottomMargin = (int) density;
        button.setLayoutParams(params);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(Color.WHITE);
        button.setTextColor(Color.parseColor("#1E6FD9"));
        // The one-argument setTextSize is in sp.
        button.setTextSize(17);
        button.setText(title);
        button.setOnClickListener(click);
        return button;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, including the back key and outside taps, which is why isCancel
        // must be correct before dismiss.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
    }

    /**
     * Collects settings only; each show call creates a new ActionSheet, so one Builder can show
     * several sheets with the same settings.
     */
    public static class Builder {
        private FragmentManager fragmentManager;
        private String cancelButtonTitle;
        private String[] otherButtonTitles;
        private boolean cancelableOnTouchOutside;
        private String tag = "actionSheet";
        private ActionSheetListener listener;

        /**
         * The context is not kept; only the FragmentManager is needed to show the sheet.
         */
        public Builder(Context context, FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            cancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            // The varargs array is stored as given and handed to the sheet by reference.
            otherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet show() {
            return show(true);
        }

        /** showCancel=false：不显示取消按钮（取消作为选项之一时） */
        public ActionSheet show(boolean showCancel) {
            // Settings are written straight into the new fragment's fields, which onCreateDialog
            // reads once the fragment manager creates the dialog.
            ActionSheet sheet = new ActionSheet();
            sheet.cancelButtonTitle = cancelButtonTitle;
            sheet.otherButtonTitles = otherButtonTitles;
            sheet.cancelableOnTouchOutside = cancelableOnTouchOutside;
            sheet.showCancel = showCancel;
            sheet.listener = listener;
            // show commits a fragment transaction, so the dialog is built after this method
            // returns, not during it.
            sheet.show(fragmentManager, tag);
            return sheet;
        }
    }
}
