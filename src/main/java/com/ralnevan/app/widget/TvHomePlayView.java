/*
 * Builds a program-guide panel: a column of seven day buttons beside a pull-to-refresh list of
 * that day's programs, and it picks one program to hand to the caller's play listener.
 * getTvPlayMenuView must run first, because it stores the context and listener, inflates the
 * layout, works out today's slot, builds the buttons and list, and then fetches today's programs.
 * Each fetch, whether from first load, a button click or a pull-down, refills the shared list and
 * refreshes the adapter. One second later it plays the first program that passes the checks in
 * playVideo. currentMenu and totayMenu are slots in the rotated labels, and their difference picks
 * the date that is sent.
 */
package com.ralnevan.app.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.adapter.TvPlayMenuAdapter;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.net.ApiHelp;
import com.ralnevan.app.util.PreferenceManager;
import com.ralnevan.app.util.TimeUtils;
import com.ralnevan.app.widget.LoadMoreRecyclerview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TvHomePlayView {

	
	private Context context;
	private View contntView;
	
	private LinearLayout tvPlayMenuLayout;
	
	private RecyclerView tvPlayMenuRv;
	
	private List<VideoBean> playVideoList;
	
	private TvPlayMenuAdapter tvPlayMenuAdapter;
	
	/**
	 * Day labels from the resource array, rotated by initMenuStrs so that today sits in slot 2.
	 */
	private String[] menuStrs;
	
	private XRefreshView xRefreshView;
	
	/**
	 * Slot of the highlighted button (0–6); it starts as a weekday index, is reset to 2 by
	 * initMenuStrs, and is then moved by clicks.
	 */
	private int currentMenu = 0;
	
	/**
	 * Slot holding today, 2 after initMenuStrs; currentMenu minus this gives the day offset for
	 * each fetch.
	 */
	private int totayMenu = 0;
	
	private View defaultNodataLayout;
	
	private TvPlayMenuAdapter.VideoPlayListener videoPlayListener;
	
	/**
	 * Set only through setCurrentPlayVideo; passed to the adapter on each refresh and replayed by
	 * onResume.
	 */
	private VideoBean currentPlayVideo;
	
	
	
	
	public View getTvPlayMenuView(Context context,TvPlayMenuAdapter.VideoPlayListener videoPlayListener){
		this.context = context;
		contntView = LayoutInflater.from(context).inflate(R.layout.tv_play_jiemu_menu_view, null);
		this.videoPlayListener = videoPlayListener;
		initView();
		getPlayVideoList(true);
		return contntView;
	}
	
	
	/**
	 * Replays the program last given to setCurrentPlayVideo; does nothing if none was set or no
	 * listener was passed.
	 */
	public void onResume(){
		if(videoPlayListener!=null){
			if(currentPlayVideo!=null){
				videoPlayListener.videoPlay(currentPlayVideo);
			}
		}
	}
	
	private void initView(){
		tvPlayMenuLayout = (LinearLayout) contntView.findViewById(R.id.tv_play_menu_layout);
		tvPlayMenuRv = (RecyclerView) contntView.findViewById(R.id.tv_play_jiemu_menu_rv);
		defaultNodataLayout = contntView.findViewById(R.id.default_nodata_layout);
		xRefreshView = (XRefreshView) contntView.findViewById(R.id.tv_play_jiemu_menu_xrefresh);
		// Order matters: initCurWeek fills menuStrs and the slot indexes that initMenuLayout reads
		// to label and highlight the buttons.
		initCurWeek();
		initMenuLayout();
		initRecyclerView();
	}

	private void initRecyclerView() {
		tvPlayMenuAdapter = new TvPlayMenuAdapter(context, videoPlayListener);
		playVideoList = new ArrayList<VideoBean>();
		tvPlayMenuRv.setAdapter(tvPlayMenuAdapter);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		tvPlayMenuRv.setLayoutManager(linearLayoutManager);
		xRefreshView.setPullLoadEnable(false);
		xRefreshView.setPullRefreshEnable(true);
		xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh(boolean isPullDown) {
				super.onRefresh(isPullDown);
				getPlayVideoList(false);
			}
		});
	}
	
	
	/***
	 * 
	 * 初始化星期几，显示当天是星期几
	 * 
	 * ***/
	private void initCurWeek(){
		// Maps the weekday string to an index, "一" as 0 through "六" as 5 and "日" as 6; an
		// unmatched string leaves totayMenu at its prior value, 0 on first run.
		String curWeek = TimeUtils.getCurWeek();
		switch(curWeek){
		case "日":
			totayMenu = 6;
			break;
		case "一":
			totayMenu = 0;
			break;
		case "二":
			totayMenu = 1;
			break;
		case "三":
			totayMenu = 2;
			break;
		case "四":
			totayMenu = 3;
			break;
		case "五":
			totayMenu = 4;
			break;
		case "六":
			totayMenu = 5;
			break;
		}
		// Copied into currentMenu because initMenuStrs rotates by currentMenu.
		currentMenu = totayMenu;
		initMenuStrs();
	}
	
	
	
	private void initMenuStrs(){
		// The array needs at least seven entries, since the rotation reads indexes 0 through 6.
		menuStrs = context.getResources().getStringArray(R.array.tv_home_play_menu_name);
		String[] temp = new String[7];
		// 旋转菜单名称，使今天位于第三个格子（下标 2）
		switch (currentMenu) {
		// Each case sets temp[i] to menuStrs[(i + currentMenu - 2) mod 7]; e.g. currentMenu 5
		// gives temp[0]=menuStrs[3], temp[2]=menuStrs[5], temp[6]=menuStrs[2].
		case 0:
			temp[0] = menuStrs[5];
			temp[1] = menuStrs[6];
			temp[2] = menuStrs[0];
			temp[3] = menuStrs[1];
			temp[4] = menuStrs[2];
			temp[5] = menuStrs[3];
			temp[6] = menuStrs[4];
			break;
		case 1:
			temp[0] = menuStrs[6];
			temp[1] = menuStrs[0];
			temp[2] = menuStrs[1];
			temp[3] = menuStrs[2];
			temp[4] = menuStrs[3];
			temp[5] = menuStrs[4];
			temp[6] = menuStrs[5];
			break;
		case 2:
			// No rotation is needed, so the resource array itself is kept rather than copied.
			temp = menuStrs;
			break;
		case 3:
			temp[0] = menuStrs[1];
			temp[1] = menuStrs[2];
			temp[2] = menuStrs[3];
			temp[3] = menuStrs[4];
			temp[4] = menuStrs[5];
			temp[5] = menuStrs[6];
			temp[6] = menuStrs[0];
			break;
		case 4:
			temp[0] = menuStrs[2];
			temp[1] = menuStrs[3];
			temp[2] = menuStrs[4];
			temp[3] = menuStrs[5];
			temp[4] = menuStrs[6];
			temp[5] = menuStrs[0];
			temp[6] = menuStrs[1];
			break;
		case 5:
			temp[0] = menuStrs[3];
			temp[1] = menuStrs[4];
			temp[2] = menuStrs[5];
			temp[3] = menuStrs[6];
			temp[4] = menuStrs[0];
			temp[5] = menuStrs[1];
			temp[6] = menuStrs[2];
			break;
		case 6:
			temp[0] = menuStrs[4];
			temp[1] = menuStrs[5];
			temp[2] = menuStrs[6];
			temp[3] = menuStrs[0];
			temp[4] = menuStrs[1];
			temp[5] = menuStrs[2];
			temp[6] = menuStrs[3];
			break;
		}
		menuStrs = temp;
		// From here on today is slot 2, with two labels before it and four after.
		totayMenu = 2;
		currentMenu = 2;
	}
	
	private void initMenuLayout(){
		tvPlayMenuLayout.removeAllViews();
		for (int i=0;i<7;i++) {
			View itemView = LayoutInflater.from(context).inflate(R.layout.tv_play_jiemu_menu_item, null);
			TextView textView = (TextView) itemView.findViewById(R.id.tv_play_menu_tex);
			View lineView = itemView.findViewById(R.id.tv_play_menu_line);
			String menu = menuStrs[i];
			textView.setText(menu);
			// Zero height with weight 1 splits the container's height evenly among the seven
			// buttons when it lays out vertically.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
			lp.weight = 1;
			itemView.setLayoutParams(lp);
			// The "今天" label is set only here, so later clicks move the colour and underline while
			// that label stays on today's slot.
			if(i==currentMenu){
				textView.setTextColor(context.getResources().getColor(R.color.default_blue));
				textView.setText("今天");
				lineView.setVisibility(View.VISIBLE);
			}else{
				textView.setTextColor(context.getResources().getColor(R.color.text_default_color));
				lineView.setVisibility(View.GONE);
			}
			final int postiton = i;
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Un-highlights the slot found by currentMenu, then highlights the clicked
					// one; clicking the selected slot turns it off and back on.
					TextView currentTextView = (TextView) tvPlayMenuLayout.getChildAt(currentMenu).findViewById(R.id.tv_play_menu_tex);
					View currentLineView = tvPlayMenuLayout.getChildAt(currentMenu).findViewById(R.id.tv_play_menu_line);
					TextView nextextView = (TextView) tvPlayMenuLayout.getChildAt(postiton).findViewById(R.id.tv_play_menu_tex);
					View nextLineView = tvPlayMenuLayout.getChildAt(postiton).findViewById(R.id.tv_play_menu_line);
					currentTextView.setTextColor(context.getResources().getColor(R.color.text_default_color));
					currentLineView.setVisibility(View.GONE);
					nextextView.setTextColor(context.getResources().getColor(R.color.default_blue));
					nextLineView.setVisibility(View.VISIBLE);
					currentMenu = postiton;
					getPlayVideoList(true);
					
				}
			});
			tvPlayMenuLayout.addView(itemView);
			
		}
	}
	
	/***
	 * 
	 * 
	 * 获取当前天的节目单
	 * 
	 * 
	 * ***/
	private void getPlayVideoList(boolean isShowDialog){
		String userId = "0";
		QJUserEntity user = PreferenceManager.getInstance().getUser();
		if(user!=null){
			userId = user.getId();
		}
		// The argument is the negated distance from today's slot: slot 4 gives -2 and slot 0 gives
		// 2.
		String dateTime = String.valueOf(TimeUtils.getLastDayTime(-(currentMenu-totayMenu)));
		ApiHelp apiHelp = ApiHelp.getInstance();
		try {
			apiHelp.getProgramList(context, isShowDialog, new ApiHelp.IApiCallBack() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onApiCallBack(Object object, int apicode) {
					// The response is cast to a List<VideoBean>; the shared list is refilled in
					// place so the adapter keeps the same instance.
					List<VideoBean> list = (List<VideoBean>) object;
					playVideoList.clear();
					playVideoList.addAll(list);
					tvPlayMenuAdapter.updateList(playVideoList, currentPlayVideo);
					// Ends any pull-down animation, including for fetches started by clicks.
					xRefreshView.stopRefresh();
					if(list.isEmpty()){
						defaultNodataLayout.setVisibility(View.VISIBLE);
					}else{
						defaultNodataLayout.setVisibility(View.GONE);
					}
				
					playVideo();
				}
			}, dateTime,userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void playVideo(){
		//在调用这个方法的时候，延迟一秒播放视频。
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Reads playVideoList when the delay ends, so a response arriving within that
				// second changes what is searched.
				for (VideoBean vb : playVideoList) {
					if(vb.getYueStatu().equals("3")&& vb.getLiveScheduleType()==1){ //优先播放类型为 1 的节目
						if(videoPlayListener!=null){
							videoPlayListener.videoPlay(vb);
							// indexOf gives the first equal element's position, which the adapter
							// marks as playing before redrawing.
							int postion = playVideoList.indexOf(vb);
							tvPlayMenuAdapter.setCurrentPlayingVideo(postion);
							tvPlayMenuAdapter.notifyDataSetChanged();
							return;
						}
					}
				}
				// Reached only when no type 1 match was played; with a null listener neither pass
				// plays anything.
				for (VideoBean vb : playVideoList) {
					if(vb.getYueStatu().equals("3") && vb.getLiveScheduleType()==0){ //否则播放类型为 0 的节目
						if(videoPlayListener!=null){
							videoPlayListener.videoPlay(vb);
							int postion = playVideoList.indexOf(vb);
							tvPlayMenuAdapter.setCurrentPlayingVideo(postion);
							tvPlayMenuAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}, 1000);
	
		
	}


	/**
	 * Only stores the program; it takes effect at the next adapter refresh or onResume.
	 */
	public void setCurrentPlayVideo(VideoBean currentPlayVideo) {
		this.currentPlayVideo = currentPlayVideo;
	}
	
	
	
	
	
	
	
}
