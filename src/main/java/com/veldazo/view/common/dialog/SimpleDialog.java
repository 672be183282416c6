/*
 * Shows a one-button alert. Pressing the button closes it and, when a listener is given, passes
 * the dialog to it.
 */
package com.veldazo.view.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SimpleDialog {

	private SimpleDialog() {
	}

	public static AlertDialog alert(Context context, String title, String message, String button,
			final OnOkClickListener l) {
		// Not cancelable, so back and taps outside do nothing; only the button closes it.
		final AlertDialog dlg = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setCancelable(false).create();
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (l != null) {
					l.onClick(dlg);
				}
			}
		});
		dlg.show();
		return dlg;
	}

	public interface OnOkClickListener {
		void onClick(AlertDialog dlg);
	}
}
