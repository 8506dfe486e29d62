/*
 * Two entry points, get and post, that start a network request.
 */
package com.ralnevan.app.interf;

public interface IHttpCollect {
	
	public void get();
	
	public void post();

}
