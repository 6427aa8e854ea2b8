package com.sellelia.ehui.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Yes/no dialogs.
 */
public class MMAlert {

	/**
	 * Shows a dialog with a title, a message and two buttons; each button closes it and then
	 * runs its listener.
	 */
	public static AlertDialog showAlert(Context context, String msg, String title, String yes, String no,
			boolean cancelable, DialogInterface.OnClickListener lYes, DialogInterface.OnClickListener lNo) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(yes, lYes)
				.setNegativeButton(no, lNo)
				.setCancelable(cancelable)
				.create();
		dialog.show();
		return dialog;
	}
}
