// Stand-in for NiceVideoPlayer's com.xiao.nicevideoplayer.NiceUtil (the library is not served):
// the time text of a position, and hiding or showing the action bar and status bar of an Activity.
package com.xiao.nicevideoplayer;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import java.util.Locale;

public class NiceUtil {

	/** Milliseconds as "mm:ss", or "HH:mm:ss" from one hour on; a negative time gives "00:00". */
	public static String formatTime(long milliseconds) {
		long seconds = Math.max(0, milliseconds) / 1000;
		long hours = seconds / 3600;
		if (hours > 0)
			return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	public static void hideActionBar(Context context) {
		// A wrapped context is ignored here, unlike the library, which unwraps a ContextWrapper to
		// its Activity.
		if (!(context instanceof Activity))
			return;
		Activity activity = (Activity) context;
		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null)
			actionBar.hide();
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void showActionBar(Context context) {
		if (!(context instanceof Activity))
			return;
		Activity activity = (Activity) context;
		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null)
			actionBar.show();
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
