/*
 * Wraps a plain Dialog with a fixed layout holding cancel and confirm texts, and forwards each tap
 * to a listener that callers set. Taps do not close the dialog on their own, so a listener must
 * call dismiss() when it should close, and the back key and outside touches cannot close it
 * either.
 */
package com.ralnevan.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralnevan.app.R;

public class DefaultDialog{
	
	private Dialog dialog;
	
	private OnCancleClickListener onCancleClickListener;
	private OnConfirmClickListener onConfirmClickListener;
	
	public DefaultDialog(Context context){
		dialog = new Dialog(context , R.style.default_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.default_dialog, null);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		
		// The layout must contain both ids, or the listener calls below throw.
		TextView cancleTex = (TextView) view.findViewById(R.id.dialog_cancle_tex);
		TextView confirmTex = (TextView) view.findViewById(R.id.dialog_confirm_tex);
		
		cancleTex.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener field is read at tap time, so it can be set or replaced after
				// construction; with no listener set the tap does nothing.
				if(onCancleClickListener != null)
					onCancleClickListener.onCancleClick();
			}
		});
		
		confirmTex.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onConfirmClickListener != null)
					onConfirmClickListener.onConfirmClick();
			}
		});
	}
	
	/**
	 * Guarded by isShowing, so repeated show() or dismiss() calls have no further effect.
	 */
	public void show(){
		if(dialog != null && !dialog.isShowing())
			dialog.show();
	}
	
	public void dismiss(){
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
	
	public OnCancleClickListener getOnCancleClickListener() {
		return onCancleClickListener;
	}
	
	public void setOnCancleClickListener(
			OnCancleClickListener onCancleClickListener) {
		this.onCancleClickListener = onCancleClickListener;
	}
	
	public OnConfirmClickListener getOnConfirmClickListener() {
		return onConfirmClickListener;
	}
	
	public void setOnConfirmClickListener(
			OnConfirmClickListener onConfirmClickListener) {
		this.onConfirmClickListener = onConfirmClickListener;
	}
	
	public interface OnCancleClickListener{
		public void onCancleClick();
	}
	
	public interface OnConfirmClickListener{
		public void onConfirmClick();
	}
}
