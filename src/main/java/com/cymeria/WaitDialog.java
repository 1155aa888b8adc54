/*
 * Builds an indeterminate ProgressDialog with the given message and shows it at once. Callers keep
 * it through getDialog and must dismiss it themselves.
 */
package com.cymeria;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待提示框, 创建时即显示
 */
public class WaitDialog {

	private ProgressDialog mDialog;

	public WaitDialog(Context context, String message) {
		// 标签页里的子Activity没有自己的窗口, 对话框要挂在父Activity上
		if (context instanceof Activity && ((Activity) context).getParent() != null) {
			context = ((Activity) context).getParent();
		}
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(message);
		mDialog.setIndeterminate(true);
		mDialog.show();
	}

	public ProgressDialog getDialog() {
		return mDialog;
	}
}
