// Stand-in for NiceVideoPlayer's com.xiao.nicevideoplayer.NiceVideoPlayerManager (the library is
// not served): keeps the one player that is playing, and releases it.
package com.xiao.nicevideoplayer;

public class NiceVideoPlayerManager {
	private static NiceVideoPlayerManager manager;
	private NiceVideoPlayer current;

	public static synchronized NiceVideoPlayerManager instance() {
		if (manager == null)
			manager = new NiceVideoPlayerManager();
		return manager;
	}

	void setCurrentNiceVideoPlayer(NiceVideoPlayer player) {
		if (current != null && current != player)
			current.release();
		current = player;
	}

	public void releaseNiceVideoPlayer() {
		if (current != null) {
			current.release();
			current = null;
		}
	}
}
