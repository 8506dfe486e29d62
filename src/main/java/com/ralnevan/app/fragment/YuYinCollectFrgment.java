/*
 * A "my collection" screen that lists the current user's saved voice items, fetched from the
 * server each time the screen resumes. It shows a count label and a placeholder when the list is
 * empty. Users can play the whole list from its first item, or switch to edit mode, check items
 * (one by one or all at once) and delete them on the server. The shared voiceBeanList is the
 * single list the adapter, the player queue and every callback read. It is refilled in place by
 * the fetch and trimmed in place after a delete. Back navigation, from the top bar or from the
 * activity, finishes the fragment with back code 1.
 */
package com.ralnevan.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.vellalor.fragment.interf.IFragmentBack;
import com.ralnevan.app.R;
import com.ralnevan.app.activity.YuYinMainActivity;
import com.ralnevan.app.adapter.YuYinSearchHotVideoAdapter;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.beans.YuYinVoiceBean;
import com.ralnevan.app.core.YuYinCollectCore;
import com.ralnevan.app.interf.ICore;
import com.ralnevan.app.net.ApiHelp;
import com.ralnevan.app.net.YuYinApiHelp;
import com.ralnevan.app.util.PreferenceManager;
import com.ralnevan.app.widget.MusicPlayer;
import com.ralnevan.app.widget.TopBar;
import com.ralnevan.app.widget.XListView.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class YuYinCollectFrgment extends BaseFragment {
    private TopBar topBar;
    private XListView xListView;
    private YuYinSearchHotVideoAdapter collectAdapter;
    private View bottomView;
    private TextView yuyinCollectCount;
    private TextView selectAllView;
    private View delectView;
    private YuYinCollectCore yuYinCollectCore;
    /**
     * voiceBeanList is created once in initListView and then only cleared, refilled or trimmed, so
     * references held by the adapter and the player queue stay valid; delList is rebuilt from the
     * checked items on each delete click.
     */
    private List<YuYinVoiceBean> voiceBeanList,delList;
    private View playAllView;
    /**
     * Stays "0" when no stored user exists; sent as the user id to both the fetch and the delete
     * request.
     */
    private String userId = "0";
    /**
     * Records the last select-all toggle only; checking items one by one does not change it.
     */
    private boolean isAllSelected;
    /**
     * Mirrors the top-right text, the bottom bar's visibility and the adapter's edit flag, all set
     * together in topRightOnclick.
     */
    private boolean isEdit;
    private View defaultNoDataView;
    @Override
    public void initView() {
        topBar = (TopBar) findViewById(R.id.yuyin_collect_topbar);
        xListView = (XListView) findViewById(R.id.yuyin_collect_rv);
        bottomView = findViewById(R.id.yuyin_collect_bottom_view);
        selectAllView = (TextView) findViewById(R.id.yuyin_collect_selectall_tex);
        delectView = findViewById(R.id.yuyin_collect_delete_tex);
        yuyinCollectCount = (TextView) findViewById(R.id.yuyin_collect_count);
        playAllView = findViewById(R.id.yuyin_play_all_view);
        defaultNoDataView = findViewById(R.id.default_nodata_layout);
    }

    @Override
    public void initData() {
        // The user is read on every initData call, so a sign-in or sign-out since the last call is
        // picked up here.
        QJUserEntity entity = PreferenceManager.getInstance().getUser();
        if (entity != null) {
            userId = entity.getId();
        } else {
            userId = "0";
        }
        initTopBar();
        setDataNoData();
        // Creates voiceBeanList and the adapter, which the click handlers and the delayed fetch in
        // onResume dereference.
        initListView();
    }

    @Override
    public void initListener() {
        selectAllView.setOnClickListener(onClickListener);
        delectView.setOnClickListener(onClickListener);
        playAllView.setOnClickListener(onClickListener);
    }

    @Override
    public ICore initCore() {
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.yuyin_my_collect;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.yuyin_collect_selectall_tex:
                    // Flips every item's checked flag, then hands the whole list back to the
                    // adapter so all check boxes redraw. For example, with three unchecked items
                    // the first tap checks all three and swaps the label; the next tap clears
                    // them.
                    if (isAllSelected) {
                        for (YuYinVoiceBean voiceBean : voiceBeanList) {
                            voiceBean.setChecked(false);
                        }
                        isAllSelected = false;
                        selectAllView.setText("全选");
                    } else {
                        for (YuYinVoiceBean voiceBean : voiceBeanList) {
                            voiceBean.setChecked(true);
                        }
                        isAllSelected = true;
                        selectAllView.setText("全不选");
                    }
                    collectAdapter.updateAll(voiceBeanList);
                    break;
                case R.id.yuyin_collect_delete_tex:
                    // delList must be rebuilt before deleteVoice reads it, otherwise the previous
                    // click's selection would be sent.
                    getDelList();
                    deleteVoice();
                    break;
                case R.id.yuyin_play_all_view:
                    clickPlayAll();
                    break;
                default:
                    break;
            }
        }
    };
    private void clickPlayAll() {
        // With an empty list the tap does nothing.
        if (!voiceBeanList.isEmpty()) {
            MusicPlayer musicPlayer = MusicPlayer.getInstance();
            // Stops the current track before loading the queue, with the first item as the current
            // track and the full list as the queue. It then marks that item as playing so the
            // adapter highlights it, and initialises the activity's bottom player bar with the
            // same item and list.
            musicPlayer.stop();
            musicPlayer.setVideoUrl(voiceBeanList.get(0), voiceBeanList);
            musicPlayer.play();
            voiceBeanList.get(0).setPlaying(true);
            ((YuYinMainActivity) getActivity()).initBottomPlayingView(voiceBeanList.get(0), voiceBeanList);
            collectAdapter.notifyDataSetChanged();
        }
    }

    private void setDataNoData() {

    }

    private void getDelList() {
        // Keeps the same bean objects as voiceBeanList, which the delete callback's removeAll
        // matches against.
        delList = new ArrayList<>();
        for (YuYinVoiceBean bean : voiceBeanList) {
            if (bean.isChecked()) {
                delList.add(bean);
            }
        }
    }

    private void initListView() {
        yuYinCollectCore = new YuYinCollectCore();
        voiceBeanList = new ArrayList<>();
        collectAdapter = new YuYinSearchHotVideoAdapter(getActivity());
        xListView.setAdapter(collectAdapter);
        // Pull-to-refresh and load-more are both off, so the list changes only through the
        // onResume fetch, select-all and delete.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
    }

    private void initTopBar() {
        topBar.getTitleView().setText("我的收藏");
        // The right icon is hidden and the right text serves as the edit/cancel toggle handled by
        // topRightOnclick.
        topBar.getRightView().setVisibility(View.GONE);
        topBar.getRightText().setVisibility(View.VISIBLE);
        topBar.getRightText().setOnClickListener(topRightOnclick);
        topBar.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts back code 1 in both the bundle and setBackCode, the same as iFragmentBack
                // does for the activity's back action.
                Bundle bundle=new Bundle();
                bundle.putInt("backCode",1);
                setBackBundle(bundle);
                setBackCode(1);
                finish();
            }
        });
    }

    private View.OnClickListener topRightOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isEdit) {
                topBar.getRightText().setText("编辑");
                isEdit = false;
                bottomView.setVisibility(View.GONE);
            } else {
                topBar.getRightText().setText("取消");
                isEdit = true;
                bottomView.setVisibility(View.VISIBLE);
            }
            // The adapter learns the new mode in both branches, so its check boxes follow the
            // bottom bar's visibility.
            collectAdapter.setEdit(isEdit);
        }
    };

    private void initTopPlayAllView() {

    }

    private void getMyCollectList() {
        YuYinApiHelp yuYinApiHelp = YuYinApiHelp.getInstance();
        try {
            yuYinApiHelp.getMyCollectVoice(getActivity(), new ApiHelp.IApiCallBack() {

                @Override
                public void onApiCallBack(Object object, int what) {
                    // The list is cleared and refilled in place rather than replaced, so the
                    // adapter, the player queue and the completion listener keep seeing the
                    // current data.
                    List<YuYinVoiceBean> list = (List<YuYinVoiceBean>) object;
                    voiceBeanList.clear();
                    voiceBeanList.addAll(list);

                    collectAdapter.updateAll(voiceBeanList);
                    yuyinCollectCount.setText("全部(" + voiceBeanList.size() + "首)");
                    // With no items, the placeholder shows, and the play-all row and edit text are
                    // hidden so edit mode cannot be entered; with items, all three are reversed.
                    if(voiceBeanList.size()==0){
                        defaultNoDataView.setVisibility(View.VISIBLE);
                        playAllView.setVisibility(View.GONE);
                        topBar.getRightText().setVisibility(View.GONE);
                    }else{
                        defaultNoDataView.setVisibility(View.GONE);
                        playAllView.setVisibility(View.VISIBLE);
                        topBar.getRightText().setVisibility(View.VISIBLE);

                    }
                }
            }, userId, 1);
        } catch (JSONException e) {
            // A JSON error is only printed, leaving the list as it was.
            e.printStackTrace();
        }
    }
    private void deleteVoice(){
        // Nothing checked means no request is sent.
        if(delList.size()==0){
            return;
        }
        String collectIds = "";
        String voiceIds = "";
        int size = delList.size();
        // Joins ids with commas and no trailing comma, for example collect ids 7, 9 and 12 give
        // "7,9,12". Voice ids are joined in the same order, so positions in the two strings match.
        for (int i=0;i<size;i++){
            if(i < (size - 1)){
                collectIds += delList.get(i).getCollect_id()+",";
                voiceIds += delList.get(i).getVoice_id()+",";
            }else{
                collectIds += delList.get(i).getCollect_id();
                voiceIds += delList.get(i).getVoice_id();
            }

        }
        YuYinApiHelp yuYinApiHelp = YuYinApiHelp.getInstance();
        try {
            yuYinApiHelp.deleteVoice(getActivity(), new ApiHelp.IApiCallBack() {
                @Override
                public void onApiCallBack(Object object, int what) {
                    // The callback does not inspect object or what. It removes the deleted beans
                    // locally and updates the count without fetching again.
                    voiceBeanList.removeAll(delList);
                    collectAdapter.updateAll(voiceBeanList);
                    if (voiceBeanList.isEmpty()) {
                    }
                    yuyinCollectCount.setText("全部(" + voiceBeanList.size() + "首)");
                }
            },userId,collectIds,voiceIds,1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            collectAdapter.updateAll(voiceBeanList);
            if (voiceBeanList.isEmpty()) {
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and cleared in onPause, so the activity's back action reaches this
        // fragment only while it is resumed.
        getActivity().setOnFragmentBack(iFragmentBack);
        ((YuYinMainActivity) getActivity()).setBottomPlayingViewVisible(View.GONE);
        // The fetch runs 500 ms after every resume, so the list is reloaded each time the screen
        // comes back into view.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getMyCollectList();
            }
        }, 500);
        // Replaces the player's completion listener. The list is redrawn, and the bottom bar is
        // set up with the bean the player reports along with this screen's list.
        MusicPlayer.getInstance().setMusicPlayCompleteListener(new MusicPlayer.MusicPlayCompleteListener() {
            @Override
            public void musicComplete(YuYinVoiceBean yuYinVoiceBean, int position) {
                collectAdapter.notifyDataSetChanged();
                ((YuYinMainActivity) getActivity()).initBottomPlayingView(yuYinVoiceBean,voiceBeanList);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().setOnFragmentBack(null);
    }

    private IFragmentBack iFragmentBack = new IFragmentBack() {
        @Override
        public void onFragmentBack(boolean isBack) {
            Bundle bundle=new Bundle();
            bundle.putInt("backCode",1);
            setBackCode(1);
            setBackBundle(bundle);
            finish();
        }
    };

    @Override
    public void onBackResume(int code, Bundle bundle) {
        super.onBackResume(code, bundle);
    }
}
