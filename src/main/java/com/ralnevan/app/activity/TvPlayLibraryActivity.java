/*
 * Hosts three tab fragments (home, play, my) in R.id.frameContainer and switches between them
 * through the base class's fragment manager when the bottom RadioGroup changes. onCreate sets up
 * the immersive, tinted status bar and builds the views and fragments. It also schedules a
 * repeating alarm that starts QjServices every minute and checks the Vitamio libraries. Back
 * presses reach onActivityBack, which finishes only on a second press within 3 seconds. A new
 * intent without a non-zero "message" extra switches to the play tab. The MusicPlayer singleton is
 * told when this screen resumes or is destroyed.
 */
package com.ralnevan.app.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.vellalor.fragment.interf.IActivityBack;
import com.ralnevan.app.R;
import com.ralnevan.app.base.BaseActivity;
import com.ralnevan.app.core.MainCore;
import com.ralnevan.app.fragment.TvHomeFragment;
import com.ralnevan.app.fragment.TvHomePlayFragment;
import com.ralnevan.app.fragment.TvMyFragment;
import com.ralnevan.app.services.QjServices;
import com.ralnevan.app.widget.AppDialog;
import com.ralnevan.app.widget.MusicPlayer;
import com.ralnevan.app.widget.TvHomePlayView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import io.vov.vitamio.LibsChecker;

