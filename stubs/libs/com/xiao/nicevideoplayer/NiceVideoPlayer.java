// Stand-in for the NiceVideoPlayer build the app used (com.xiao.nicevideoplayer; not served, and a
// video renderer is not rebuilt here): a view that keeps the player's state (address, idle,
// playing or paused, normal, full-screen or tiny window, seek bar and progress), shows its
// controller and fires the full-screen listeners. It decodes and draws no video.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.Map;

public class NiceVideoPlayer extends FrameLayout {
	private static final int STATE_IDLE = 0;
	private static final int STATE_PLAYING = 1;
	private static final int STATE_PAUSED = 2;
	private static final int MODE_NORMAL = 0;
	private static final int MODE_FULL_SCREEN = 1;
	private static final int MODE_TINY_WINDOW = 2;

	public interface EnterFullScreenListener {
		void enterFullScreen();
	}

	public interface ExitFullScreenListener {
		void exitTullScreen();
	}

	private int state = STATE_IDLE;
	private int mode = MODE_NORMAL;
	private int playerType;
	private RelativeLayout videoViewParent;
	private NiceVideoPlayerController controller;
	private String url;
	private Map<String, String> headers;
	private boolean seekVisible = true;
	private float playProgress;
	private EnterFullScreenListener enterFullScreenListener;
	private ExitFullScreenListener exitFullScreenListener;

	public NiceVideoPlayer(Context context) {
		this(context, null);
	}

	public NiceVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
	}

	public void setPlayerType(int playerType) {
		this.playerType = playerType;
	}

	public void setVideoViewParent(RelativeLayout videoViewParent) {
		this.videoViewParent = videoViewParent;
	}

	public void setController(NiceVideoPlayerController controller) {
		if (this.controller != null)
			removeView(this.controller);
		this.controller = controller;
		controller.setNiceVideoPlayer(this);
		addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setUp(String url, Map<String, String> headers) {
		this.url = url;
		this.headers = headers;
	}

	/** Starts playing the address set up, if the player is idle and has one. */
	public void start() {
		if (state == STATE_IDLE && url != null)
			openMediaPlayer();
	}

	/** Opens the address set up and plays it. */
	public void openMediaPlayer() {
		NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
		// Only marks the player as playing: unlike the library, nothing is decoded or drawn, and
		// url, headers and playerType are never read.
		state = STATE_PLAYING;
	}

	public void pause() {
		if (state == STATE_PLAYING)
			state = STATE_PAUSED;
	}

	public void restart() {
		if (state == STATE_PAUSED)
			state = STATE_PLAYING;
	}

	public boolean isIdle() {
		return state == STATE_IDLE;
	}

	public void setSeekVisible(boolean seekVisible) {
		this.seekVisible = seekVisible;
	}

	public void setmPlayPrgress(float playProgress) {
		this.playProgress = playProgress;
	}

	public boolean isFullScreen() {
		return mode == MODE_FULL_SCREEN;
	}

	public boolean isTinyWindow() {
		return mode == MODE_TINY_WINDOW;
	}

	/** Called by the controller's full-screen button. */
	public void enterFullScreen() {
		if (mode == MODE_FULL_SCREEN)
			return;
		// Only the mode and bars change; the library also turns the Activity to landscape and
		// moves the player into its content view.
		mode = MODE_FULL_SCREEN;
		NiceUtil.hideActionBar(getContext());
		if (enterFullScreenListener != null)
			enterFullScreenListener.enterFullScreen();
	}

	public void exitFullScreen() {
		if (mode != MODE_FULL_SCREEN)
			return;
		mode = MODE_NORMAL;
		NiceUtil.showActionBar(getContext());
		if (exitFullScreenListener != null)
			exitFullScreenListener.exitTullScreen();
	}

	public void exitTinyWindow() {
		if (mode == MODE_TINY_WINDOW)
			mode = MODE_NORMAL;
	}

	public void setEnterFullScreenListener(EnterFullScreenListener listener) {
		enterFullScreenListener = listener;
	}

	public void setExitFullScreenListener(ExitFullScreenListener listener) {
		exitFullScreenListener = listener;
	}

	/** Leaves full screen and goes back to idle; called by NiceVideoPlayerManager. */
	void release() {
		exitFullScreen();
		exitTinyWindow();
		state = STATE_IDLE;
	}
}
