/*
 * Callback receiving one string from network work.
 */
package com.ralnevan.app.net;

public interface INetWorkCallBack {

	public void onNetWorkCallBack(String str);
}
