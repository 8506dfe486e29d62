/*
 * Plays one video in a VideoView with a MediaController attached. newInstance stores a url
 * argument, and initVideoView, called from initView, reads that url, registers this fragment for
 * completion, error and prepared events, and sets the video URI. onStart then starts playback.
 * Player errors become short toasts, and the buffering and surface callbacks only log.
 */
package com.ralnevan.app.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.ralnevan.app.R;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.interf.ICore;

/**
 * 播放器
 */
public class PlayFragment extends BaseFragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
                MediaPlayer.OnBufferingUpdateListener, SurfaceHolder.Callback, MediaPlayer.OnVideoSizeChangedListener, View.OnClickListener {

    /**
     * Set in initVideoView; onStart and setVideoViewLayoutParams both use it, so initView must
     * have run before either.
     */
    private VideoView videoView;

    /**
     * Together with videoHeight, this is a size in pixels that only the non-fill branch of
     * setVideoViewLayoutParams writes.
     */
    private int videoWidth;

    private int videoHeight;

    private MediaController mediaController;

    private int intPositionWhenPause = -1;
   
    
    @Override
    public void initView() {
    	initVideoView();
    }

    @Override
    public void initData() {
    	
    }

    @Override
    public void initListener() {
    	
    }

    @Override
    public ICore initCore() {
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_play;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts playback each time the fragment becomes visible; VideoView holds the start
        // request until the stream is prepared, so this can run before onPrepared.
        videoView.start();
        videoView.setFocusable(true);
    }
    
    /**
     * initVideoView reads back only the url key of these arguments.
     */
    public static PlayFragment newInstance(int id, String title, String content, String url) {
        Bundle args = new Bundle();
        PlayFragment fragment = new PlayFragment();
        args.putInt("id", id);
        args.putString("title", title);
        args.putString("content", content);
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }
    
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.e("lym", "OnBufferingUpdateListener:" + percent);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.e("lym", "OnCompletionListener");
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The what and extra codes go through two separate switches, so one error can raise two
		// toasts; for example, an unknown error with an IO extra shows MEDIA_ERROR_UNKNOWN and
		// then MEDIA_ERROR_IO. Codes not listed show nothing.
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Toast.makeText(getActivity(), "MEDIA_ERROR_UNKNOWN",
					Toast.LENGTH_SHORT).show();
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			Toast.makeText(getActivity(), "MEDIA_ERROR_SERVER_DIED",
					Toast.LENGTH_SHORT).show();
			break;

		}

		switch (extra) {
		case MediaPlayer.MEDIA_ERROR_IO:
			Toast.makeText(getActivity(), "MEDIA_ERROR_IO",
					Toast.LENGTH_SHORT).show();
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			Toast.makeText(getActivity(), "MEDIA_ERROR_MALFORMED",
					Toast.LENGTH_SHORT).show();
			break;
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			Toast.makeText(getActivity(),
					"MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK",
					Toast.LENGTH_SHORT).show();
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			Toast.makeText(getActivity(), "MEDIA_ERROR_TIMED_OUT",
					Toast.LENGTH_SHORT).show();
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			Toast.makeText(getActivity(), "MEDIA_ERROR_UNSUPPORTED",
					Toast.LENGTH_SHORT).show();
			break;
		}
		// Returning false reports the error as unhandled, so VideoView goes on to its default
		// error handling after the toasts.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
		Log.e("lym", "format:"+format+"-----width:"+width+"-----height:"+height);

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

	}

	@Override
	public void onClick(View v) {

	}

	public void initVideoView() {
		videoView = (VideoView) findViewById(R.id.videoView);
		mediaController = new MediaController(getActivity());
		videoView.setMediaController(mediaController);
		// A timeout of 0 keeps the controller on screen until hide() is called, rather than
		// letting it fade after a few seconds.
		mediaController.show(0);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnTouchListener(this);
		// The url given to newInstance, else the fixed address
		Uri uri = Uri
				.parse(getArguments() != null ? getArguments().getString("url") : "http://media.example/A11.mp4");
		videoView.setVideoURI(uri);
		setVideoViewLayoutParams(1);
	}
	/**
	 * paramsType 1 stretches the view to all four edges of its RelativeLayout parent. Any other
	 * value sizes it to the display minus 50 pixels in each direction and centres it, so a 1080 by
	 * 1920 pixel display gives 1030 by 1870. The margin is in raw pixels, so it is physically
	 * smaller on denser screens.
	 */
	public void setVideoViewLayoutParams(int paramsType){
		if(1==paramsType){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			videoView.setLayoutParams(params);
		}else{
			DisplayMetrics dm = new DisplayMetrics();
			// Reads the display through the activity, so the fragment must be attached when this
			// branch runs.
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			videoHeight=dm.heightPixels-50;
			videoWidth=dm.widthPixels-50;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					videoWidth,videoHeight);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoView.setLayoutParams(params);
		}
		
	}
}
