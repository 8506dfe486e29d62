/*
 * Builds the path external storage root, then package name, then .fragment, and creates those
 * folders. The root is read once, when the class loads. makeFragmentDirs creates the package
 * folder before the .fragment folder because mkdir makes only one level; a folder that already
 * exists is left as it is.
 */
package com.vellalor.fragment;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DFragmentFileUtil {
	private final static String SDCARD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	private final static String DIR = ".fragment";

	public static void makeFragmentDirs(Context context) {
		String packagePATH = SDCARD_PATH + "/"
				+ context.getApplicationInfo().packageName;
		String fragmentPATH = getFragmentDir(context);

		File packageFile = new File(packagePATH);
		if (!packageFile.exists()) {
			packageFile.mkdir();
		}
		File fragmentFile = new File(fragmentPATH);
		if (!fragmentFile.exists()) {
			fragmentFile.mkdir();
		}
	}

	public static String getFragmentDir(Context context) {
		return SDCARD_PATH + "/" + context.getApplicationInfo().packageName
				+ "/" + DIR;
	}

}
