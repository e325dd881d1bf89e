/*
 * A bottom bar view that inflates its own layout into this FrameLayout and turns taps on three
 * child views into calls on one IphoneEmailInterface. setFilterVisible switches the bar between a
 * filter row and a plain title. setFilterValue sets the filter row's label from the read and
 * attachment flags. Until setEmailInterface is called, taps are ignored.
 */
package com.dorlaria.email.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlaria.R;

public class IphoneEmailStateView extends FrameLayout implements View.OnClickListener {
	private ImageView passImg, wirteImg;
	private TextView checkTv;
	private IphoneEmailInterface emailInterface;
	private LinearLayout filter_ll;
	private TextView text_fliter_tv;

	public IphoneEmailStateView(Context context) {
		super(context);
		initView(context);
	}

	public IphoneEmailStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Both constructors run this, so views made in code and views made from XML get the same
	 * children and click wiring.
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.iphone_email_bottom_layout, this);
		passImg = (ImageView) findViewById(R.id.sign_img);
		wirteImg = (ImageView) findViewById(R.id.iphone_write_img);
		checkTv = (TextView) findViewById(R.id.check_tv_ing);
		filter_ll = (LinearLayout) findViewById(R.id.filter_ll);
		text_fliter_tv = (TextView) findViewById(R.id.text_fliter_tv);
		passImg.setOnClickListener(this);
		wirteImg.setOnClickListener(this);
		text_fliter_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatch goes by view id: sign_img calls mailFiter, iphone_write_img calls writeFiter
		// and text_fliter_tv calls choiceFilter.
		if (v.getId() == R.id.sign_img) {
			if (emailInterface != null) {
				emailInterface.mailFiter();
			}
		} else if (v.getId() == R.id.iphone_write_img) {
			if (emailInterface != null) {
				emailInterface.writeFiter();
			}
		} else if (v.getId() == R.id.text_fliter_tv) {
			if (emailInterface != null) {
				emailInterface.choiceFilter();
			}
		}
	}

	public interface IphoneEmailInterface {
		void mailFiter();

		void writeFiter();

		void choiceFilter();
	}

	public void setEmailInterface(IphoneEmailInterface emailInterface) {
		this.emailInterface = emailInterface;
	}

	public void setCheckTv(String checkTitle) {
		checkTv.setText(checkTitle);
	}

	/**
	 * The filter row and checkTv are shown one at a time, and the sign image's background follows
	 * the same flag.
	 */
	public void setFilterVisible(boolean isShow) {
		filter_ll.setVisibility(isShow ? View.VISIBLE : View.GONE);
		checkTv.setVisibility(isShow ? View.GONE : View.VISIBLE);
		passImg.setBackgroundResource(isShow ? R.drawable.iphone_pass_some_thing_yes : R.drawable.iphone_pass_some_thing_no);
	}

	/**
	 * The flags are compared case-insensitively against Y, N and the empty string. isRead must not
	 * be null, because it is the receiver of every comparison. A null isAttachments matches
	 * nothing and falls through to the default label.
	 */
	public void setFilterValue(Context mContext, String isRead, String isAttachments) {
		if (isRead.equalsIgnoreCase("N") && isAttachments.equalsIgnoreCase("N")) {
			text_fliter_tv.setText(mContext.getString(R.string.email_no_read_text) + "," + mContext.getString(R.string.email_has_no_filter_text));
		} else if (isRead.equalsIgnoreCase("Y") && isAttachments.equalsIgnoreCase("N")) {
			text_fliter_tv.setText(mContext.getString(R.string.email_read_text) + "," + mContext.getString(R.string.email_has_no_filter_text));
		} else if (isRead.equalsIgnoreCase("Y") && isAttachments.equalsIgnoreCase("")) {
			text_fliter_tv.setText(mContext.getString(R.string.email_read_text));
		} else if (isRead.equalsIgnoreCase("N") && isAttachments.equalsIgnoreCase("")) {
			text_fliter_tv.setText(mContext.getString(R.string.email_no_read_text));
		} else if (isRead.equalsIgnoreCase("N") && isAttachments.equalsIgnoreCase("Y")) {
			// N with Y gives only the has_filter label, the same text as an empty isRead with Y,
			// so the read flag does not appear.
			text_fliter_tv.setText(mContext.getString(R.string.email_has_filter_text));
		} else if (isRead.equalsIgnoreCase("") && isAttachments.equalsIgnoreCase("Y")) {
			text_fliter_tv.setText(mContext.getString(R.string.email_has_filter_text));
		} else if (isRead.equalsIgnoreCase("") && isAttachments.equalsIgnoreCase("N")) {
			text_fliter_tv.setText(mContext.getString(R.string.email_has_no_filter_text));
		}else if(isRead.equalsIgnoreCase("Y")&&isAttachments.equalsIgnoreCase("Y")){
			text_fliter_tv.setText(mContext.getString(R.string.email_read_text)+"," +
					mContext.getString(R.string.email_has_filter_text));
		} else {
			// This is reached by empty with empty, by any value other than Y, N or empty (for
			// example isRead "X"), and by a null isAttachments.
			text_fliter_tv.setText(R.string.email_no_filter_text);
		}
	}
}
