/*
 * A page that lives inside a DFragmentActivity and is moved through its lifecycle by outside
 * calls, recording the last step in status. onCreate inflates the getContentViewId layout once and
 * hands the view to the load listener for placement. In normal mode the listener takes the view
 * back at onDestroy; with isContinueView set, the view is handed over at each onStart and taken
 * back at each onStop. backCode and backBundle carry a result to the page shown after a step back.
 */
package com.vellalor.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

public abstract class DFragment implements View.OnTouchListener {

	private DFragmentLoadListener loadListener;
	private View contentView;
	private DFragmentActivity activity;
	private Bundle params;
	private String tag;
	private Animation inAnimation;
	private Animation outAnimation;
	private Life_status status;
	private LayoutInflater layoutInflater;
	private Bundle backBundle;
	private int backCode;
	private boolean hasCreated;
	private boolean isContinueView;
	/**
	 * Passed negated as isNeedAddView, so the listener adds the view only on the first hand-over
	 * since creation or since onFragmentDisdroy cleared this flag.
	 */
	private boolean hasParent;

	public boolean isContinueView() {
		return isContinueView;
	}

	public void setContinueView(boolean isContinueView) {
		this.isContinueView = isContinueView;
	}

	public LayoutInflater getLayoutInflater() {
		return layoutInflater;
	}

	public int getBackCode() {
		return backCode;
	}

	public void setBackCode(int backCode) {
		this.backCode = backCode;
	}

	public DFragmentManager getManager() {
		return activity.getManager();
	}

	public DFragmentActivity getActivity() {
		return activity;
	}

	public void onAttach(DFragmentActivity activity) {
		this.activity = activity;
	}

	public Bundle getBackBundle() {
		return backBundle;
	}

	public void setBackBundle(Bundle backBundle) {
		this.backBundle = backBundle;
	}

	public Life_status getStatus() {
		return status;
	}

	public void setStatus(Life_status status) {
		this.status = status;
	}

	public void setLoadListener(DFragmentLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	/**
	 * Without a listener nothing happens. Otherwise the fragment then registers itself as the
	 * view's touch listener, replacing any touch listener the listener set, so touches reach
	 * onTouchEvent.
	 */
	public void onLoadViewOver() {
		if (loadListener != null) {
			loadListener.onLoadViewOver(getTag(), contentView, !hasParent);
			contentView.setOnTouchListener(this);
			hasParent = true;
		}
	}

	public void onFragmentStart() {
		if (loadListener != null) {
			loadListener.onFragmentStart(getTag());
		}
	}

	public void onFragmentDisdroy() {
		if (loadListener != null) {
			hasParent = false;
			loadListener.onFragmentDisdroy(getTag(), contentView);
		}
	}

	public Bundle getArguments() {
		return params;
	}

	public void setArguments(Bundle params) {
		this.params = params;
	}

	public Animation getInAnimation() {
		return inAnimation;
	}

	public void setInAnimation(Animation inAnimation) {
		this.inAnimation = inAnimation;
	}

	public Animation getOutAnimation() {
		return outAnimation;
	}

	public void setOutAnimation(Animation outAnimation) {
		this.outAnimation = outAnimation;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public View getContentView() {
		return contentView;
	}

	public View onCreateView(LayoutInflater layoutInflater) {
		return layoutInflater.inflate(getContentViewId(), null);
	}

	public <T extends View> T findViewById(int resId) {
		return contentView.findViewById(resId);
	}

	/**
	 * Needs onAttach first, because the inflater comes from the activity. A second call does
	 * nothing until onDestroy resets hasCreated. In continue mode the view is handed over in
	 * onStart rather than here.
	 */
	public void onCreate(Bundle savedInstanceState) {
		if (!hasCreated) {
			this.params = savedInstanceState;
			layoutInflater = LayoutInflater.from(activity);
			contentView = onCreateView(layoutInflater);
			if (!isContinueView) {
				onLoadViewOver();
			}
			hasCreated = true;
			setStatus(Life_status.onCreate);
			if (inAnimation != null) {
				this.getContentView().startAnimation(inAnimation);
			}
		}
	}

	/**
	 * Tag, arguments and view are cleared after any take-back, so a reused instance needs a new
	 * tag and new arguments before onCreate.
	 */
	public void onDestroy() {
		if (outAnimation != null) {
			this.getContentView().startAnimation(outAnimation);
		}
		setStatus(Life_status.onDisdroy);
		if (!isContinueView) {
			onFragmentDisdroy();
		}
		hasCreated = false;
		params = null;
		contentView = null;
		tag = null;
		layoutInflater = null;
	}

	public void onPause() {
		setStatus(Life_status.onPasue);
	}

	/**
	 * Unlike onStart, this never hands the view over; it only notifies the listener of the start.
	 */
	public void onRestart() {
		setStatus(Life_status.onRestart);
		onFragmentStart();
	}

	public void onResume() {
		setStatus(Life_status.onResume);
	}

	public void onStart() {
		if (isContinueView) {
			onLoadViewOver();
		}
		setStatus(Life_status.onStart);
		onFragmentStart();
	}

	/**
	 * The default ignores the code and bundle; subclasses override it to read a result left by the
	 * page just closed.
	 */
	public void onBackResume(int code, Bundle backBundle) {
		onResume();
	}

	/**
	 * In continue mode the view leaves the parent at every stop, so it is only placed while the
	 * page is started.
	 */
	public void onStop() {
		setStatus(Life_status.onStop);
		if (isContinueView) {
			onFragmentDisdroy();
		}
	}

	public Resources getResources() {
		return getActivity().getResources();
	}

	public String getString(int resId) {
		return getActivity().getResources().getString(resId);
	}

	public String getString(int resId, Object... formatArgs) {
		return getActivity().getResources().getString(resId, formatArgs);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public abstract int getContentViewId();

	/**
	 * Steps back one page through the manager; with only main left, it changes nothing.
	 */
	public void finish() {
		getManager().back();
	}

	public Context getApplicationContext() {
		return getActivity().getApplicationContext();
	}

	public Object getSystemService(String name) {
		return getActivity().getSystemService(name);
	}

	@Override
	public boolean onTouch(View v, MotionEvent evet) {
		return this.onTouchEvent(evet);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	public void runOnUI(Runnable runnable) {
		getActivity().runOnUiThread(runnable);
	}

	public enum Life_status {
		onCreate, onResume, onStart, onRestart, onPasue, onStop, onDisdroy
	}
}
