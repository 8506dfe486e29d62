/*
 * Binds each Product's picture into a plain ImageView for GalleryFlow. Pictures load
 * asynchronously through the shared ImageLoader with the product display options.
 */
package com.ralnevan.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnevan.app.base.CommonBaseAdapter;
import com.ralnevan.app.beans.Product;
import com.ralnevan.app.util.ImageLoadOptions;

/**
 * One picture per product for GalleryFlow, each 3/5 of the gallery's height.
 */
public class GalleryAdapter extends CommonBaseAdapter<Product> {

	public GalleryAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are always ImageViews created below, so the cast holds.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The height is taken once, when the view is made: a 500-pixel gallery gives 500*3/5 =
			// 300, and a gallery not yet measured gives 0. Recycled views keep their old height.
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, parent.getHeight() * 3 / 5));
		}
		// Called on every bind, so a recycled view is pointed at this product's picture.
		ImageLoader.getInstance().displayImage(mDatas.get(position).getPic(), imageView,
				ImageLoadOptions.getProductOptions());
		return imageView;
	}
}
