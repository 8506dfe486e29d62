/*
 * Receives either a response string or an error, each tagged with the caller's request code.
 */
package com.ralnevan.app.interf;

public interface INetCallBack {

	public static final int NET_ERROR = -1;

	public void onCallBack(String response, int code);

	public void onCallError(Throwable e, int code, String msg);

}
