// Stand-in for SnappyDB's com.snappydb.SnappydbException (the library's native part cannot run
// here): the checked error of every store call in com.snappydb.DB.
package com.snappydb;

public class SnappydbException extends Exception {

	public SnappydbException(String message) {
		super(message);
	}

	public SnappydbException(String message, Throwable cause) {
		super(message, cause);
	}
}
