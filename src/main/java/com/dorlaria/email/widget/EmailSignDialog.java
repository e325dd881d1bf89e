/*
 * Shows a small modal dialog, 500 by 350 pixels, with two bulk actions on the mail list and a
 * cancel item. Each action tap goes to the given presenter, if there is one, and leaves the dialog
 * open. Only the cancel item, the back key or a touch outside the dialog closes it.
 */
package com.dorlaria.email.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.email.presenter.IMailListPersenter;

public class EmailSignDialog {

	public static void showSignDialog(Context context,final IMailListPersenter mailListPersenter,View positionView) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("");
		// The context must be an Activity; any other Context throws ClassCastException on this
		// cast.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View views = inflater.inflate(R.layout.email_sign_dialog_layout, null);
		final TextView email_all_sigh_ready_read_tv =(TextView) views.findViewById(R.id.email_all_sigh_ready_read_tv);
		final TextView email_all_sigh_star_tv =(TextView) views.findViewById(R.id.email_all_sigh_star_tv);
		TextView email_cancer_tv = (TextView) views.findViewById(R.id.email_cancer_tv);
		email_all_sigh_ready_read_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mailListPersenter!=null){
					mailListPersenter.signAllEmailReadyRead();
				}
			}
		});
		email_all_sigh_star_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mailListPersenter!=null){
					mailListPersenter.signAllEmaiStar();
				}
			}
		});
		builder.setView(views);
		final AlertDialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		email_cancer_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The size is in raw pixels and is set after show(), so it applies to the window that
		// already exists.
		dialog.getWindow().setLayout(500,350);
	}
}
