/*
 * Builds a new OtherFunctionDialog for the given context and shows it, on every call.
 */
package com.ralnevan.app.util;

import android.content.Context;

import com.ralnevan.app.widget.OtherFunctionDialog;

/**
 * Dialogs opened from several screens.
 */
public class DialogTools {

	/**
	 * 显示其他功能对话框
	 */
	public static void showDialog(Context context) {
		new OtherFunctionDialog(context).show();
	}
}
