/*
 * Builds the two app folder paths under external storage and returns null when storage is not
 * mounted, so callers must check for null.
 */
package com.ralnevan.app.util;

import android.os.Environment;

import java.io.File;

public class DownloadUtils {
    public static String getDownloadPath(){
        String path = null;
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The path has no trailing separator and is not created on disk here.
            path = Environment.getExternalStorageDirectory()+File.separator+"ralnevan";
        }
        return path;
    }

    public static String getTvDownloadPath(){
        String path = null;
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = Environment.getExternalStorageDirectory()+File.separator+"quanjiantv";
        }
        return path;
    }

}
