/*
 * Keeps a private copy of VideoBean items, refreshed by updateList, and draws each as a logo and
 * name cell. Each bind sets a new click listener for that cell's own bean. The listener builds a
 * VideoListFragment from the bean's web URL and puts it in through the hosting activity's fragment
 * manager.
 */
package com.ralnevan.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnevan.app.R;
import com.ralnevan.app.base.BaseActivity;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.fragment.VideoListFragment;
import com.ralnevan.app.util.ImageLoadOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Video cells (logo and name) for the search grids; owns its list and copies the caller's items.
 * A tap opens the video's page.
 */
public class TvSearchHotVideoAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Never null and changed only through updateList, so getCount and getView need no null checks.
	 */
	private List<VideoBean> list = new ArrayList<>();

	public TvSearchHotVideoAdapter(Context context) {
		this.context = context;
	}

	/**
	 * A null list is ignored and the current items stay.
	 */
	public void updateList(List<VideoBean> list) {
		// The contents are copied, so later changes to the caller's list do not reach the grid
		// until the next updateList. An empty list clears the grid.
		if (list != null) {
			this.list.clear();
			this.list.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across updates.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.tv_hot_video_item, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.tv_video_item_image);
		TextView textView = (TextView) convertView.findViewById(R.id.tv_video_item_title_text);
		final VideoBean videoBean = list.get(position);
		ImageLoader.getInstance().displayImage(videoBean.getLogo(), imageView, ImageLoadOptions.getProductOptions());
		textView.setText(videoBean.getName());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is appended with '&', so the web URL is expected to carry a query
				// already: "...?id=5" becomes "...?id=5&from_center=1". The context must be a
				// BaseActivity, or the cast throws ClassCastException on tap.
				VideoListFragment videoListFragment = new VideoListFragment(videoBean.getWebUrl() + "&from_center=1", true);
				((BaseActivity) context).getManager().replace(videoListFragment, "VideoListFragment");
			}
		});
		return convertView;
	}
}
