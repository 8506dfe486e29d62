// Stand-in for Vitamio's io.vov.vitamio.LibsChecker (the library and its native media libraries
// are not served): the libraries count as present, so the check passes and starts nothing.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity context) {
		// Always true; Vitamio's can start its setup Activity and return false.
		return true;
	}
}
