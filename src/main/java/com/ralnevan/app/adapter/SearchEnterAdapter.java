/*
 * Chooses the row content by the runtime type of each item: products and news share the
 * title_list_item row, with the detail line prefixed by a kind label. Callers hand in one mixed
 * list, so the adapter stays raw and checks each element with instanceof.
 */
package com.ralnevan.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.base.CommonBaseAdapter;
import com.ralnevan.app.beans.NDataBean;
import com.ralnevan.app.beans.PDataBean;
import com.ralnevan.app.util.StringTools;

import java.util.List;

/**
 * 搜索结果: products (PDataBean, name and price) and news (NDataBean, title and date) in one list.
 * Raw, because products and news arrive as lists of different types.
 */
@SuppressWarnings("rawtypes")
public class SearchEnterAdapter extends CommonBaseAdapter {

	@SuppressWarnings("unchecked")
	public SearchEnterAdapter(Context context, List datas) {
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
		Object item = mDatas.get(position);
		// An item of neither type leaves the row's texts as they were last bound.
		if (item instanceof PDataBean) {
			PDataBean product = (PDataBean) item;
			holder.title.setText(StringTools.replaceAll(product.getPname()));
			// A null price or date leaves just the label and its wide space, never the text
			// "null".
			holder.detail.setText("产品　" + (product.getPrice() == null ? "" : product.getPrice()));
		} else if (item instanceof NDataBean) {
			NDataBean news = (NDataBean) item;
			holder.title.setText(news.getNtittle());
			holder.detail.setText("资讯　" + (news.getNcreatdate() == null ? "" : news.getNcreatdate()));
		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView detail;
	}
}
