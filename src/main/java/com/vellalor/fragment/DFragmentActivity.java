/*
 * Lazily creates its DFragmentManager, its fragment parent view and a main-thread Handler. The
 * back key goes through a fixed order: a set IFragmentBack first, then the manager's back(), then
 * a set IActivityBack, and finally finish().
 */
package com.vellalor.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.vellalor.fragment.interf.IActivityBack;
import com.vellalor.fragment.interf.IFragmentBack;

/**
 * Activity that stacks DFragment views in the view named by getFragmentParentId. Subclasses call
 * setContentView after super.onCreate, so the parent view is looked up on first use.
 */
public abstract class DFragmentActivity extends Activity {

	private DFragmentManager manager;
	private ViewGroup fragmentParentView;
	private Handler uiHandler;
	private IFragmentBack onFragmentBack;
	private IActivityBack onActivityBack;

	public DFragmentManager getManager() {
		if (manager == null) {
			manager = new DFragmentManager(this);
		}
		return manager;
	}

	public ViewGroup getFragmentParentView() {
		if (fragmentParentView == null) {
			// The view is looked up once and cached. If it is called before setContentView the
			// lookup finds nothing, and the null is retried on the next call.
			fragmentParentView = (ViewGroup) findViewById(getFragmentParentId());
		}
		return fragmentParentView;
	}

	public abstract int getFragmentParentId();

	public Handler getUiHandler() {
		if (uiHandler == null) {
			// Bound to the main looper, so posted work runs on the UI thread whichever thread
			// created the handler.
			uiHandler = new Handler(Looper.getMainLooper());
		}
		return uiHandler;
	}

	/**
	 * While set, the back key goes to this handler instead of popping a fragment. Null clears it.
	 */
	public void setOnFragmentBack(IFragmentBack onFragmentBack) {
		this.onFragmentBack = onFragmentBack;
	}

	/**
	 * Called on the back key when no fragment is left to pop; without it the activity finishes.
	 */
	public void setOnActivityBack(IActivityBack onActivityBack) {
		this.onActivityBack = onActivityBack;
	}

	/**
	 * The back key is handled on its first down event and consumed, so the default onKeyUp never
	 * finishes the activity on its own.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first down event acts, so holding the key does not pop several fragments.
			if (event.getRepeatCount() == 0) {
				if (onFragmentBack != null) {
					onFragmentBack.onFragmentBack(true);
				} else if (!getManager().back()) {
					if (onActivityBack != null) {
						onActivityBack.onActivityBack();
					} else {
						finish();
					}
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
