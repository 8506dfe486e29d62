/*
 * Builds the personal-center screen: a user-info area driven by MyFragmentLoginCore, a horizontal
 * play-history row, a collection row shown only to a logged-in user, the cache size with a clear
 * action, and entries to history, collection and downloads. Play history comes from
 * TvPlayHistoryCore on a worker thread when nobody is logged in, or from ApiHelp for a logged-in
 * user. Both paths store the list in a field and post to the handler, which updates the adapter on
 * the handler's thread. onResume and onPause toggle the host activity's banner, and onBackResume
 * handles returns from other screens.
 */
package com.ralnevan.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.activity.TvPlayLibraryActivity;
import com.ralnevan.app.adapter.TvMyFragmentHistoryAdapter;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.core.MyFragmentLoginCore;
import com.ralnevan.app.core.TvPlayHistoryCore;
import com.ralnevan.app.interf.ICore;
import com.ralnevan.app.net.ApiHelp;
import com.ralnevan.app.thread.ThreadManager;
import com.ralnevan.app.util.DataCleanManager;
import com.ralnevan.app.util.PreferenceManager;
import com.ralnevan.app.widget.CommondDialog;
import com.ralnevan.app.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * TV端我的页面
 */
public class TvMyFragment extends BaseFragment {

    private TopBar topBar;
    private View userInfoView;
    private View myCollectView;
    private View playHistroyrView;
    private View downloadView;
    private View cleanAppCacheView;
    private RecyclerView playHistoryRecyclerview;
    private RecyclerView playCollectRecyclerview;
    private TvMyFragmentHistoryAdapter playHistoryVideoAdpater;
    private TvMyFragmentHistoryAdapter playCollectVideoAdapter;
    private List<VideoBean> playHistoryVideoList;
    private List<VideoBean> playCollectVideoList;
    private MyFragmentLoginCore myFragmentLoginCore;
    private TextView tvMyFragmentCacheText;
    private View playHistoryLine;
    /**
     * Built with no Looper, so it runs on the thread that creates the fragment. Both history paths
     * end here, so the adapter is always updated on that thread. The history divider is hidden
     * while the list is empty.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            playHistoryVideoAdpater.updateList(playHistoryVideoList);
            if(playHistoryVideoList.isEmpty()){
                playHistoryLine.setVisibility(View.GONE);
            }else{
                playHistoryLine.setVisibility(View.VISIBLE);
            }
        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_my_fragment_history_view:
                    getManager().replace(new TvPlayHistoryFrgment(),"TvPlayHistoryFrgment");
                    break;
                case R.id.tv_my_fragment_collect_view:
                    QJUserEntity user = PreferenceManager.getInstance().getUser();
                    // Without a logged-in user the collection list is requested with user id "0".
                    String user_id = "0";
                    if(user!=null){
                        user_id= user.getId();
                    }
                    VideoListFragment detailFragment = new VideoListFragment("https://tvportal.example/tvplayer/site/tv-collect?user_id=" + user_id,
                            false);
                    getActivity().getManager().replace(detailFragment, "VideoListFragment");
                    break;
                case R.id.tv_my_fragment_download_view:
                    // Downloads need a login, so without a stored user the login screen opens
                    // instead.
                    if(PreferenceManager.getInstance().getUser() == null){
                        getManager().replace(new LoginFragment(true),"LoginFragment");
                    }else{
                        getManager().replace(new TvMyDownloadFrgment(), "TvMyDownloadFrgment");
                    }
                    break;
                case R.id.tv_fragment_clean_cache_view:
                    cleanAppCache();
                    break;
            }
        }
    };

    @Override
    public void initView() {
        topBar = (TopBar)findViewById(R.id.tv_my_fragment_topbar);
        userInfoView = findViewById(R.id.tv_my_fragment_userinfo_view);
        downloadView = findViewById(R.id.tv_my_fragment_download_view);
        myCollectView = findViewById(R.id.tv_my_fragment_collect_view);
        playHistroyrView = findViewById(R.id.tv_my_fragment_history_view);
        playHistoryRecyclerview = (RecyclerView)findViewById(R.id.tv_play_history_recyclerview);
        playCollectRecyclerview = (RecyclerView)findViewById(R.id.tv_my_shouc_recyclerview);
        tvMyFragmentCacheText = (TextView)findViewById(R.id.tv_my_fragment_cache_text);
        cleanAppCacheView = findViewById(R.id.tv_fragment_clean_cache_view);
        playHistoryLine = findViewById(R.id.tv_play_history_line);
    }

    @Override
    public void initData() {

        // The core is created first because onResume and onBackResume both call it.
        myFragmentLoginCore = new MyFragmentLoginCore(getActivity(), userInfoView,true);
        initTopBar();
        initAppCache();
        initPlayHistory();
        initPlayCollect();
        // Must follow initPlayHistory, since the handler that this load triggers uses the adapter
        // created there.
        initPlayHistoryList();
        initPlayCollectList();
    }

    @Override
    public void initListener() {
        downloadView.setOnClickListener(onClickListener);
        myCollectView.setOnClickListener(onClickListener);
        playHistroyrView.setOnClickListener(onClickListener);
        cleanAppCacheView.setOnClickListener(onClickListener);
    }

    @Override
    public ICore initCore() {
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.tv_fragment_my;
    }

    private void initTopBar(){
        topBar.getTitleView().setText("个人中心");
        topBar.getBackView().setVisibility(View.GONE);
        // The top bar's right view opens the search screen.
        topBar.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               getManager().replace(new TvHomeSearchFragment(),"TvHomeSearchFragment");
            }
        });
    }

    private void initPlayHistory(){
        playHistoryVideoAdpater = new TvMyFragmentHistoryAdapter(getActivity());
        playHistoryVideoList = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        playHistoryRecyclerview.setAdapter(playHistoryVideoAdpater);
        playHistoryRecyclerview.setLayoutManager(linearLayoutManager);
    }

    private void initPlayCollect(){
        playCollectVideoList = new ArrayList<>();
        playCollectVideoAdapter = new TvMyFragmentHistoryAdapter(getActivity());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        playCollectRecyclerview.setAdapter(playCollectVideoAdapter);
        playCollectRecyclerview.setLayoutManager(linearLayoutManager);
        QJUserEntity qjUserEntity = PreferenceManager.getInstance().getUser();
        // The collection row is visible only while a user is stored.
        if(qjUserEntity == null){
            playCollectRecyclerview.setVisibility(View.GONE);
        }else{
            playCollectRecyclerview.setVisibility(View.VISIBLE);
        }
    }

    private void initPlayHistoryList(){
        QJUserEntity user = PreferenceManager.getInstance().getUser();
        if(user == null){
            ThreadManager.getInstance().excute(new Runnable() {
                @Override
                public void run() {
                    TvPlayHistoryCore tvCore = new TvPlayHistoryCore();
                    // The local history is capped at 5 entries and read on a ThreadManager thread.
                    // The handler message then moves the update back to the handler's thread.
                    playHistoryVideoList = tvCore.getPlayHistory(getActivity(),5);
                    handler.sendEmptyMessage(0);
                }
            });
        }else {
            ApiHelp apiHelp = ApiHelp.getInstance();
            try {
                apiHelp.getVideoPlayList(getActivity(), new ApiHelp.IApiCallBack() {
                    @Override
                    public void onApiCallBack(Object object, int callBackType) {
                        // The server path sends the user's id, and the callback object must be a
                        // list of VideoBean.
                        playHistoryVideoList = (List<VideoBean>) object;
                        handler.sendEmptyMessage(0);
                    }
                }, user.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initAppCache(){
        try {
            // Any exception while measuring the cache leaves the size text as it was.
            String cache = DataCleanManager.getTotalCacheSize(getActivity());
            tvMyFragmentCacheText.setText(cache);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void cleanAppCache(){
        // Clears the cache, shows a dialog for 1000 ms, then dismisses it and blanks the size
        // text. This local Handler shadows the field and posts on the calling thread.
        DataCleanManager.clearAllCache(getActivity());
        final CommondDialog dialog = new CommondDialog(getActivity());
        dialog.show();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                tvMyFragmentCacheText.setText("");
            }
        },1000);


    }

    private void initPlayCollectList() {
    }

    @Override
    public void onResume() {
        super.onResume();
        ((TvPlayLibraryActivity)getActivity()).setBannerVisibility(View.VISIBLE);
        // The user area is refreshed on every resume.
        myFragmentLoginCore.initUserInfo(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((TvPlayLibraryActivity)getActivity()).setBannerVisibility(View.GONE);
    }

    @Override
    public void onBackResume(int requestCode, Bundle bundle) {
        super.onBackResume(requestCode, bundle);
        // Request code 0 expects the bundle to carry a QJUserEntity under "QJUserEntity" and
        // refreshes the user area with it. Request code 1 reloads the play history.
        if(requestCode == 0){
            QJUserEntity user = (QJUserEntity)bundle.getSerializable("QJUserEntity");
            myFragmentLoginCore.initUserInfo(user);
        }

        if(requestCode == 1){
            initPlayHistoryList();
        }
    }
}
