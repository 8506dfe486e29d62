/*
 * Front end for switching pages in a DFragmentActivity. Methods that take a fragment attach it to
 * the activity, register this manager as its load listener, then hand the stack change to a
 * DFragmentQueue. As the listener, the manager places handed-over views in the activity's fragment
 * parent view and removes views that are taken back. The first page added becomes main. replace
 * moves to the UI thread when it is called from another thread.
 */
package com.vellalor.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.vellalor.fragment.interf.IFragmentBack;

public class DFragmentManager implements DFragmentLoadListener {


	private DFragmentActivity context;

	private DFragmentQueue queue;

	private View curentView;
	private View backView;

	private IFragmentBack onFragmentBack;
	
	public void setOnFragmentBack(IFragmentBack onFragmentBack) {
		this.onFragmentBack = onFragmentBack;
	}

	public DFragmentManager(DFragmentActivity context) {
		this.context = context;
		queue = new DFragmentQueue();
	}

	/**
	 * Ignored when tag already names the current page. Off the main thread, a UIRunnable with the
	 * same three steps is posted to the UI handler and runs later.
	 */
	public void replace(DFragment fragment, String tag) {/*替换为tag对应的fragment*/
		if (!tag.equals(getCurrentFragment().getTag())) {
			long currentThreadId = Thread.currentThread().getId();
			long mainThreadId = context.getMainLooper().getThread().getId();
			System.out.println("-------------------------------"
					+ currentThreadId + ":" + mainThreadId);
			if (currentThreadId == mainThreadId) {
				fragment.setLoadListener(this);
				fragment.onAttach(context);
				queue.replaceFragment(fragment, tag);
			} else {
				UIRunnable uiRunnable = new UIRunnable(fragment, tag, context,
						this);
				context.getUiHandler().post(uiRunnable);
			}
		}
	}
	
	/**
	 * Also empties the parent view, since clearing the queue calls no onDestroy, so no view is
	 * taken back.
	 */
	public void clearTask() {
		curentView = null;
		queue.clearAll();
		context.getFragmentParentView().removeAllViews();
	}

	/**
	 * Ignored unless a page is stacked above main. Example: stack [B] plus C becomes [C, B]; C
	 * starts, then B is removed and destroyed, leaving [C].
	 */
	public void replaceNoCach(DFragment fragment, String tag) {/*替换但不缓存fragment*/
		if (queue.getCount() > 1) {
			fragment.setLoadListener(this);
			fragment.onAttach(context);
			queue.replaceFragmentNoCach(fragment, tag);
		}
	}

	/**
	 * A count of 1 means only main exists; above 1, the queue's top, or the continue page while it
	 * is shown, is current.
	 */
	public DFragment getCurrentFragment() {/*获取当前的fragment*/
		return queue.getCount() > 1 ? queue.getTopFragment() : queue.getCount() == 1 ? queue
				.getMainFragment() : null;
	}

	public DFragment getMainFragment() {
		return queue.getMainFragment();
	}

	public int getQueueCount() {
		return queue.getCount();
	}

	/**
	 * IFragmentBack hears only of steps that happened, so it always receives true.
	 */
	public boolean back() {
		boolean isFowordFragment = queue.fowordFragment();
		if (isFowordFragment) {
			if (onFragmentBack != null) {
				onFragmentBack.onFragmentBack(isFowordFragment);
			}
		} 
		return isFowordFragment;
	}

	public void finish() {
		queue.clearAll();
	}

	/**
	 * An empty queue makes the fragment main, and it is created, resumed and started at once.
	 * Otherwise it is only created and pushed on top, with no switch, unless its tag is already
	 * stacked.
	 */
	public void add(DFragment fragment, String tag) {/*将fragment添加到队列的顶部*/
		fragment.setLoadListener(this);
		fragment.onAttach(context);
		if (queue.getCount() == 0) {
			fragment.setTag(tag);
			queue.setMainFragment(fragment);
		} else {
			queue.addFragmentToTask(fragment, tag);
		}
	}

	/**
	 * The continue page is created at once but is shown only by showContinue.
	 */
	public void setContinueFragment(DFragment fragment, String tag) {/*将继承自其他fragment的fragment设置到队列的顶部，创建完成后不切换*/
		fragment.setLoadListener(this);
		fragment.onAttach(context);
		fragment.setTag(tag);
		queue.setContinueFragment(fragment);
	}

	public void showContinue() {/*切换到继承自其他view的fragmet*/
		queue.showContinueFragment();
	}

	/**
	 * Drops both animations so that this switch runs without them.
	 */
	public void replaceToTop(DFragment fragment, String tag) {/*切换到栈顶，如果不存在，则将其放到栈顶*/
		if (fragment != null) {
			fragment.setLoadListener(this);
			fragment.setTag(tag);
			fragment.onAttach(context);
			fragment.setOutAnimation(null);
			fragment.setInAnimation(null);
		}
		queue.replaceToTop(fragment, tag);
	}

	public void replaceToMain() {
		queue.replaceToMain();
	}

	public void replaceByTag(String tag) {
		queue.replaceByTag(tag);
	}

	/**
	 * Pages without a background get white. The touch listener consumes every event, and the empty
	 * click listener makes the view clickable.
	 */
	@Override
	public void onLoadViewOver(String tag, View contentView,
			boolean isNeedAddView) {
		if (contentView.getBackground() == null) {
			contentView.setBackgroundColor(Color.WHITE);
		}
		this.curentView = contentView;
		this.curentView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		this.curentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		if (isNeedAddView) {
			context.getFragmentParentView().addView(this.curentView);
		}
	}

	@Override
	public void onFragmentStart(String tag) {
	}

	@Override
	public void onFragmentDisdroy(String tag, View contentView) {
		context.getFragmentParentView().removeView(contentView);
	}

	private class UIRunnable implements Runnable {

		private DFragment fragment;
		private String tag;
		private DFragmentActivity context;
		private DFragmentLoadListener loadListener;

		public UIRunnable(DFragment fragment, String tag,
				DFragmentActivity context, DFragmentLoadListener loadListener) {
			this.fragment = fragment;
			this.tag = tag;
			this.context = context;
			this.loadListener = loadListener;
		}

		@Override
		public void run() {
			fragment.setLoadListener(loadListener);
			fragment.onAttach(context);
			queue.replaceFragment(fragment, tag);
		}

	}

	enum ReplaceType {
		replace, replaceToMain, replaceToTop
	}

}
