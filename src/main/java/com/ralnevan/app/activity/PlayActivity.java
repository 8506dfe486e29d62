/*
 * Sets up the VideoView and its controls in onCreate, then ties playback to the lifecycle: it
 * starts when visible, pauses when leaving the foreground and is released on destroy.
 */
package com.ralnevan.app.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ralnevan.app.R;

/**
 * 播放器: plays the "url" extra in a VideoView with a MediaController.
 */
public class PlayActivity extends Activity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		videoView = (VideoView) findViewById(R.id.videoView);
		MediaController mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		String url = getIntent().getStringExtra("url");
		// A missing extra leaves no source set, so start in onStart has nothing to play.
		if (url != null) {
			videoView.setVideoURI(Uri.parse(url));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		videoView.pause();
	}

	@Override
	protected void onDestroy() {
		// Stops and releases the player before the activity is torn down.
		videoView.stopPlayback();
		super.onDestroy();
	}
}
