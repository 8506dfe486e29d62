// Stand-in for Vitamio's io.vov.vitamio.utils.Log (the library is not served): a debug line in
// the Android log, the message formatted with its arguments.
package io.vov.vitamio.utils;

public class Log {
	private static final String TAG = "Vitamio";

	public static void d(String msg, Object... args) {
		android.util.Log.d(TAG, args.length == 0 ? msg : String.format(msg, args));
	}
}
