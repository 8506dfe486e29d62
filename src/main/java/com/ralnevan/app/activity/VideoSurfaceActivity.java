/*
 * Shows the intro layout and opens TvPlayLibraryActivity when the delayed runnable fires or the
 * intro is tapped, whichever comes first. Both paths call toTvActivity, whose body runs only once.
 */
package com.ralnevan.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.ralnevan.app.R;

/**
 * TV片头: shown the first time the TV library is opened after a launch. The intro shows for a
 * short time, or until it is tapped, and then the library opens in its place.
 */
public class VideoSurfaceActivity extends Activity {

	private static final long INTRO_MILLIS = 3000;

	private Handler handler = new Handler();
	/**
	 * Set on the first call, so a tap and the timer firing close together start the library only
	 * once.
	 */
	private boolean isToTv;

	private Runnable toTvRunnable = new Runnable() {
		@Override
		public void run() {
			toTvActivity();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_surface);
		findViewById(R.id.video_surface_intro).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toTvActivity();
			}
		});
		// After INTRO_MILLIS (3000 ms) the runnable moves on without a tap.
		handler.postDelayed(toTvRunnable, INTRO_MILLIS);
	}

	private void toTvActivity() {
		if (!isToTv) {
			isToTv = true;
			// A tap removes the pending timer so it cannot fire after this activity has finished.
			handler.removeCallbacks(toTvRunnable);
			startActivity(new Intent(this, TvPlayLibraryActivity.class));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Leaving early, for example with back, drops the timer so the library does not open
		// afterward.
		handler.removeCallbacks(toTvRunnable);
		super.onDestroy();
	}
}
