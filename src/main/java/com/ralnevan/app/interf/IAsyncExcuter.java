/*
 * Callback for finished asynchronous work, receiving its results as varargs.
 */
package com.ralnevan.app.interf;

public interface IAsyncExcuter {

	public void excuteFinish(Object... data);
}
