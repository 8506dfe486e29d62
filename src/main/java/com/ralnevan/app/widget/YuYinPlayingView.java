/*
 * Shows a now-playing bar for a voice item: cover image, title, speaker, a round progress bar and
 * a play/pause icon. Only the constructor taking an AttributeSet inflates the child views.
 * initData fills those views from a bean and wires the icon to the hosting activity's MusicPlayer,
 * so both must come before any tap. The parent is told through OnBottomPlayViewOnClickListener
 * after each icon tap, and it can call stopPlayVoice to reset the icon.
 */
package com.ralnevan.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnevan.app.R;
import com.ralnevan.app.activity.YuYinMainActivity;
import com.ralnevan.app.beans.YuYinVoiceBean;
import com.ralnevan.app.util.ImageLoadOptions;

import java.util.List;

public class YuYinPlayingView extends LinearLayout{
	
	private ImageView yuyinTypePlayingImage;
	private TextView yuyinTypePlayingTitle;
	private TextView yuyinTypePlayingSpeaker;
	private RoundProgressBar yuyinTypePlayingControl;
	private ImageView yuyinPlayStatuControl;
	private View yuyinTypePlayingView;
	
	private Context context;
	
	private MusicPlayer musicPlayer;
	
	/**
	 * Leaves every child view unset; initData and stopPlayVoice need the layout inflated by the
	 * other constructor.
	 */
	public YuYinPlayingView(Context context) {
		super(context);
		this.context = context;
	}
	
	public YuYinPlayingView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		initView(context);
	}
	
	private void initView(Context context){
		View view = LayoutInflater.from(context).inflate(R.layout.yuyin_playing_layout, null);
		yuyinTypePlayingView = view.findViewById(R.id.yuyin_type_playing_layout);
		yuyinTypePlayingImage = (ImageView) view.findViewById(R.id.yuyin_type_playing_image);
		yuyinTypePlayingTitle = (TextView) view.findViewById(R.id.yuyin_type_playing_name);
		yuyinTypePlayingSpeaker = (TextView) view.findViewById(R.id.yuyin_type_playing_speaker);
		yuyinTypePlayingControl = (RoundProgressBar) view.findViewById(R.id.yuyin_type_playing_control);
		yuyinPlayStatuControl = (ImageView) view.findViewById(R.id.yuyin_play_statu_control);
		// The inflated layout becomes this LinearLayout's child, so it is laid out by this view.
		addView(view);
	}
	
	private void initListener(){

	}
	
	/**
	 * Does nothing for a null bean. The context must be a YuYinMainActivity, and the player
	 * fetched from it here is kept and reused by the click handler.
	 */
	public void initData(YuYinVoiceBean baan,List<YuYinVoiceBean> yuYinVoiceBeanList){
		if(baan!=null){
			yuyinTypePlayingTitle.setText(baan.getName());
			yuyinTypePlayingSpeaker.setText(baan.getComperes());
			ImageLoader.getInstance().displayImage(baan.getLogo(), yuyinTypePlayingImage, ImageLoadOptions.getTvHomeIconOptions());
			musicPlayer = ((YuYinMainActivity) context).getMusicPlayer();
			if(musicPlayer!=null){
				// A paused or missing player shows zanting_2; a playing one shows bofang_2.
				if(musicPlayer.isPause()){
					yuyinPlayStatuControl.setImageResource(R.drawable.zanting_2);
				}else{
					yuyinPlayStatuControl.setImageResource(R.drawable.bofang_2);
				}
			}else{
				yuyinPlayStatuControl.setImageResource(R.drawable.zanting_2);
			}
			yuyinPlayStatuControl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The icon is read back from isPause after pause() returns, so it follows
					// whatever state the player ends in.
					if(musicPlayer!=null){
						musicPlayer.pause();
					}
					if(musicPlayer==null){
						yuyinPlayStatuControl.setImageResource(R.drawable.zanting_2);
					}else{
						if(musicPlayer.isPause()){
							yuyinPlayStatuControl.setImageResource(R.drawable.zanting_2);
						}else{
							yuyinPlayStatuControl.setImageResource(R.drawable.bofang_2);
						}
					}
					// The listener may be null; when set, it is told only after the icon is
					// updated.
					if(onBottomPlayViewOnClickListener != null){
						onBottomPlayViewOnClickListener.bottomControlClick(); 
					}
				}
			});
		}
		
	}
	
	private OnBottomPlayViewOnClickListener onBottomPlayViewOnClickListener;
	
	/**
	 * Only resets the icon to zanting_2; the player is left untouched.
	 */
	public void stopPlayVoice(){
		yuyinPlayStatuControl.setImageResource(R.drawable.zanting_2);
	}

	public RoundProgressBar getYuyinTypePlayingControl() {
		return yuyinTypePlayingControl;
	}

	/**
	 * Replaces only the reference the getter returns; the view in the layout stays as inflated.
	 */
	public void setYuyinTypePlayingControl(RoundProgressBar yuyinTypePlayingControl) {
		this.yuyinTypePlayingControl = yuyinTypePlayingControl;
	}

	public OnBottomPlayViewOnClickListener getOnBottomPlayViewOnClickListener() {
		return onBottomPlayViewOnClickListener;
	}

	public void setOnBottomPlayViewOnClickListener(OnBottomPlayViewOnClickListener onBottomPlayViewOnClickListener) {
		this.onBottomPlayViewOnClickListener = onBottomPlayViewOnClickListener;
	}

	public interface OnBottomPlayViewOnClickListener{
		public void bottomControlClick();
	}
}
