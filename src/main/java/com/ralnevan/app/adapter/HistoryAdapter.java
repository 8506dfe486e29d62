/*
 * Fills the shared title_list_item row with a HistoryBean's title and, for entries that carry a
 * price, a second line. Rows are recycled through a ViewHolder tag.
 */
package com.ralnevan.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.base.CommonBaseAdapter;
import com.ralnevan.app.beans.HistoryBean;

import java.util.List;

/**
 * 浏览记录: the title of each page seen, and the price of a product.
 */
public class HistoryAdapter extends CommonBaseAdapter<HistoryBean> {

	public HistoryAdapter(Context context, List<HistoryBean> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.title_list_item, parent, false);
			convertView.setTag(holder);
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.detail = (TextView) convertView.findViewById(R.id.item_detail);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HistoryBean item = mDatas.get(position);
		holder.title.setText(item.getTitle());
		// Both text and visibility are set on every bind because the row may be recycled: a
		// product row reused for a page without a price must lose its old price and hide the line.
		holder.detail.setText(item.getPrice() == null ? "" : item.getPrice());
		holder.detail.setVisibility(item.getPrice() == null ? View.GONE : View.VISIBLE);
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView detail;
	}
}
