/*
 * Fills a ListView with Writings entries, each row showing title, time and writer, using the
 * inflater and item list of CommonBaseAdapter.
 */
package com.ralnevan.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.base.CommonBaseAdapter;
import com.ralnevan.app.beans.Writings;

import java.util.List;

public class WritingsListAdapter extends CommonBaseAdapter<Writings> {

    public WritingsListAdapter(Context context) {
        super(context);
    }

    public WritingsListAdapter(Context context, List<Writings> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; its holder is stored as the
        // view's tag so later calls reuse the found TextViews instead of searching again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.writings_list_item, parent, false);
            // The tag refers to the holder object itself, so filling its fields after setTag still
            // reaches later calls.
            convertView.setTag(holder);
            holder.writingsTitle = (TextView) convertView.findViewById(R.id.writings_title);
            holder.writingsTime = (TextView) convertView.findViewById(R.id.writings_time);
            holder.writer = (TextView) convertView.findViewById(R.id.writer);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem comes from the base class and returns Object, hence the cast; each field is set
        // on every call so a recycled row shows no stale text.
        Writings writings = (Writings) getItem(position);
        holder.writingsTitle.setText(writings.getWritingsTitle());
        holder.writingsTime.setText(writings.getWritingsTime());
        holder.writer.setText(writings.getWriter());
        return convertView;
    }

    class ViewHolder {
        TextView writingsTitle;
        TextView writingsTime;
        TextView writer;
    }
}
