/*
 * Shows each QA item as one text row holding its question content, inflating a qa_list_item row
 * only when no recycled view is supplied.
 */
package com.ralnevan.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.base.CommonBaseAdapter;
import com.ralnevan.app.beans.QA;

import java.util.List;

public class QAListAdapter extends CommonBaseAdapter<QA> {
    public QAListAdapter(Context context) {
        super(context);
    }

    public QAListAdapter(Context context, List<QA> datas) {
        super(context, datas);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
            holder = new ViewHolder();
            // Passing the parent with attachToRoot false gives the row layout parameters from the
            // parent without adding it there, since the list adds the row itself.
            convertView = mInflater.inflate(R.layout.qa_list_item, parent, false);
            convertView.setTag(holder);
            holder.text = (TextView) convertView.findViewById(R.id.text_item1);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		QA item=(QA) getItem(position);
		holder.text.setText(item.getQcontent());
		return convertView;
	}
	
     class ViewHolder {
        TextView text;
    }
}
