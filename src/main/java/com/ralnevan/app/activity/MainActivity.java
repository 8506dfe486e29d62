/*
 * Hosts every top-level screen: fragments are swapped into frameContainer through BaseActivity's
 * manager, and the tab RadioGroup picks which one shows. Fragments call back through the public
 * setters to restyle the shared title bar and hide or show the bars. Creation runs in a fixed
 * order: views are bound, the home fragment is added, and only then does MainCore start the
 * version check. The back key goes to onActivityBack, which asks for a second press before
 * leaving.
 */
package com.ralnevan.app.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vellalor.fragment.interf.IActivityBack;
import com.ralnevan.app.R;
import com.ralnevan.app.base.BaseActivity;
import com.ralnevan.app.core.MainCore;
import com.ralnevan.app.fragment.HomeFragment;
import com.ralnevan.app.fragment.MyFragment;
import com.ralnevan.app.fragment.ProductsFragment;
import com.ralnevan.app.fragment.SearchFragment;
import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.util.Constanse;
import com.ralnevan.app.util.DialogTools;
import com.ralnevan.app.widget.AppDialog;

/**
 * 主界面: a title bar, the fragment container and four tabs (home, products, search, my). Home is
 * the main fragment; the other tabs are switched in on top of it.
 */
public class MainActivity extends BaseActivity<MainCore> implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		IActivityBack, IAsyncExcuter {

	private View topBanner;
	private ImageView leftImg;
	private ImageView rightImg;
	private TextView titleText;
	private RadioGroup banner;
	private RadioButton homeRadio;
	private RadioButton productsRadio;
	/**
	 * 点两次返回
	 */
	private long backClickTime;
	/**
	 * One Toast is made once and reused, so repeated presses show the same hint instead of
	 * stacking, and finish can cancel it.
	 */
	private Toast toast;

	/**
	 * 标题栏左侧图片的默认点击：其他功能对话框
	 */
	private View.OnClickListener leftImageClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogTools.showDialog(MainActivity.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		initData();
		// MainCore was built with this activity as its IAsyncExcuter, so the result of the check
		// comes back to excuteFinish.
		mCore.updata();
	}

	@Override
	public MainCore initCore() {
		return new MainCore(this, this);
	}

	@Override
	public int getFragmentParentId() {
		return R.id.frameContainer;
	}

	private void initView() {
		topBanner = findViewById(R.id.main_top_banner);
		leftImg = (ImageView) findViewById(R.id.fragment_left_img);
		rightImg = (ImageView) findViewById(R.id.fragment_right_img);
		titleText = (TextView) findViewById(R.id.fragment_title);
		banner = (RadioGroup) findViewById(R.id.banner);
		homeRadio = (RadioButton) findViewById(R.id.main_home);
		productsRadio = (RadioButton) findViewById(R.id.main_products);

		leftImg.setOnClickListener(leftImageClick);
		rightImg.setOnClickListener(this);
		banner.setOnCheckedChangeListener(this);
	}

	private void initData() {
		setOnActivityBack(this);
		toast = Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT);
		// The bars are bound above: HomeFragment.onResume calls the setters as soon as it is added.
		getManager().clearTask();
		getManager().add(new HomeFragment(), "HomeFragment");
	}

	public void setTitleVisibility(int visibility) {
		titleText.setVisibility(visibility);
	}

	public void setTitleText(String title) {
		titleText.setText(title);
	}

	public void setBannerVisibility(int visibility) {
		banner.setVisibility(visibility);
	}

	public void setTopBannerVisibility(int visibility) {
		topBanner.setVisibility(visibility);
	}

	public void setLeftImageResources(int resId) {
		leftImg.setImageResource(resId);
	}

	public void setRightImageResources(int resId) {
		rightImg.setImageResource(resId);
	}

	public void setRightImageVisibility(int visibility) {
		rightImg.setVisibility(visibility);
	}

	public void setLeftImageOnClick(View.OnClickListener listener) {
		leftImg.setOnClickListener(listener);
	}

	public View.OnClickListener getLeftImageClick() {
		return leftImageClick;
	}

	public void checkChangedHome() {
		// RadioGroup fires onCheckedChanged only when the checked button changes, so this returns
		// to home only if another tab was selected.
		homeRadio.setChecked(true);
	}

	public void setCheckChanged() {
		// Selecting the products tab runs onCheckedChanged, which puts
		// ProductsFragment.newInstance(0) on top.
		productsRadio.setChecked(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_right_img:
			AppDialog editDialog = new AppDialog(MainActivity.this);
			editDialog.show();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.main_home:
			// Home comes back through replaceToMain; the other tabs each build a new fragment
			// every time they are selected.
			getManager().replaceToMain();
			break;
		case R.id.main_products:
			getManager().replaceToTop(ProductsFragment.newInstance(0), "ProductsFragment");
			break;
		case R.id.main_search:
			getManager().replaceToTop(new SearchFragment(), "SearchFragment");
			break;
		case R.id.main_my:
			getManager().replaceToTop(new MyFragment(), "MyFragment");
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityBack() {
		long curTime = System.currentTimeMillis();
		// backClickTime starts at 0, so the first press always takes the else branch. For example,
		// presses at 10000 ms and 11500 ms are 1500 ms apart, under 3000, so the second press
		// closes the activity.
		if (curTime - backClickTime < 3 * 1000) {
			finish();
			// Cancelled so the hint does not stay on screen after the activity is gone.
			toast.cancel();
		} else {
			toast.show();
			// Each lone press restarts the 3-second window from now.
			backClickTime = System.currentTimeMillis();
		}
	}

	/**
	 * MainCore posts (code, Boolean optional, String gotoUrl) when the server has a newer version.
	 */
	@Override
	public void excuteFinish(Object... objs) {
		// Only the update code is handled. objs[1] and objs[2] must be a Boolean and a String in
		// that order, or the casts throw ClassCastException.
		if (MainCore.updataCode == (Integer) objs[0]) {
			showUpdateDialog((Boolean) objs[1], (String) objs[2]);
		}
	}

	private void showUpdateDialog(final boolean optional, String gotoUrl) {
		// A null or empty address falls back to the default download page.
		final String url = TextUtils.isEmpty(gotoUrl) ? Constanse.DOWNLOAD_APP_URL : gotoUrl;
		// optional sets both the message and whether back or an outside touch can dismiss the
		// dialog; a forced update can only be left through the positive button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("发现新版本")
				.setMessage(optional ? "有新版本可以下载，是否现在更新？" : "当前版本已停止使用，请更新后再使用。")
				.setCancelable(optional)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (ActivityNotFoundException e) {
							Toast.makeText(MainActivity.this, "未找到浏览器", Toast.LENGTH_SHORT).show();
						}
						// A forced update closes the activity whether or not a browser opened.
						if (!optional) {
							finish();
						}
					}
				});
		if (optional) {
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}
}
