/*
 * Base fragment that builds its controller when attached, links a BaseCore controller back to
 * itself and fills in default enter and exit animations. At creation it runs initView, initData
 * and initListener in that order.
 */
package com.ralnevan.app.base;

import android.os.Bundle;
import android.view.animation.AnimationUtils;

import com.vellalor.fragment.DFragment;
import com.vellalor.fragment.DFragmentActivity;
import com.ralnevan.app.R;
import com.ralnevan.app.interf.ICore;

/**
 * 基类Fragment
 *
 * @param <Core> MVC中的C
 */
public abstract class BaseFragment<Core extends ICore> extends DFragment {

	/**
	 * MVC中的C
	 */
	public Core mCore;
	
	@Override
	public void onAttach(DFragmentActivity activity) {
		super.onAttach(activity);
		mCore = initCore();
		if(mCore != null && mCore instanceof BaseCore){
			((BaseCore)mCore).setFragment(this);
		}
		// Animations that are already set are kept; only missing ones get the default left-enter
		// and right-exit resources.
		if(getInAnimation() == null){
			setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.left_enter_anim));
		}
		
		if(getOutAnimation() == null){
			setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.right_exit_anim));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		initListener();
	}
	
	public abstract Core initCore();
	public abstract void initView();
	public abstract void initData();
	public abstract void initListener();
}
