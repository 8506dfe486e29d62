// Stand-in for the DisplayUtils of the NiceVideoPlayer build the app used (the library is not
// served): dp to px on the context's display.
package com.xiao.nicevideoplayer;

import android.content.Context;

public class DisplayUtils {

	public static int dip2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
