/*
 * Makes the loading dialog with the CustomProgressDialog theme and the customprogressdialog
 * layout, centred in its window.
 */
package com.zenrotro.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.zenrotro.localstrip.R;

/**
 * The loading dialog shown while a request is on its way.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * All three settings, the theme, the layout and the centred gravity, are applied here before
	 * the dialog is handed back for the caller to show.
	 */
	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}
}
