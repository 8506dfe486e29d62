/*
 * Lists the downloads stored by TvDownloadCenterDAO in a vertical RecyclerView. The top bar
 * toggles an edit mode that shows a bottom bar for select-all and delete. Deleting removes the
 * checked entries from the DAO, cancels and drops their tasks from TvDownloadManager's shared
 * taskList, and removes them from the shown list. Progress arrives by broadcast through a receiver
 * registered in initData and unregistered in onDestroy. A login banner appears when no user is
 * stored, and an empty-state layout appears whenever the list is empty.
 */
package com.ralnevan.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.adapter.TvMyDownloadAdapter;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.beans.TvDownloadInfo;
import com.ralnevan.app.download.TvDownloadCenterDAO;
import com.ralnevan.app.download.TvDownloadCenterTask;
import com.ralnevan.app.download.TvDownloadManager;
import com.ralnevan.app.interf.ICore;
import com.ralnevan.app.util.PreferenceManager;
import com.ralnevan.app.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

/**
 * TV我的下载
 */
public class TvMyDownloadFrgment extends BaseFragment {

    private TopBar topBar;
    private RecyclerView recyclerView;
    private TvMyDownloadAdapter tvMyDownloadAdapter;
    private List<TvDownloadInfo> videoBeanList;
    private TextView selectAllView;
    private View delectView;
    private View topLoginLayout;
    private View loginView;
    private View bottomView;
    private View canclerLoginView;
    private View defaultNoDataLayout;
    private TextView defaultNoDataText;
    private TextView defaultNoDataTitle;
    private ImageView defaultNoDataImage;
    /**
     * State of the select-all button: true after it last checked every row, false after it last
     * unchecked them.
     */
    private boolean isAllSelected;
    /**
     * Mirrors the edit toggle in the top bar and is passed to the adapter on each flip.
     */
    private boolean isEdit;
    /**
     * Rebuilt from the checked rows by getDelList on every delete click.
     */
    private List<TvDownloadInfo> delList;
    private DownLoadVideoStatusReceiver downLoadStatusReceiver;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_my_download_selectall_tex:
                    // With an empty list the select-all click does nothing. Otherwise every row
                    // gets the same checked state and the label switches to the opposite action.
                    if(!videoBeanList.isEmpty()){
                        if(isAllSelected){
                            for (TvDownloadInfo videoBean : videoBeanList) {
                                videoBean.setChecked(false);
                            }
                            isAllSelected = false;
                            selectAllView.setText("全选");
                        }else{
                            for(TvDownloadInfo videoBean:videoBeanList){
                                videoBean.setChecked(true);
                            }
                            isAllSelected = true;
                            selectAllView.setText("全不选");
                        }

                        tvMyDownloadAdapter.setList(videoBeanList);
                        tvMyDownloadAdapter.notifyDataSetChanged();
                    }

                    break;
                case R.id.tv_my_download_delete_tex:
                    // getDelList must run first, since the DAO delete, the task loop and removeAll
                    // all read delList.
                    getDelList();
                    TvDownloadCenterDAO.getInstance(getActivity()).deleteList(getActivity() , delList);
                    // Only the deleted downloads' tasks are dropped, and stopped
                    List<TvDownloadCenterTask> tasks = TvDownloadManager.getInstance(getActivity()).taskList;
                    // The loop walks a copy of the live task list, because removing from the list
                    // it is iterating would throw ConcurrentModificationException. Tasks and
                    // downloads are matched by video id.
                    for (TvDownloadCenterTask task : new ArrayList<>(tasks)) {
                        for (TvDownloadInfo info : delList) {
                            if (info.getVideoId().equals(task.tvDownloadInfo.getVideoId())) {
                                tasks.remove(task);
                                task.cancel(true);
                            }
                        }
                    }
                    // The shown list loses the deleted rows, and the empty-state layout is then
                    // shown or hidden to match what is left.
                    videoBeanList.removeAll(delList);
                    tvMyDownloadAdapter.setList(videoBeanList);
                    tvMyDownloadAdapter.notifyDataSetChanged();
                    if(videoBeanList.isEmpty()){
                        defaultNoDataLayout.setVisibility(View.VISIBLE);
                    }else{
                        defaultNoDataLayout.setVisibility(View.GONE);
                    }

