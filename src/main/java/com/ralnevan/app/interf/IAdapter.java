/*
 * Declares list-style operations for adding, inserting at a position, replacing, and clearing
 * items of type T.
 */
package com.ralnevan.app.interf;

import java.util.List;

public interface IAdapter<T> {
	
	public void addOne(T t);

	public void addOne(int location, T t);

	public void addList(List<T> list);

	public void addList(int location, List<T> list);
	
	public void updateOne(int location,T t);
	
	public void updateAll(List<T> list);
	
	public void clear();

}
