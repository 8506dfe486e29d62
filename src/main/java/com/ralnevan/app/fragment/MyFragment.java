/*
 * Account page inside MainActivity: a user-info area driven by MyFragmentLoginCore above a grid of
 * six shortcuts. initView finds the views, initData builds the core around the info view and fills
 * the grid, and onResume sets MainActivity's title bar and banners, then refreshes the info with
 * null. Grid taps either open a child fragment through getManager().replace or show a dialog. A
 * back result with code 0 hands the logged-in user to the core.
 */
package com.ralnevan.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.vellalor.fragment.DFragment;
import com.ralnevan.app.R;
import com.ralnevan.app.activity.MainActivity;
import com.ralnevan.app.adapter.MyGridViewAdapter;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.MyGridViewItem;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.core.MyFragmentLoginCore;
import com.ralnevan.app.interf.ICore;
import com.ralnevan.app.util.DialogTools;
import com.ralnevan.app.widget.MyFragmentDialog;

import java.util.ArrayList;
import java.util.List;

public class MyFragment extends BaseFragment implements AdapterView.OnItemClickListener
{

	/**
	 * One drawable per grid cell in display order; its length sets the number of cells, and both
	 * string arrays read in initGridView need at least this many entries.
	 */
	private int[] imgs = { R.drawable.user_data_img, R.drawable.user_history_img,
			R.drawable.download_center_img, R.drawable.call_ralnevan_img,
			R.drawable.user_qa_img, R.drawable.user_more_img };

	private GridView gridView;
	private MyGridViewAdapter adapter;
	private MyFragmentLoginCore myFragmentLoginCore;
	private View userInfoView;
	
	@Override
	public void initView()
	{
		userInfoView = findViewById(R.id.my_fragment_userinfo_view);
		gridView = (GridView) findViewById(R.id.fragment_my_gridView);
		
	}

	@Override
	public void initData()
	{
		// Built here rather than in initCore, which returns null, and it needs userInfoView from
		// initView, so initView must run first; onResume and onBackResume both depend on it.
		myFragmentLoginCore = new MyFragmentLoginCore(getActivity(),userInfoView,false);
		initGridView();
	}

	@Override
	public void initListener()
	{
	}

	@Override
	public ICore initCore()
	{
		return null;
	}

	@Override
	public int getContentViewId()
	{
		return R.layout.fragment_my;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		((MainActivity) getActivity()).setTitleVisibility(View.GONE);
		((MainActivity) getActivity()).setBannerVisibility(View.VISIBLE);
		((MainActivity) getActivity()).setTopBannerVisibility(View.VISIBLE);
		((MainActivity) getActivity()).setLeftImageResources(R.drawable.fragment_title_left_img);
		((MainActivity) getActivity()).setLeftImageOnClick(((MainActivity) getActivity()).getLeftImageClick());
		((MainActivity) getActivity()).setRightImageVisibility(View.VISIBLE);
		
		myFragmentLoginCore.initUserInfo(null);
	}
	
	
	/**
	 * 初始化GridView
	 */
	private void initGridView()
	{
		String[] names = this.getResources().getStringArray(R.array.home_gridview_item_name);
		String[] dateils = this.getResources().getStringArray(R.array.home_gridview_detail_name);
		List<MyGridViewItem> list = new ArrayList<MyGridViewItem>() ;
		// Cell i takes imgs[i], names[i] and dateils[i]; for example, cell 1 pairs
		// user_history_img with the second name and the second detail.
		for(int i =0 ;i<imgs.length;i++){
			MyGridViewItem item = new MyGridViewItem() ;
			item.setImg(imgs[i]);
			item.setName(names[i]);
			item.setDateil(dateils[i]);
			list.add(item) ;
		}
		adapter = new MyGridViewAdapter(getActivity(), list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		DFragment fragment = null;
		String name = "" ;
		// Positions 1, 2 and 4 set a fragment and tag. Positions 0 and 5 show the same DialogTools
		// dialog and 3 shows MyFragmentDialog, leaving fragment null so the replace below is
		// skipped.
		switch (position)
		{
			case 0:
				DialogTools.showDialog(getActivity());
				break;
			case 1:
				fragment = new HistoryFragment() ;
				name = "historyFragment" ;
				break;
			case 2:
				name = "downloadFragment" ;
				fragment = new DownLoadFragment();
				break;
			case 3:
				Dialog dialog = new MyFragmentDialog(getActivity()) ;
				dialog.show();
				break;
			case 4:
				name = "questionFragment" ;
				fragment = new QuestionFragment() ;
				break;
			case 5:
				DialogTools.showDialog(getActivity());
				break;
		}
		if(fragment != null){
			getManager().replace(fragment,name);
		}
	}
	
	@Override
	public void onBackResume(int code, Bundle data)
	{
		super.onBackResume(code, data);
		// Code 0 is what LoginFragment.onBackResume sets before relaying data, and the entity is
		// read under the same "QJUserEntity" key LoginFragment stores it with.
		if(code == 0){
			QJUserEntity user =  (QJUserEntity)data.getSerializable("QJUserEntity"); 
			myFragmentLoginCore.initUserInfo(user);
		}
	}

}
