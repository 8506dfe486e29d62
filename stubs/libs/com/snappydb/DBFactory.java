// Stand-in for SnappyDB's com.snappydb.DBFactory: opens the key-value store of com.snappydb.DB in
// the app's files dir (files/snappydb).
package com.snappydb;

import android.content.Context;

import java.io.File;

public class DBFactory {

	public static DB open(Context context) throws SnappydbException {
		return new DB(new File(context.getFilesDir(), "snappydb"));
	}
}
