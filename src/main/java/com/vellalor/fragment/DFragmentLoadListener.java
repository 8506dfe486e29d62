/*
 * Three callbacks keyed by fragment tag: the view has loaded (with whether to add it), the
 * fragment has started, and the view was destroyed.
 */
package com.vellalor.fragment;

import android.view.View;

/**
 * DFragment reports its view's life to this listener; DFragmentManager adds and removes the views.
 */
public interface DFragmentLoadListener {

	void onLoadViewOver(String tag, View contentView, boolean isNeedAddView);

	void onFragmentStart(String tag);

	void onFragmentDisdroy(String tag, View contentView);
}
