/*
 * Holds a list and an inflater for subclasses. Every mutator changes the list and then calls
 * notifyDataSetChanged so the view redraws. getItemId is the position, so ids shift when items are
 * added or removed.
 */
package com.ralnevan.app.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.ralnevan.app.interf.IAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 基类Adapter: subclasses only write getView. A null list counts as empty. updateAll keeps the
 * list it is given, so callers may hand the same list again after changing it.
 *
 * @param <T> 列表项
 */
public abstract class CommonBaseAdapter<T> extends BaseAdapter implements IAdapter<T> {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<T> mDatas;

	public CommonBaseAdapter(Context context) {
		this(context, null);
	}

	public CommonBaseAdapter(Context context, List<T> datas) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Kept by reference, not copied: changes the caller makes show after the next notify, and
		// clear empties the caller's list too.
		mDatas = datas == null ? new ArrayList<T>() : datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void addOne(T t) {
		mDatas.add(t);
		notifyDataSetChanged();
	}

	@Override
	public void addOne(int location, T t) {
		mDatas.add(location, t);
		notifyDataSetChanged();
	}

	@Override
	public void addList(List<T> list) {
		// A null list adds nothing but still triggers a redraw.
		if (list != null) {
			mDatas.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public void addList(int location, List<T> list) {
		if (list != null) {
			// location must be within 0..size, or List.addAll throws IndexOutOfBoundsException.
			mDatas.addAll(location, list);
		}
		notifyDataSetChanged();
	}

	@Override
	public void updateOne(int location, T t) {
		mDatas.set(location, t);
		notifyDataSetChanged();
	}

	@Override
	public void updateAll(List<T> list) {
		// Swaps the reference, so a later clear or add acts on this new list.
		mDatas = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	@Override
	public void clear() {
		mDatas.clear();
		notifyDataSetChanged();
	}
}
