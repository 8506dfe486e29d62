/*
 * Shows a full-screen splash layout, then after a fixed delay opens either the main screen or the
 * guide screen. It first resets the "TvSplasyTag" int preference to 0. It then reads the
 * "isFirstIn" flag from the "first_pref" preferences: false goes to MainActivity, while true or
 * unset goes to GuideViewActivity. Key-up events are consumed, so keys do not skip the wait.
 */
package com.ralnevan.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.ralnevan.app.R;
import com.ralnevan.app.util.PreferenceManager;

import java.util.Timer;
import java.util.TimerTask;

public class StartFlashActivity extends Activity {
	
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	
	/**
	 * Both branches wait this long (3 s) before navigating.
	 */
	private static final long SPLASH_DELAY_MILLIS = 3000;
	
	boolean isFirstIn = false;
	private String avdUrl = "/Adv";

	private View parent;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Build.VERSION.SDK is a string, so it is turned into a string and parsed back to an int
		// for the level check.
		String sdk = String.valueOf(Build.VERSION.SDK);
		// 判断系统的SDK是否大于设定值
		if (Integer.valueOf(sdk) >= 14) {
			// From API 14 up, the navigation bar is hidden as well as the status bar.
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_start_flash);
		init();
	}

	private void init() {
		PreferenceManager.getInstance().putInt("TvSplasyTag", 0);

		SharedPreferences preferences = getSharedPreferences(
				SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// 取得相应的值，如果没有该值，说明还未写入，用true作为默认值
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		// 判断是否第一次登陆，如果不是则直接进入，延迟3秒。
		if (!isFirstIn) {
			// The task runs on the Timer's own thread, not the UI thread, after
			// SPLASH_DELAY_MILLIS, and then cancels the timer, which ends that thread.
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				public void run() {
					tomain();
					timer.cancel();
				}
			};
			timer.schedule(task, SPLASH_DELAY_MILLIS);
		} else {
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				public void run() {
					toguide();
					timer.cancel();
				}
			};
			timer.schedule(task, SPLASH_DELAY_MILLIS);
		}

	}

	/**
	 * Guard so tomain starts MainActivity and finishes only once, even if called again.
	 */
	private boolean isToMain;

	private void tomain() {
		if (!isToMain) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			isToMain = true;
		}
	}

	@Override
	protected void onDestroy() {
		// Swaps the splash layout for a plain white view before the activity is torn down.
		View view = new View(this);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        setContentView(view);
		super.onDestroy();
		parent = null;
	}

	/**
	 * 跳转到引导页
	 */
	private void toguide() {
		Intent intent = new Intent();
		intent.setClass(StartFlashActivity.this, GuideViewActivity.class);
		// SINGLE_TOP reuses a GuideViewActivity already on top of the task instead of stacking a
		// second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning true consumes every key-up, so nothing reaches the default handling while the
		// splash is showing.
		return true;
	}

}
