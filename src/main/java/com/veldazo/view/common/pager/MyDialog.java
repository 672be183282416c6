/*
 * Builds AlertDialogs titled 提示 and shows them immediately. The plain alerts close when their
 * button is pressed. The action dialogs attach the caller's View listener directly to the positive
 * button. showReloginDialog opens LoginActivity from the given context.
 */
package com.veldazo.view.common.pager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.veldazo.view.LoginActivity;

/**
 * The app's dialogs; each show method shows its dialog and returns it.
 */
public class MyDialog {

	/** The last action dialog; the screens' button listeners cancel it. */
	public static AlertDialog dlg;

	private MyDialog() {
	}

	public static AlertDialog showAlertDialog(Context context, String message) {
		AlertDialog d = new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", null).create();
		d.show();
		return d;
	}

	public static AlertDialog showConNetDialog(Context context) {
		// A plain alert with a fixed message for a failed network connection.
		return showAlertDialog(context, "网络连接失败，请检查网络后重试");
	}

	public static AlertDialog showReloginDialog(final Context context) {
		AlertDialog d = new AlertDialog.Builder(context).setTitle("提示").setMessage("登录已失效，请重新登录")
				.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(context, LoginActivity.class));
					}
				}).setNegativeButton("取消", null).create();
		d.show();
		return d;
	}

	public static AlertDialog showAlertActionDialog(Context context, View.OnClickListener l,
			String button, String message) {
		// Only this method, and showAlertActionDialogd through it, store the dialog in dlg.
		// Confirm and exit dialogs are only returned, so their listeners need that return value to
		// close them.
		dlg = actionDialog(context, l, button, message, null);
		return dlg;
	}

	public static AlertDialog showAlertActionDialogd(Context context, View.OnClickListener l,
			String button, String message) {
		// The same dialog as showAlertActionDialog, and it is also kept in dlg.
		return showAlertActionDialog(context, l, button, message);
	}

	public static AlertDialog showConfirmDialog(Context context, View.OnClickListener l, String message) {
		return actionDialog(context, l, "确定", message, "取消");
	}

	public static AlertDialog showExitDialog(Context context, View.OnClickListener l) {
		return actionDialog(context, l, "确定", "确定要退出登录吗？", "取消");
	}

	public static AlertDialog showLoadingDialog(Context context) {
		// A ProgressDialog is an AlertDialog, so it can be returned as one. Nothing here makes it
		// non-cancelable, so back closes it.
		ProgressDialog d = new ProgressDialog(context);
		d.setMessage("加载中...");
		d.show();
		return d;
	}

	/**
	 * A dialog whose button runs l; it stays open until the listener cancels it.
	 */
	private static AlertDialog actionDialog(Context context, final View.OnClickListener l,
			String button, String message, String cancel) {
		final AlertDialog d = new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setCancelable(false).setPositiveButton(button, null).setNegativeButton(cancel, null)
				.create();
		d.show();
		// Set only after show, since getButton gives null until show has built the dialog. This
		// replaces the button's own handling, which would close the dialog.
		d.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(l);
		return d;
	}
}
