/*
 * Reads the display metrics of a context's resources to get the screen's pixel size and to convert
 * dp to px.
 */
package com.ralnevan.app.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dp to px.
 */
public class DisplayUtils {

	/**
	 * @return {宽, 高}，单位px
	 */
	public static int[] getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 11dp at density 1.5 is 16.5,
		// plus 0.5 casts to 17.
		return (int) (dpValue * scale + 0.5f);
	}
}
