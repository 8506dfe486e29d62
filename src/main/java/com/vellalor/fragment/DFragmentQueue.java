/*
 * Keeps the page stack. mainFragment sits at the bottom, outside the map; memoryTagList orders the
 * stacked tags with index 0 as the top; and memoryTask maps each stacked tag to its fragment, so
 * the list and the map must change together. A continue page can be shown over the top without
 * entering the list. Every switch calls the leaving page's onPause, the entering page's onResume,
 * the leaving page's onStop, then the entering page's onStart or onRestart, and onDestroy last
 * when the leaving page is dropped.
 */
package com.vellalor.fragment;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DFragmentQueue {
	/**
	 * 存储每个fragment的数据
	 */
	private Map<String, DFragment> memoryTask = new HashMap<String, DFragment>(
			5);

	/**
	 * 按照先后顺序维护显示的界面tag
	 */
	private List<String> memoryTagList = new ArrayList<String>();

	private DFragment mainFragment;

	private DFragment continueFragment;

	/**
	 * While true, getTopFragment returns the continue page and the next fowordFragment steps back
	 * from it.
	 */
	private boolean isContinueFragmentShowed;

	public DFragment getContinueFragment() {
		return continueFragment;
	}

	/**
	 * Sets continue mode before onCreate, so the view is placed at each onStart instead of at
	 * creation.
	 */
	public void setContinueFragment(DFragment continueFragment) {
		if (continueFragment != null) {
			this.continueFragment = continueFragment;
			this.continueFragment.setContinueView(true);
			Bundle params = this.continueFragment.getArguments();
			this.continueFragment.onCreate(params);
		}
	}

	public int getCount() {
		return mainFragment == null ? 0 : (this.memoryTask.size() + 1); // 1是主fragment
	}

	public DFragment getMainFragment() {
		return mainFragment;
	}

	public void setMainFragment(DFragment mainFragment) {
		if (this.mainFragment == null && mainFragment != null) {
			this.mainFragment = mainFragment;
			Bundle params = mainFragment.getArguments();
			this.mainFragment.onCreate(params);
			this.mainFragment.onResume();
			this.mainFragment.onStart();
		}
	}

	public void showContinueFragment() {
		// Needs at least one stacked page; the top at index 0 stays in the list beneath the
		// continue page.
		if (continueFragment != null && !isContinueFragmentShowed) {
			isContinueFragmentShowed = true;
			String key = memoryTagList.get(0);
			DFragment fragment = memoryTask.get(key);
			fragment.onPause();
			continueFragment.onResume();
			fragment.onStop();
			continueFragment.onStart();
		}
	}

	public DFragment getTopFragment() {
		return isContinueFragmentShowed ? continueFragment
				: (memoryTagList.size() > 0 ? memoryTask.get(memoryTagList
						.get(0)) : null);
	}

	public DFragment findFragmentWithTag(String tag) {
		return memoryTask.get(tag);
	}

	/**
	 * Expects a new tag already created and pushed to index 0. It switches from index 1, or from
	 * main when only one page is stacked. Example: [C, B] leaves B for C, and [C] leaves main for
	 * C.
	 */
	public void toNextFragment() {
		if (memoryTagList.size() >= 2) {
			String nextKey = memoryTagList.get(1);
			String key = memoryTagList.get(0);
			DFragment nextFragment = memoryTask.get(nextKey);
			DFragment fragment = memoryTask.get(key);
			nextFragment.onPause();
			fragment.onResume();
			nextFragment.onStop();
			fragment.onStart();
		} else if (memoryTagList.size() == 1) {
			String key = memoryTagList.get(0);
			DFragment fragment = memoryTask.get(key);
			mainFragment.onPause();
			fragment.onResume();
			mainFragment.onStop();
			fragment.onStart();
		}
	}

	/**
	 * Like toNextFragment, but the page left is removed and destroyed; with one stacked page
	 * nothing happens.
	 */
	public void toNextFragmentNoCach() {
		if (memoryTagList.size() > 1) {
			String nextKey = memoryTagList.remove(1);
			String key = memoryTagList.get(0);
			DFragment nextFragment = memoryTask.remove(nextKey);
			DFragment fragment = memoryTask.get(key);
			nextFragment.onPause();
			fragment.onResume();
			nextFragment.onStop();
			fragment.onStart();
			nextFragment.onDestroy();
		}
	}

	/**
	 * @return 如果存在可返回的fragment，那么返回true，否则返回false
	 */
	public boolean fowordFragment() {
		// Cases in order: leave the continue page, which is kept, for the top; pop the top and
		// show the next stacked page; pop the only stacked page and show main. If the page left
		// has a back bundle, the shown page gets onBackResume with its code instead of onResume.
		// Returns false, changing nothing, when only main is left.
		boolean isFoword = true;
		if (isContinueFragmentShowed) {
			isContinueFragmentShowed = false;
			String fowordKey = memoryTagList.get(0);
			DFragment fowordFragment = memoryTask.get(fowordKey);
			continueFragment.onPause();
			if (continueFragment.getBackBundle() != null) {
				fowordFragment.onBackResume(continueFragment.getBackCode(),
						continueFragment.getBackBundle());
			} else {
				fowordFragment.onResume();
			}
			continueFragment.onStop();
			fowordFragment.onRestart();
		} else if (memoryTagList.size() > 1) {
			String currentKey = memoryTagList.remove(0);
			String fowordKey = memoryTagList.get(0);
			DFragment currentFragment = memoryTask.remove(currentKey);
			DFragment fowordFragment = memoryTask.get(fowordKey);
			currentFragment.onPause();
			if (currentFragment.getBackBundle() != null) {
				fowordFragment.onBackResume(currentFragment.getBackCode(),
						currentFragment.getBackBundle());
			} else {
				fowordFragment.onResume();
			}
			currentFragment.onStop();
			fowordFragment.onRestart();
			currentFragment.onDestroy();
			System.out.println("memorySize:" + memoryTagList.size() + "!!!");
		} else if (memoryTagList.size() == 1 && mainFragment != null) {
			String currentKey = memoryTagList.remove(0);
			DFragment currentFragment = memoryTask.remove(currentKey);
			currentFragment.onPause();
			if (currentFragment.getBackBundle() != null) {
				mainFragment.onBackResume(currentFragment.getBackCode(),
						currentFragment.getBackBundle());
			} else {
				mainFragment.onResume();
			}
			currentFragment.onStop();
			mainFragment.onRestart();
			currentFragment.onDestroy();
		} else {
			isFoword = false;
		}
		return isFoword;
	}

	/**
	 * clearAll also drops main, leaving the new tag as the only entry. The new fragment gets no
	 * onCreate here, and the list must not be empty.
	 */
	public void replaceNoCathe(DFragment fragment, String tag) {/*清除之前的队列，并将tag对应的fragment替换*/
		fragment.setTag(tag);
		String key = memoryTagList.remove(0);
		DFragment oldFragment = memoryTask.remove(key);
		clearAll();
		memoryTagList.add(tag);
		memoryTask.put(tag, fragment);
		oldFragment.onPause();
		fragment.onResume();
		oldFragment.onStop();
		fragment.onStart();
		oldFragment.onDestroy();
	}

	/**
	 * With one stacked page, a different tag is created and swapped in, and the old page is
	 * destroyed. With none, the fragment is created, pushed and switched to from main. With more,
	 * a stacked tag is reached by dropping the pages between the top and it and then stepping
	 * back, without using the passed fragment. Example: [A, B, C, D] with C drops B, pops A and
	 * shows C.
	 */
	public void replaceToTop(DFragment fragment, String tag) {/*
															 * replace到top，如果fragment在队列里，则只切换；如果
															 * 不在，则放到队列的最前并切换
															 */
		// 如果只有一个fragment，则切换，销毁
		if (memoryTagList.size() == 1) {
			if (!fragment.getTag().equals(memoryTagList.get(0))) {
				Bundle params = fragment.getArguments();
				fragment.onCreate(params);
				String key = memoryTagList.remove(0);
				DFragment oldFragmengt = memoryTask.remove(key);
				memoryTagList.add(tag);
				memoryTask.put(tag, fragment);
				oldFragmengt.onPause();
				fragment.onResume();
				oldFragmengt.onStop();
				fragment.onStart();
				oldFragmengt.onDestroy();
			}
		} else if (memoryTagList.size() == 0) {
			Bundle params = fragment.getArguments();
			fragment.onCreate(params);
			memoryTagList.add(tag);
			memoryTask.put(tag, fragment);
			toNextFragment();
		} else {// 否则替换第一个fragment
			if (isInQueue(tag)) {// fragment 在队列的中间但不在顶部
				clearFragmentBeforeTheTag(tag);// 清除该tag之前的fragment
				/***** 切换到顶部的fragment 开始 ****/
				fowordFragment();// 切换
				/***** 切换到顶部的fragment 结束 ****/
			} else {
				// Example: [A, B, C] with N sets A aside, destroys B and C, creates N, and puts A
				// back on top to give [A, N]. fowordFragment then pops A, so N is restarted.
				String key = memoryTagList.remove(0);
				DFragment oldFragment = memoryTask.remove(key);// 删除第一个fragment
				int size = memoryTagList.size();
				// The size is read once because each pass removes index 0.
				for (int i = 0; i < size; i++) {
					DFragment needRemoveFragment = memoryTask
							.remove(memoryTagList.remove(0));
					needRemoveFragment.onDestroy();
				}
				memoryTagList.add(tag);
				memoryTask.put(tag, fragment);

				Bundle params = fragment.getArguments();
				fragment.onCreate(params);

				memoryTagList.add(0, key);
				memoryTask.put(key, oldFragment);

				fowordFragment();
			}
		}
	}

	/**
	 * Stacked pages below the top are destroyed with no switch. The top then switches straight to
	 * main and is destroyed; for example, [A, B, C] ends with only main.
	 */
	public void replaceToMain() {
		if (memoryTagList.size() != 0) {
			int size = memoryTagList.size();
			for (int i = 1; i < size; i++) {
				String key = memoryTagList.remove(1);
				DFragment needRemoveFragment = memoryTask.remove(key);
				needRemoveFragment.onDestroy();
			}
			String needRemoveKey = memoryTagList.remove(0);
			DFragment fragment = memoryTask.remove(needRemoveKey);
			fragment.onPause();
			mainFragment.onResume();
			fragment.onStop();
			mainFragment.onRestart();
			fragment.onDestroy();
		}
	}

	public void replaceByTag(String tag) {
		// Needs three stacked pages. Example: [A, B, C] with C drops B and pops A to show C; with
		// a tag not below the top, B and C go and main is shown.
		if (memoryTagList.size() >= 3) {
			clearFragmentBeforeTheTag(tag);
			// 切换到第一个fragment
			fowordFragment();
		}
	}

	/**
	 * Keeps index 0 and destroys, with no pause or stop, each entry below it until indexTag. A top
	 * or absent indexTag leaves only the top; for example, [A, B, C] with A leaves [A].
	 */
	public void clearFragmentBeforeTheTag(String indexTag) {/* 清除标记tag之前的所有fragment */
		int size = memoryTagList.size();
		for (int i = 1; i < size; i++) {
			String key = memoryTagList.get(1);
			// 只清除顶部到tag部分的fragment
			if (key.equals(indexTag)) {
				break;
			} else {
				memoryTagList.remove(1);
				DFragment fragment = memoryTask.remove(key);
				fragment.onDestroy();
			}
		}
	}

	/**
	 * 替换对应的fragment
	 * 
	 * @param fragment
	 * @param tag
	 */
	public synchronized void replaceFragment(DFragment fragment, String tag) {
		// A stacked page with the same tag is destroyed first, so the new one is pushed fresh to
		// the top before the switch.
		if (memoryTagList.remove(tag)) {// 已在队列中的同tag fragment先销毁
			memoryTask.remove(tag).onDestroy();
		}
		addFragmentToTask(fragment, tag);
		toNextFragment();
	}

	public synchronized void replaceFragmentNoCach(DFragment fragment,
			String tag) {
		if (memoryTagList.remove(tag)) {
			memoryTask.remove(tag).onDestroy();
		}
		addFragmentToTask(fragment, tag);
		toNextFragmentNoCach();
	}

	/**
	 * 添加fragment到队列（该队列已侧重使用栈）
	 * 
	 * @param fragment
	 * @param tag
	 *            ：相当于HashCode保证每个fragment的不重复
	 */
	public synchronized void addFragmentToTask(DFragment fragment, String tag) {
		// An already stacked tag changes nothing; otherwise the fragment is tagged, created and
		// pushed to index 0 with no switch.
		if (!isInQueue(tag)) {
			fragment.setTag(tag);
			Bundle params = fragment.getArguments();
			fragment.onCreate(params);

			memoryTask.put(tag, fragment);
			memoryTagList.add(0, tag);
		}
	}

	public boolean isInQueue(String tag) {
		boolean isInQueue = false;
		if (tag != null) {
			for (String tmpTag : memoryTagList) {
				if (tag.equals(tmpTag)) {
					isInQueue = true;
					break;
				}
			}
		}
		return isInQueue;
	}

	/**
	 * Drops references only: no page, main included, gets onDestroy.
	 */
	public void clearAll() {/*清除所有的fragment的缓存*/
		mainFragment = null;
		memoryTask.clear();
		memoryTagList.clear();
	}

}
