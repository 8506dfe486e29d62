/*
 * Shows each String of the list in a text_view cell, recycling cells as the grid scrolls.
 */
package com.ralnevan.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.base.CommonBaseAdapter;

import java.util.List;

/**
 * TV grid cells, one text each.
 */
public class TVGridAdapter extends CommonBaseAdapter<String> {

	public TVGridAdapter(Context context, List<String> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.text_view, parent, false);
		}
		((TextView) convertView).setText(mDatas.get(position));
		return convertView;
	}
}
