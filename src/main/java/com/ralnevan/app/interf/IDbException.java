package com.ralnevan.app.interf;

/**
 * 数据库操作的的接口
 * 
 */
public interface IDbException {

	// 一些异常信息的处理，用来抓取数据库操作是可能发生的异常
	public void onDbException(Throwable e);
}
