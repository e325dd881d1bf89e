/*
 * A title-less input dialog with a title, an optional content line, an edit box and cancel and
 * confirm items. Each constructor fills only some of the text fields. After onCreate sets the
 * layout, initView copies each non-empty field onto its widget and leaves the layout's defaults
 * for the rest. The listener set through the setter gets the confirmed text or the cancel. Confirm
 * does not dismiss the dialog.
 */
package com.dorlaria.email.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlaria.R;

public class GDPublicDialog extends Dialog {

	private EditText resonText;
	private TextView cancerTv;
	private TextView sureTv;
	private TextView txt_info_reson;
	private String infoTitle;
	private TextView infoTitleTv;
	/**
	 * Defaults to true; only the five-argument constructor can set it to false, which disables the
	 * edit box.
	 */
	private boolean isEdite=true;
	private String cancerStr;
	private String sureStr;
	private String info;
	private String contentInfo;

	/**
	 * onSureClick gets the trimmed, non-empty input. dismissClick runs after the dialog
	 * has been dismissed.
	 */
	public interface OnMeetingInputDialogListner {
		public void onSureClick(String text);
		public void dismissClick();
	}

	private OnMeetingInputDialogListner mOnMeetingInputDialogListner;

	public GDPublicDialog(Context context) {
		super(context);
	}

	public GDPublicDialog(Context context, int theme) {
		super(context, theme);
	}

	public GDPublicDialog(Context context, String infoTitle, String info) {
		super(context);
		this.infoTitle = infoTitle;
		this.info = info;
	}

	/**
	 * Sets custom labels for the cancel and confirm items; null or empty keeps the layout's own
	 * text.
	 */
	public GDPublicDialog(Context context, String infoTitle, String cancerStr, String sureStr) {
		super(context);
		this.infoTitle = infoTitle;
		this.cancerStr = cancerStr;
		this.sureStr = sureStr;
	}

	/**
	 * contentInfo fills the txt_info_reson line, and isEdite false makes the edit box read-only.
	 */
	public GDPublicDialog(Context context, String infoTitle, String info,String contentInfo,boolean isEdite) {
		super(context);
		this.infoTitle = infoTitle;
		this.info = info;
		this.isEdite=isEdite;
		this.contentInfo=contentInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.email_gd_dialog_input);
		initView();
	}

	private void initView() {
		infoTitleTv = (TextView) this.findViewById(R.id.txt_title_info);
		resonText = (EditText) this.findViewById(R.id.edit_account);
		cancerTv = (TextView) this.findViewById(R.id.cancer_tv);
		sureTv = (TextView) this.findViewById(R.id.sure_tv);
		txt_info_reson = (TextView) this.findViewById(R.id.txt_info_reson);
		if(!TextUtils.isEmpty(contentInfo)){
			txt_info_reson.setText(contentInfo);
		}
		// Only the false case is applied, so an enabled box stays as the layout made it.
		if(!isEdite){
			resonText.setEnabled(isEdite);
		}
		if (!TextUtils.isEmpty(infoTitle)) {
			infoTitleTv.setText(infoTitle);
		}
		if (!TextUtils.isEmpty(cancerStr)) {
			cancerTv.setText(cancerStr);
		}
		if (!TextUtils.isEmpty(sureStr)) {
			sureTv.setText(sureStr);
		}
		cancerTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mOnMeetingInputDialogListner != null) {
					mOnMeetingInputDialogListner.dismissClick();
				}
			}
		});
		sureTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String reson = resonText.getText().toString().trim();
				// Empty input only shows a toast.
				if (TextUtils.isEmpty(reson)) {
					Toast.makeText(getContext(), getContext().getString(R.string.email_dialog_input_empty_str),
							Toast.LENGTH_LONG).show();
					return;
				}
				// With no listener set, a valid confirm does nothing, and in either case the
				// dialog stays open.
				if (mOnMeetingInputDialogListner != null) {
					mOnMeetingInputDialogListner.onSureClick(reson);
				}
			}
		});
	}

	public OnMeetingInputDialogListner getmOnMeetingInputDialogListner() {
		return mOnMeetingInputDialogListner;
	}

	public void setmOnMeetingInputDialogListner(OnMeetingInputDialogListner mOnMeetingInputDialogListner) {
		this.mOnMeetingInputDialogListner = mOnMeetingInputDialogListner;
	}
}
