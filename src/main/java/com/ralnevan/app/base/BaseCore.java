/*
 * Base controller that holds a context, an optional async executor and the fragment it serves.
 * asycToMain passes its results to the executor's excuteFinish on the main thread, and drops them
 * when no executor is set.
 */
package com.ralnevan.app.base;

import android.app.Activity;
import android.content.Context;

import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.interf.ICore;

/**
 * MVC中的C的基类
 */
public class BaseCore implements ICore{

	private Context mContext;
	private IAsyncExcuter excuter;
	
	
	private BaseFragment<?> mFragment;
	
	public BaseFragment<?> getFragment() {
		return mFragment;
	}

	public void setFragment(BaseFragment<?> mFragment) {
		this.mFragment = mFragment;
	}

	public IAsyncExcuter getExcuter() {
		return excuter;
	}

	public void setExcuter(IAsyncExcuter excuter) {
		this.excuter = excuter;
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public BaseCore(Context context) {
		super();
		mContext = context;
	}
	public BaseCore(Context context, IAsyncExcuter excuter) {
		this(context);
		this.excuter = excuter;
	}
	
	/**
	 * 异步完成后到主线程
	 */
	public void asycToMain(final Object...objects){
		if(excuter != null){
			long currentThreadId = Thread.currentThread().getId();
			long mainThreadId = mContext.getMainLooper().getThread().getId();
			// Thread ids are compared so that a call already on the main thread runs directly.
			// From any other thread the context is cast to Activity to post through runOnUiThread,
			// so in that case it must be an Activity.
			if(currentThreadId == mainThreadId){
				getExcuter().excuteFinish(objects);
			}else{
				((Activity)mContext).runOnUiThread(new Runnable() {
 
					@Override
					public void run() {
						getExcuter().excuteFinish(objects);
					}
				});
			}
			
		}
	}
}
