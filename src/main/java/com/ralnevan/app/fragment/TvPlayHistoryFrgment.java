/*
 * Shows the user's play history in a list, with an edit mode for selecting and deleting entries
 * and a banner inviting login when no user is stored. If a saved user exists, the list comes from
 * a network call keyed by the user's id. Otherwise it is read from local storage on a worker
 * thread and handed back through a Handler. initData sets up the views in a fixed order, because
 * the loader needs the core and list made by initRecyclerview. Returning from another fragment
 * reloads the list or hides the banner depending on the back code, and both back paths report code
 * 1.
 */
package com.ralnevan.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellalor.fragment.interf.IFragmentBack;
import com.ralnevan.app.R;
import com.ralnevan.app.adapter.TvMyPlayHistoryAdapter;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.core.TvPlayHistoryCore;
import com.ralnevan.app.interf.ICore;
import com.ralnevan.app.net.ApiHelp;
import com.ralnevan.app.thread.ThreadManager;
import com.ralnevan.app.util.PreferenceManager;
import com.ralnevan.app.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TvPlayHistoryFrgment extends BaseFragment {
    private TopBar topBar;
    private RecyclerView recyclerView;
    private View bottomView;
    private TextView selectAllView;//底部全选
    private View delectView;//底部删除
    private View loginView;//顶部登录按钮
    private View canclerLoginView;//顶部登录取消
    private View topLoginLayout;//顶部登录layout
    private View defaultNoDataLayout;//默认加载无数据
    private TextView defaultNoDataText;//默认加载一句话
    private TextView defaultNoDataTitle;//默认加载标题
    private ImageView defaultNoDataImage;//默认加载图片
    private TvMyPlayHistoryAdapter tvMyPlayHistoryAdapter;
    /**
     * Backing list shared by the adapter, the select-all and delete handlers and both loaders. A
     * load replaces the reference rather than filling it, so the adapter is handed the new list
     * each time.
     */
    private List<VideoBean> videoBeanList;
    private TvPlayHistoryCore tvPlayHistoryCore;
    //判断是否编辑
    private boolean isEdit;
    /**
     * Rebuilt by getDelList from the checked entries just before each delete, then removed from
     * videoBeanList after the core call.
     */
    private List<VideoBean> delList;

    /**
     * Decides what the select-all button does next, and its label flips between 全选 and 全不选 to
     * match.
     */
    private boolean isAllSelected;//是否全选

    /**
     * Installed on the activity in onResume and removed in onPause, so the back key reaches this
     * fragment only while it is resumed. It passes code 1 both through setBackCode and in the
     * bundle under backCode.
     */
    private IFragmentBack iFragmentBack = new IFragmentBack() {
        @Override
        public void onFragmentBack(boolean isKey) {
            Bundle bundle = new Bundle();
            bundle.putInt("backCode", 1);
            setBackCode(1);
            setBackBundle(bundle);
            finish();
        }
    };

    /**
     * Receives the empty message posted after the local history has been read on a worker thread.
     * It pushes the new list to the adapter and shows the empty-state layout when nothing was
     * found; the message content is not inspected.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            tvMyPlayHistoryAdapter.setList(videoBeanList);
            tvMyPlayHistoryAdapter.notifyDataSetChanged();
            if(videoBeanList.isEmpty()){
                defaultNoDataLayout.setVisibility(View.VISIBLE);
            }else{
                defaultNoDataLayout.setVisibility(View.GONE);
            }
        }
    };


    @Override
    public void initView() {
        topBar = findViewById(R.id.tv_my_download_topbar);
        recyclerView = findViewById(R.id.tv_download_recyclerview);
        bottomView = findViewById(R.id.tv_my_download_bottom_view);
        selectAllView = findViewById(R.id.tv_my_download_selectall_tex);
        delectView = findViewById(R.id.tv_my_download_delete_tex);
        loginView = findViewById(R.id.download_login_tex);
        canclerLoginView = findViewById(R.id.cancle_login_view);
        topLoginLayout = findViewById(R.id.tv_download_login_layout);
        defaultNoDataLayout = findViewById(R.id.default_nodata_layout);
        defaultNoDataText = findViewById(R.id.default_nodata_text);
        defaultNoDataTitle = findViewById(R.id.default_nodata_title);
        defaultNoDataImage = findViewById(R.id.default_nodata_image);
    }

    @Override
    public void initData() {
        initTopBar();
        // Fills the empty-state image and title found in initView, so it must run after initView.
        setDataNoData();
        initTopLoginLayout();
        // Creates tvPlayHistoryCore and videoBeanList, which getMyPlayHistoryList and the click
        // handlers use, so it has to run before the first load.
        initRecyclerview();
        getMyPlayHistoryList();
    }

    @Override
    public void initListener() {
        selectAllView.setOnClickListener(onClickListener);
        delectView.setOnClickListener(onClickListener);
        loginView.setOnClickListener(onClickListener);
        canclerLoginView.setOnClickListener(onClickListener);
        defaultNoDataText.setOnClickListener(onClickListener);
    }

    @Override
    public ICore initCore() {
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.tv_my_dowanload_fragment;
    }

    private void setDataNoData() {
        defaultNoDataImage.setImageResource(R.drawable.zanwu_bofang);
        defaultNoDataTitle.setText("您暂无播放记录~");
    }

    /**
     * Collects checked entries in list order. With none checked, delList is empty and the delete
     * call receives an empty list.
     */
    private void getDelList() {
        delList = new ArrayList<>();
        for (VideoBean videoBean : videoBeanList) {
            if (videoBean.isChecked()) {
                delList.add(videoBean);
            }
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //全选
                case R.id.tv_my_download_selectall_tex:
                    // Sets every entry to the same checked state, then redraws the whole list.
                    if (isAllSelected) {
                        for (VideoBean videoBean : videoBeanList) {
                            videoBean.setChecked(false);
                        }
                        isAllSelected = false;
                        selectAllView.setText("全选");
                    } else {
                        for (VideoBean videoBean : videoBeanList) {
                            videoBean.setChecked(true);
                        }
                        isAllSelected = true;
                        selectAllView.setText("全不选");
                    }
                    tvMyPlayHistoryAdapter.setList(videoBeanList);
                    tvMyPlayHistoryAdapter.notifyDataSetChanged();
                    break;
                case R.id.tv_my_download_delete_tex:
                    // The core deletes first, then the same entries are removed from the in-memory
                    // list and the empty state is refreshed, so the screen updates without a
                    // reload.
                    getDelList();
                    tvPlayHistoryCore.deletePlayHistory(getActivity(), delList);
                    videoBeanList.removeAll(delList);
                    tvMyPlayHistoryAdapter.setList(videoBeanList);
                    tvMyPlayHistoryAdapter.notifyDataSetChanged();
                    if (videoBeanList.isEmpty()) {
                        defaultNoDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        defaultNoDataLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.download_login_tex:

                    // Opens the login screen in place of this one, and onBackResume acts on the
                    // code it comes back with.
                    getManager().replace(new LoginFragment(true), "LoginFragment");
                    break;
                case R.id.cancle_login_view:
                    // Hides the banner for this visit only. initTopLoginLayout shows it again the
                    // next time data is initialised if still no user is stored.
                    topLoginLayout.setVisibility(View.GONE);
                    break;
                case R.id.default_nodata_text:
                    getManager().replace(new VideoListFragment("https://video.example/tvplayer/site/tv-list?video_cate_id=0",false),"VideoListFragment");
                    break;
            }
        }
    };

    private void initTopLoginLayout() {
        // Uses the same no-saved-user test that getMyPlayHistoryList uses to choose local history
        // over network history.
        QJUserEntity qjUserEntity = PreferenceManager.getInstance().getUser();
        if (qjUserEntity == null) {
            topLoginLayout.setVisibility(View.VISIBLE);
        } else {
            topLoginLayout.setVisibility(View.GONE);
        }
    }

    private void initRecyclerview() {
        tvPlayHistoryCore = new TvPlayHistoryCore();
        videoBeanList = new ArrayList<>();
        tvMyPlayHistoryAdapter = new TvMyPlayHistoryAdapter(getActivity(), TvMyPlayHistoryAdapter.FROM_PLAY_HISTORY, videoBeanList);
        recyclerView.setAdapter(tvMyPlayHistoryAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

    }

    private void initTopBar() {
        topBar.getTitleView().setText("播放记录");
        topBar.getRightView().setVisibility(View.GONE);
        topBar.getRightText().setVisibility(View.VISIBLE);
        topBar.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles edit mode. The right label reads 取消 while editing and 编辑 otherwise, the
                // bottom select/delete bar is visible only while editing, and the adapter receives
                // the new flag.
                if (isEdit) {
                    topBar.getRightText().setText("编辑");
                    isEdit = false;
                    bottomView.setVisibility(View.GONE);
                } else {
                    topBar.getRightText().setText("取消");
                    isEdit = true;
                    bottomView.setVisibility(View.VISIBLE);
                }
                tvMyPlayHistoryAdapter.setEdit(isEdit);
            }
        });

        topBar.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gives the same result as the back-key handler: code 1 both as the back code and
                // in the bundle.
                Bundle bundle = new Bundle();
                bundle.putInt("backCode", 1);
                setBackBundle(bundle);
                setBackCode(1);
                finish();
            }
        });
    }

    private void getMyPlayHistoryList() {
        QJUserEntity qjUserEntity = PreferenceManager.getInstance().getUser();
        if (qjUserEntity == null) {
            // Local history is read on a ThreadManager worker. The result replaces videoBeanList,
            // and the UI update is posted to handler rather than done here.
            ThreadManager.getInstance().excute(new Runnable() {
                @Override
                public void run() {
                    videoBeanList = tvPlayHistoryCore.getPlayHistory(getActivity());
                    handler.sendEmptyMessage(0);
                }
            });
        } else {
            ApiHelp apiHelp = ApiHelp.getInstance();
            try {
                // The callback's object is cast to a list of VideoBean and replaces videoBeanList
                // before the adapter and empty state are updated. A JSONException while building
                // the request is printed, and the list stays as it was.
                apiHelp.getVideoPlayList(getActivity(), new ApiHelp.IApiCallBack() {
                    @Override
                    public void onApiCallBack(Object object, int tag) {
                        videoBeanList = (List<VideoBean>) object;
                        tvMyPlayHistoryAdapter.setList(videoBeanList);
                        tvMyPlayHistoryAdapter.notifyDataSetChanged();
                        if(videoBeanList.isEmpty()){
                            defaultNoDataLayout.setVisibility(View.VISIBLE);
                        }else{
                            defaultNoDataLayout.setVisibility(View.GONE);
                        }
                    }
                }, qjUserEntity.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so only the resumed fragment handles back presses.
        getActivity().setOnFragmentBack(iFragmentBack);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().setOnFragmentBack(null);
    }

    @Override
    public void onBackResume(int backCode, Bundle bundle) {
        super.onBackResume(backCode, bundle);
        // Code 0 hides the login banner. Code 1 reloads the history, which switches to the network
        // source if a user has since been saved. Other codes do nothing here.
        if (backCode == 0) {
            topLoginLayout.setVisibility(View.GONE);
        } else if (backCode == 1) {
            getMyPlayHistoryList();
        }
    }
}
