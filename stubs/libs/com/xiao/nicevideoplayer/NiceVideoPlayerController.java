// Stand-in for the NiceVideoPlayer build's com.xiao.nicevideoplayer.NiceVideoPlayerController
// (the library is not served): the layer over the player with its cover image, its title and a
// full-screen button that toggles the player's full screen.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stacks a cropped cover image, a white padded title at the top and a bottom-right button that
 * toggles the attached player's full screen; taps do nothing until setNiceVideoPlayer runs.
 */
public class NiceVideoPlayerController extends FrameLayout {
	private final ImageView image;
	private final TextView title;
	private NiceVideoPlayer player;

	public NiceVideoPlayerController(Context context) {
		super(context);
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setPadding(pad, pad, pad, pad);
		addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
		TextView fullScreen = new TextView(context);
		fullScreen.setText("全屏");
		fullScreen.setTextColor(Color.WHITE);
		fullScreen.setPadding(pad, pad, pad, pad);
		fullScreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player == null)
					return;
				if (player.isFullScreen())
					player.exitFullScreen();
				else
					player.enterFullScreen();
			}
		});
		addView(fullScreen, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setImage(int resId) {
		image.setImageResource(resId);
	}

	void setNiceVideoPlayer(NiceVideoPlayer player) {
		this.player = player;
	}
}
