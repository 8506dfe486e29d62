/*
 * Inflates my_grid_item once per recycled cell and keeps its three views in a ViewHolder tag. Each
 * bind copies the MyGridViewItem's icon, name and detail into them.
 */
package com.ralnevan.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.base.CommonBaseAdapter;
import com.ralnevan.app.beans.MyGridViewItem;

import java.util.List;

/**
 * "我的" grid cells: icon, name and a line of detail.
 */
public class MyGridViewAdapter extends CommonBaseAdapter<MyGridViewItem> {

	public MyGridViewAdapter(Context context, List<MyGridViewItem> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_grid_item, parent, false);
			// The holder rides on the cell's tag, so reused cells skip findViewById.
			convertView.setTag(holder);
			holder.img = (ImageView) convertView.findViewById(R.id.my_grid_item_img);
			holder.name = (TextView) convertView.findViewById(R.id.my_grid_item_name);
			holder.detail = (TextView) convertView.findViewById(R.id.my_grid_item_detail);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyGridViewItem item = mDatas.get(position);
		// getImg is passed as a drawable resource id, not a URL or a bitmap.
		holder.img.setImageResource(item.getImg());
		holder.name.setText(item.getName());
		// Every field is rewritten on each bind, so a recycled cell shows nothing of its previous
		// item.
		holder.detail.setText(item.getDateil());
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView name;
		TextView detail;
	}
}
