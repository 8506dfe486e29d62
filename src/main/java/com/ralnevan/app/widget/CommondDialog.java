/*
 * A dialog with no title whose only content is an indeterminate ProgressBar, shown on a
 * transparent window.
 */
package com.ralnevan.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Loading dialog: a spinning ProgressBar on a clear background, shown while a request runs.
 * A tap outside does not close it; dismiss() does.
 */
public class CommondDialog extends Dialog {

	public CommondDialog(Context context) {
		super(context);
		// This must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
	}
}
