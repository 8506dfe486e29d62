/*
 * Fills news rows with each item's title, content, time and picture, reusing recycled rows through
 * a ViewHolder kept in the row's tag. The content goes through StringTools.replaceAll before it is
 * shown, and the picture is loaded by Universal Image Loader with the shared ImageLoadOptions.
 */
package com.ralnevan.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnevan.app.R;
import com.ralnevan.app.base.CommonBaseAdapter;
import com.ralnevan.app.beans.News;
import com.ralnevan.app.util.ImageLoadOptions;
import com.ralnevan.app.util.StringTools;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends CommonBaseAdapter<News> {
    ArrayList<News> list;

    public NewsListAdapter(Context context, List<News> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views are looked up once; a recycled row takes its holder
        // back from the tag set here.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.new_list_item, null);
            convertView.setTag(holder);
            holder.newsTitle = (TextView) convertView.findViewById(R.id.news_title);
            holder.newsContent = (TextView) convertView.findViewById(R.id.news_content);
            holder.newsTime = (TextView) convertView.findViewById(R.id.news_time);
            holder.newsImg = (ImageView) convertView.findViewById(R.id.news_img);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads mDatas directly, so position must be within its current size.
        News item = mDatas.get(position);
        holder.newsTitle.setText(item.getNewTitle());
        holder.newsContent.setText(StringTools.replaceAll(item.getNewContent()));
        holder.newsTime.setText(item.getNewTime());
        // A null or empty picture URL sets the default drawable instead, so a recycled row never
        // keeps the previous item's image.
        if (item.getNewPic() != null && !"".equals(item.getNewPic())) {
            ImageLoader.getInstance().displayImage(item.getNewPic(), holder.newsImg, ImageLoadOptions.getOptions());
        } else {
            holder.newsImg.setImageResource(R.drawable.defualt_bg);
        }
        return convertView;
    }

    class ViewHolder {
        TextView newsTitle;
        TextView newsContent;
        TextView newsTime;
        ImageView newsImg;
    }
}