                    break;
                case R.id.download_login_tex:
                    // Opens login. A return with request code 0 is handled in onBackResume by
                    // hiding the login banner.
                    getManager().replace(new LoginFragment(true),"LoginFragment");
                    break;
                case R.id.cancle_login_view:
                    topLoginLayout.setVisibility(View.GONE);
                    break;
                case R.id.default_nodata_text:
                    getManager().replace(new VideoListFragment("https://tvportal.example/tvplayer/site/tv-list?video_cate_id=0"
                            , false,true),"VideoListFragment");
                    break;
            }
        }
    };

    @Override
    public void initView() {
        topBar = (TopBar)findViewById(R.id.tv_my_download_topbar);
        recyclerView = (RecyclerView)findViewById(R.id.tv_download_recyclerview);
        bottomView = findViewById(R.id.tv_my_download_bottom_view);
        selectAllView = (TextView)findViewById(R.id.tv_my_download_selectall_tex);
        delectView = findViewById(R.id.tv_my_download_delete_tex);
        loginView = findViewById(R.id.download_login_tex);
        canclerLoginView = findViewById(R.id.cancle_login_view);
        topLoginLayout = findViewById(R.id.tv_download_login_layout);
        defaultNoDataLayout = findViewById(R.id.default_nodata_layout);
        defaultNoDataText = (TextView)findViewById(R.id.default_nodata_text);
        defaultNoDataTitle =(TextView)findViewById(R.id.default_nodata_title);
        defaultNoDataImage = (ImageView)findViewById(R.id.default_nodata_image);
    }

    @Override
    public void initData() {
        initTopBar();
        setDataNoData();
        initTopLoginLayout();
        // initRecyclerview must run before getMyDownloadList, which uses the adapter. It also
        // gives videoBeanList a non-null value before the receiver can see a broadcast.
        initRecyclerview();
        initDownloadRecever();
        getMyDownloadList();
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

    private void setDataNoData(){
        defaultNoDataImage.setImageResource(R.drawable.zanwu_xiazai);
        defaultNoDataTitle.setText("您暂无下载记录~");
    }

    private void getDelList(){
        delList = new ArrayList<>();
       // Collects the rows whose checkbox is set. With none checked, delList is empty and the
       // delete click changes nothing.
       for(TvDownloadInfo videoBean: videoBeanList){
           if(videoBean.isChecked()){
               delList.add(videoBean);
           }
       }
    }

    private void initTopLoginLayout(){
        QJUserEntity user = PreferenceManager.getInstance().getUser();
        // The login banner is visible only while PreferenceManager holds no user.
        if(user == null){
            topLoginLayout.setVisibility(View.VISIBLE);
        }else{
            topLoginLayout.setVisibility(View.GONE);
        }


    }

    private void initRecyclerview(){
        // Starts with an empty list so the click handler and receiver have a list before
        // getMyDownloadList replaces it.
        videoBeanList = new ArrayList<>();

        tvMyDownloadAdapter = new TvMyDownloadAdapter(getActivity(),TvMyDownloadAdapter.FROM_DOWNLOAD_CENTER,videoBeanList);
        recyclerView.setAdapter(tvMyDownloadAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
    }

    private void initTopBar(){
        topBar.getTitleView().setText("我的下载");
        topBar.getRightView().setVisibility(View.GONE);
        topBar.getRightText().setVisibility(View.VISIBLE);
        // Each click flips edit mode. Entering it shows the bottom select/delete bar and relabels
        // the button, and leaving it reverses both. The new mode is passed to the adapter.
        topBar.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isEdit){
                    topBar.getRightText().setText("编辑");
                    isEdit = false;
                    bottomView.setVisibility(View.GONE);
                }else{
                    topBar.getRightText().setText("取消");
                    isEdit = true;
                    bottomView.setVisibility(View.VISIBLE);
                }
                tvMyDownloadAdapter.setEdit(isEdit);
            }
        });
    }

    private void initDownloadRecever(){
        // The receiver listens on this action string. Registering against the activity means
        // onDestroy must unregister it from the same activity.
        IntentFilter registerIntent = new IntentFilter("com.ralnevan.download.video.download_msg");
        downLoadStatusReceiver = new DownLoadVideoStatusReceiver();
        getActivity().registerReceiver(downLoadStatusReceiver, registerIntent);
    }

    private void getMyDownloadList(){
        TvDownloadCenterDAO tvDownloadCenterDAO = TvDownloadCenterDAO.getInstance(getActivity());
        // The list reference is replaced with the DAO's list and handed to the adapter through
        // setList, so later edits act on this new list.
        videoBeanList = tvDownloadCenterDAO.getAll();
        tvMyDownloadAdapter.setList(videoBeanList);

        tvMyDownloadAdapter.notifyDataSetChanged();
        if(videoBeanList.isEmpty()){
            defaultNoDataLayout.setVisibility(View.VISIBLE);
        }else{
            defaultNoDataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // On every pause, the handler is cleared on each running task's download info, so no task
        // keeps one of this screen's handlers afterwards.
        setDownladHandler();
    }

    private void setDownladHandler(){
        List<TvDownloadCenterTask> taskList = TvDownloadManager.getInstance(getActivity()).taskList;
        if (taskList != null) {
            for (TvDownloadCenterTask task : taskList) {
                task.tvDownloadInfo.setHandler(null);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in initDownloadRecever.
        getActivity().unregisterReceiver(downLoadStatusReceiver);
    }

    @Override
    public void onBackResume(int requestCode, Bundle bundle) {
        super.onBackResume(requestCode, bundle);
        // Request code 0 hides the login banner, and request code 1 reloads the list from the DAO.
        if(requestCode == 0){
           topLoginLayout.setVisibility(View.GONE);
        }else if(requestCode == 1){
            getMyDownloadList();
        }
    }


    /**
     * Finds the listed download whose download URL equals the broadcast one and copies only its
     * progress and downloaded length onto it. The list keeps its own objects. For example, a
     * broadcast for the second row with progress 40 updates row 1 and redraws that row.
     */
    public class DownLoadVideoStatusReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            TvDownloadInfo tvDownloadInfo = (TvDownloadInfo)intent.getSerializableExtra("TvDownloadInfo");
            int itemIndex = 0;
            // A broadcast without a TvDownloadInfo extra is ignored.
            if(tvDownloadInfo != null){
                for(TvDownloadInfo bean: videoBeanList){
                    if(bean.getDownloadUrl().equals(tvDownloadInfo.getDownloadUrl())){
                        itemIndex = videoBeanList.indexOf(bean);
                        bean.setProgress(tvDownloadInfo.getProgress());
                        bean.setDownloadLength(tvDownloadInfo.getDownloadLength());
                        break;
                    }
                }

                tvMyDownloadAdapter.notifyItemChanged(itemIndex);
            }
        }
    }
}
