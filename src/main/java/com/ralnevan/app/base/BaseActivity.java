/*
 * Base screen that gets its controller from the subclass's initCore in onCreate, reports app start
 * to the push agent, and offers helpers that show or hide the soft keyboard for a view.
 */
package com.ralnevan.app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.vellalor.fragment.DFragmentActivity;
import com.ralnevan.app.interf.ICore;
import com.umeng.message.PushAgent;

/**
 * 基类Activity
 *
 * @param <Core> MVC中的C
 */
public abstract class BaseActivity<Core extends ICore> extends DFragmentActivity {

	/** MVC中的C */
	public Core mCore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mCore is null until this runs, which is after super.onCreate.
		mCore = initCore();
		PushAgent.getInstance(this).onAppStart();
	}

	public abstract Core initCore();
	
	
	/**
	 * 显示软键盘
	 * @param view
	 */
	public void showKeyBord(View view)
    {
    	// The view is made focusable and focused first, because showSoftInput acts on the focused
    	// view.
    	view.setFocusable(true);  
    	view.setFocusableInTouchMode(true);  
		view.requestFocus();
    	//获取焦点之后弹出软键盘
    	final InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(  
    	       Context.INPUT_METHOD_SERVICE);  
		inputManager.showSoftInput(view, 0);  
    }
	
	/**
	 * 关闭软键盘
	 * @param view
	 */
	public void setKeyBordGone(View view)
    {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		//关键点是这个标志
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		// The hide uses the view's window token, so the view must be attached to a window.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    
}
