/*
 * Turns byte counts into short size strings and hands a local file to whatever app can view it.
 */
package com.ralnevan.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class FileTools {

    /**
     * *  文件格式化
     */
    public static String formatFileSize(long file_size) {
        int sub_string = 0;
        String file_size_String = null;
        // Units step by 1024. Exactly 1048576 bytes falls into the MB branch and gives "1.00MB".
        if (file_size >= 1024 * 1024 * 1024) {
            sub_string = String.valueOf((float) file_size / (1024 * 1024 * 1024)).indexOf(
                    ".");
            // Appending "000" guarantees at least two digits after the point, and the cut keeps
            // exactly two, so the value is truncated, not rounded. Example: 1536 gives 1.5, then
            // "1.5000", then "1.50KB".
            file_size_String = ((float) file_size / (1024 * 1024 * 1024) + "000").substring(
                    0, sub_string + 3) + "GB";
        } else if (file_size >= 1024 * 1024) {
            sub_string = String.valueOf((float) file_size / (1024 * 1024)).indexOf(".");
            file_size_String = ((float) file_size / (1024 * 1024) + "000").substring(0,
                    sub_string + 3) + "MB";
        } else if (file_size >= 1024) {
            sub_string = String.valueOf((float) file_size / 1024).indexOf(".");
            file_size_String = ((float) file_size / 1024 + "000").substring(0,
                    sub_string + 3) + "KB";
        } else if (file_size < 1024) {
            // Every size under 1024, including negative ones, ends here as a plain byte count.
            file_size_String = Long.toString(file_size) + "B";
        }
        return file_size_String;
    }

    public static void openFile(Context context, File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //设置intent的Action属性
        intent.setAction(Intent.ACTION_VIEW);
        //设置intent的data和Type属性
        Uri uri = Uri.fromFile(file);
        // The wildcard type leaves the choice of app to the system. FLAG_ACTIVITY_NEW_TASK lets a
        // non-activity context start the viewer.
        intent.setDataAndType(uri, "*/*");
        //跳转
        context.startActivity(intent);
    }
}