public class TvPlayLibraryActivity extends
		BaseActivity<MainCore> implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, IActivityBack {

	private ProgressDialog dialog;
	private RadioGroup banner;
	private RadioButton tv_fragment_home;
	private RadioButton tv_fragment_play;
	private RadioButton tv_fragment_my;
	/**
	 * 首页的fragment
	 */
	private TvHomeFragment homeFragment;
	/**
	 * 我的fragment
	 */
	private TvMyFragment myFragment;
	private TvHomePlayFragment tvPlayFragment;
	/**
	 * 点两次返回
	 */
	private long backClickTime;
	private Toast toast;

	public TvHomePlayView tvHomePlayView;
	public View tvPlayView;
	/**
	 * Created in onCreate; setStatusColor dereferences it, so it must exist before that call.
	 */
	public SystemBarTintManager mTintManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before setContentView and only changes anything below Lollipop.
		smoothSwitchScreen();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		setContentView(R.layout.tv_activity_main);
		// Tint manager is created after the layout is set and before setStatusColor needs it.
		mTintManager = new SystemBarTintManager(this);
		// enable status bar tint
		mTintManager.setStatusBarTintEnabled(true);
		// enable navigation bar tint
		mTintManager.setNavigationBarTintEnabled(true);
		setStatusColor();

		initView();
		initData();
		// 每分钟轮询一次预约，开播前5分钟提醒
		PendingIntent polling = PendingIntent.getService(this, 0, new Intent(this, QjServices.class).setAction(QjServices.ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 60 * 1000, polling);

		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		// Important!!! This statement must place before any access to
		// libvitamio.so
		LibsChecker.checkVitamioLibs(TvPlayLibraryActivity.this);
	}

	@Override
	public MainCore initCore() {
		// No MainCore is supplied to BaseActivity.
		return null;
	}

	@Override
	public int getFragmentParentId() {
		// Fragments added through getManager are placed in this container.
		return R.id.frameContainer;
	}

	public void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		banner = (RadioGroup) findViewById(R.id.banner);
		tv_fragment_home = (RadioButton) findViewById(R.id.tv_fragment_home);
		tv_fragment_play = (RadioButton) findViewById(R.id.tv_fragment_paly);
		tv_fragment_my = (RadioButton) findViewById(R.id.tv_fragment_my);

		banner.setOnCheckedChangeListener(this);
	}

	public void initData() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Icon size scales from a 720 px-wide baseline, with integer division. On a 1080 px screen
		// this gives 1080*48/720 = 72 wide and 1080*56/720 = 84 for the bottom edge.
		int imgWidth = (width * 48)/720;
		int imgHeight = (width *56)/720;
		Drawable homeDrable = getResources().getDrawable(R.drawable.tv_home_button);
		// Bounds are left 0, top 8, right imgWidth, bottom imgHeight, so the drawn height is
		// imgHeight - 8 (76 px in the 1080 example).
		homeDrable.setBounds(0, 8, imgWidth, imgHeight);
		// setCompoundDrawables uses the bounds exactly as set, so setBounds must be called before
		// it.
		tv_fragment_home.setCompoundDrawables(null, homeDrable, null, null);
		Drawable playDrable = getResources().getDrawable(R.drawable.tv_play_button);
		playDrable.setBounds(0, 8, imgWidth, imgHeight);
		tv_fragment_play.setCompoundDrawables(null, playDrable, null, null);
		Drawable myDrable = getResources().getDrawable(R.drawable.tv_my_button);
		myDrable.setBounds(0, 8, imgWidth, imgHeight);
		tv_fragment_my.setCompoundDrawables(null, myDrable, null, null);
		// Registers this activity as the IActivityBack callback, so back presses arrive in
		// onActivityBack.
		setOnActivityBack(this);
		// One toast instance is kept so onActivityBack can cancel the same toast it showed.
		toast = Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT);
		// The manager's task is cleared before the fresh fragments are created and the first one
		// is added.
		getManager().clearTask();

		homeFragment = null;
		myFragment = null;
		tvPlayFragment = null;
		// Each tab's fragment is created once here and reused for every later switch.
		homeFragment = new TvHomeFragment();
		myFragment = new TvMyFragment();
		tvPlayFragment = new TvHomePlayFragment();

		// Called from onCreate on the UI thread, so runOnUiThread runs the add immediately.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getManager().add(homeFragment, "TvHomeFragment");
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A missing "message" extra reads as 0, so a plain intent switches to the play tab; any
		// non-zero value does nothing.
		int msgType = intent.getIntExtra("message", 0);
		if (msgType == 0) {
			// The switch is posted 800 ms later through the UI handler.
			getUiHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getManager().replaceToTop(tvPlayFragment,
							"PlayFragment");
					// If the play tab was not already checked, this also fires onCheckedChanged,
					// which calls replaceToTop for the play fragment again.
					tv_fragment_play.setChecked(true);
				}
			}, 800);
		}
	}

	/**
	 * Makes the view focusable, gives it focus, and asks the input method to show the soft
	 * keyboard for it.
	 */
	public void showKeyBord(View mEditText) {
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager) mEditText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditText, 0);
	}

	public void checkChangedHome() {
		tv_fragment_home.setChecked(true);
	}

	public void setKeyBordGone(View mEditText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Shows the keyboard with SHOW_FORCED and then hides it by the view's window token; the
		// result is a hidden keyboard.
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	public void setBannerVisibility(int visibility) {
		banner.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only this view id opens an AppDialog; clicks from any other id are ignored.
		case R.id.fragment_right_img:
			AppDialog editDialog = new AppDialog(TvPlayLibraryActivity.this);
			editDialog.show();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Notifies the MusicPlayer singleton after the base teardown.
		MusicPlayer.getInstance().callIsDown();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Notifies the MusicPlayer singleton each time this screen returns to the foreground.
		MusicPlayer.getInstance().callIsComing();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.tv_fragment_home:
			// The home tab uses replaceToMain instead of replaceToTop with homeFragment.
			getManager().replaceToMain();
			break;
		// Uses the layout id spelled tv_fragment_paly, which matches the findViewById lookup in
		// initView.
		case R.id.tv_fragment_paly:
			// The play and my tabs bring their kept fragment instance to the top under a fixed
			// tag.
			getManager().replaceToTop(tvPlayFragment, "PlayFragment");
			break;
		case R.id.tv_fragment_my:
			getManager().replaceToTop(myFragment, "TvMyFragment");
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityBack() {
		long curTime = System.currentTimeMillis();
		// Example: a press at 10000 ms shows the toast and stores 10000. A press at 12500 gives
		// 2500 < 3000 and finishes. A press at 13500 instead gives 3500, which shows the toast
		// again and restarts the window.
		if (curTime - backClickTime < 3 * 1000) {
			finish();
			toast.cancel();
		} else {
			toast.show();
			backClickTime = System.currentTimeMillis();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reapplies the tint colour after state is restored.
		setStatusColor();
	}

	private void smoothSwitchScreen() {
		// 使支持4.4版本的可以实现沉浸式状态栏
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// This runs before setContentView and uses the window's content frame, whose top is
			// padded by the system status_bar_height dimension.
			ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
			int identifier = getResources().getIdentifier("status_bar_height",
					"dimen", "android");
			int statusBarHeight = getResources().getDimensionPixelSize(
					identifier);
			mContentView.setPadding(0, statusBarHeight, 0, 0);
			// These flags let the layout extend under the status bar, and the padding keeps the
			// content below it.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	private void setStatusColor() {
		// The same tint colour is used on create and on restore.
		int color = Color.parseColor("#00b8d4");
		mTintManager.setTintColor(color);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
