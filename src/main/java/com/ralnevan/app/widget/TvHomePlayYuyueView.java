/*
 * Shows the user's reserved programs in a list, with either a count header or an empty-state view.
 * getTvHomeYuyueView inflates the layout and sets up the adapter and backing list but loads
 * nothing. Each onResume fetches the reservations with the loading dialog and replaces the list.
 * getTvHomeYuyueView must come before onResume, since the fetch callback uses fields that initView
 * fills.
 */
package com.ralnevan.app.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.adapter.TvPlayYuyueAdapter;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.net.ApiHelp;
import com.ralnevan.app.util.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TvHomePlayYuyueView {
	
	private Context context;
	private View contntView;
	
	private RecyclerView tvPlayYuyueRv;
	private TextView tvPlayYuyeText;
	
	private TvPlayYuyueAdapter tvPlayYuyeAdapter;
	
	private List<VideoBean> playVideoYuyueList;
	private View defaultNodataLayout;
	
	
	
	public View getTvHomeYuyueView(Context context){
		this.context = context;
		contntView = LayoutInflater.from(context).inflate(R.layout.tv_play_jiemu_yuyue_view,null);
		initView();
		return contntView;
	}
	
	public void onResume(){
		getPlayVideoYuyueList();
	}
	
	private void initView(){
		tvPlayYuyeText = (TextView) contntView.findViewById(R.id.tv_play_yuyue_tex);
		tvPlayYuyueRv = (RecyclerView) contntView.findViewById(R.id.tv_play_jiemu_yuyue_rv);
		defaultNodataLayout = contntView.findViewById(R.id.default_nodata_layout);
		initRecyclerView();
		
	}

	private void initRecyclerView() {
		tvPlayYuyeAdapter = new TvPlayYuyueAdapter(context);
		playVideoYuyueList = new ArrayList<VideoBean>();
		tvPlayYuyueRv.setAdapter(tvPlayYuyeAdapter);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		tvPlayYuyueRv.setLayoutManager(linearLayoutManager);
	}
	
	private void getPlayVideoYuyueList(){
		// User id "0" is sent when no user is stored.
		String userId = "0";
		QJUserEntity user = PreferenceManager.getInstance().getUser();
		if(user!=null){
			userId = user.getId();
		}
		ApiHelp apiHelp = ApiHelp.getInstance();
		try {
			apiHelp.getLiveReserve(context, true, new ApiHelp.IApiCallBack() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onApiCallBack(Object object, int apicode) {
					// Refills the same list instance the adapter was given, then shows either the
					// count header or the empty-state view.
					List<VideoBean> list = (List<VideoBean>) object;
					playVideoYuyueList.clear();
					playVideoYuyueList.addAll(list);
					tvPlayYuyeAdapter.updateList(playVideoYuyueList);
					if(list.size()==0){
						tvPlayYuyeText.setVisibility(View.GONE);
						defaultNodataLayout.setVisibility(View.VISIBLE);
					}else{
						tvPlayYuyeText.setVisibility(View.VISIBLE);
						defaultNodataLayout.setVisibility(View.GONE);
						// The count is built into the header, so three reservations give
						// "(3个预约，节目开始前5分钟提醒您)".
						tvPlayYuyeText.setText("("+list.size()+"个预约，节目开始前5分钟提醒您)");
					}
					
				}
			}, userId);
		} catch (JSONException e) {
			// A request that fails to build is only logged, and the list and header keep their
			// previous state.
			e.printStackTrace();
		}
	}

}
