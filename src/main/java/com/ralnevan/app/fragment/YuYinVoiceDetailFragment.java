/*
 * Shows the details of one audio item from a playlist and controls its playback through the
 * MusicPlayer owned by the host YuYinMainActivity. initView binds the widgets. initData resolves
 * the user id, hands the seek bar and time labels to the player, refreshes the screen with
 * getVoiceDetail, then starts or resumes the item with playVoice. Click handlers move
 * currentPlayIndex through the list, toggle play and pause, start a download or send a collect
 * request, and keep yuYinVoiceBean in step with the index. onResume registers a completion
 * listener so the screen follows the player when a track ends.
 */
package com.ralnevan.app.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnevan.app.R;
import com.ralnevan.app.activity.YuYinMainActivity;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.beans.YuYinVoiceBean;
import com.ralnevan.app.core.YuYinDownLoadCore;
import com.ralnevan.app.interf.ICore;
import com.ralnevan.app.net.ApiHelp;
import com.ralnevan.app.net.YuYinApiHelp;
import com.ralnevan.app.util.HtmlUrils;
import com.ralnevan.app.util.ImageLoadOptions;
import com.ralnevan.app.util.PreferenceManager;
import com.ralnevan.app.widget.MusicPlayer;

import java.util.List;

import org.json.JSONException;

/**
 * 有声详情页面
 */
public class YuYinVoiceDetailFragment extends BaseFragment {

    /**
     * Passed as the action argument of collectVoice: COLLECT when the item is not yet collected,
     * CANCLE to undo it.
     */
    public static final String COLLECT = "collect";
    public static final String CANCLE = "cancel";
    private ImageView  collectIv;
    private ImageView downloadIv;
    private ImageView coverIv;
    private SeekBar playProgressBar;
    private View lastVoiceView;
    private View nextVoiceView;
    private ImageView playControlIv;
    private MusicPlayer musicPlayer;
    private TextView playVoiceTitle;
    private TextView playVoiceSpeaker;
    private TextView playVoceWenlong;
    private TextView playVoiceVolume;
    private TextView playVoiceReleaseTime;
    private TextView playVoiceDetailName;
    private TextView playVoiceDetailDescribe;
    //播放的是第几首 从0开始
    private int currentPlayIndex;
    /**
     * Handed to the player together with the current item, so the player and the bottom bar see
     * the same list.
     */
    private List<YuYinVoiceBean> yuYinVoiceBeanList;
    private YuYinVoiceBean yuYinVoiceBean;
    private View backView;
    /**
     * Stays "0" while no user is logged in; it is sent as the user argument of the collect
     * request.
     */
    private String userId = "0";
    private ImageView playLastIv;
    private ImageView playNextIv;
    private TextView playVoiceAllTimeTv;
    private TextView playVoiceCurTimeTv;


    /**
     *
     * @param yuYinVoiceBean 当前播放音频
     * @param yuYinVoiceBeanList 播放列表
     * @param currentPlayIndex 当前播放音频在列表中的位置
     */
    public  YuYinVoiceDetailFragment(YuYinVoiceBean yuYinVoiceBean, List<YuYinVoiceBean> yuYinVoiceBeanList, int currentPlayIndex){
        // The index is not checked against the list here. getVoiceDetail reads it to grey out the
        // arrows, and the previous and next handlers step from it.
        this.yuYinVoiceBean = yuYinVoiceBean;
        this.yuYinVoiceBeanList = yuYinVoiceBeanList;
        this.currentPlayIndex = currentPlayIndex;
    }

    @Override
    public void initView() {
        backView = findViewById(R.id.yuyin_detail_topbar_back);
        collectIv = (ImageView) findViewById(R.id.yuyin_detail_collect_iv);
        downloadIv = (ImageView) findViewById(R.id.yuyin_detail_download_iv);
        coverIv = (ImageView) findViewById(R.id.yuyin_cover_iv);
        playProgressBar = (SeekBar) findViewById(R.id.yuyin_detail_play_progress);
        lastVoiceView = findViewById(R.id.yuyin_detail_play_last);
        nextVoiceView = findViewById(R.id.yuyin_detail_play_next);
        playControlIv = (ImageView) findViewById(R.id.yuyin_detail_play_control);
        playVoiceTitle = (TextView) findViewById(R.id.yuyin_detail_item_title);
        playVoiceSpeaker = (TextView) findViewById(R.id.yuyin_detail_item_speaker);
        playVoceWenlong = (TextView) findViewById(R.id.yuyin_detail_wenlong);
        playVoiceVolume = (TextView) findViewById(R.id.yuyin_detail_item_play_count);
        playVoiceReleaseTime = (TextView) findViewById(R.id.yuyin_detail_item_release);
        playVoiceDetailName = (TextView) findViewById(R.id.yuyin_detail_item_name);
        playVoiceDetailDescribe = (TextView) findViewById(R.id.yuyin_detail_describe);
        playLastIv = (ImageView) findViewById(R.id.yuyin_detail_play_last_iv);
        playNextIv = (ImageView) findViewById(R.id.yuyin_detail_play_next_iv);
        playVoiceAllTimeTv =(TextView)findViewById(R.id.yuyin_play_all_time_tv);
        playVoiceCurTimeTv =(TextView)findViewById(R.id.yuyin_play_cur_time_tv);
    }

    @Override
    public void initData() {
        // The user is read again on each initData, so a login done in the meantime is picked up.
        QJUserEntity user = PreferenceManager.getInstance().getUser();
        if (user != null) {
            userId = user.getId();
        } else {
            userId = "0";
        }
        // The cast requires the host activity to be YuYinMainActivity; any other host throws
        // ClassCastException here.
        musicPlayer = ((YuYinMainActivity) getActivity()).getMusicPlayer();
        // The bar is scaled to 0–100 before the player receives it, together with the current-time
        // and total-time labels.
        playProgressBar.setMax(100);
        playProgressBar.setPadding(2, 0, 3, 0);
        musicPlayer.setProgressBar(playProgressBar,playVoiceCurTimeTv,playVoiceAllTimeTv);
        // Runs before playVoice so the labels and icons show the item before playVoice decides
        // whether to resume it or restart it.
        getVoiceDetail();
        playVoice();
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(onClickListener);
        lastVoiceView.setOnClickListener(onClickListener);
        nextVoiceView.setOnClickListener(onClickListener);
        playControlIv.setOnClickListener(onClickListener);
        downloadIv.setOnClickListener(onClickListener);
        collectIv.setOnClickListener(onClickListener);
    }

    @Override
    public ICore initCore() {
        // No core object is used by this screen.
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.yuyin_voice_detail_fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((YuYinMainActivity)getActivity()).setBottomPlayingViewVisible(View.GONE);
        // Registered again on every resume. The player passes the item it moved to and its index.
        MusicPlayer.getInstance().setMusicPlayCompleteListener(new MusicPlayer.MusicPlayCompleteListener() {
            @Override
            public void musicComplete(YuYinVoiceBean yuYinVoiceBean, int currentPlayIndex) {
                // A non-negative index means the player moved on. The screen adopts that item and
                // index, refreshes, and rebuilds the bottom bar with the player's own list. A
                // negative index only resets the button to the start icon.
                if (currentPlayIndex>=0) {
                    YuYinVoiceDetailFragment.this.currentPlayIndex = currentPlayIndex;
                    YuYinVoiceDetailFragment.this.yuYinVoiceBean = yuYinVoiceBean;
                    getVoiceDetail();
                    ((YuYinMainActivity)getActivity()).initBottomPlayingView(yuYinVoiceBean,MusicPlayer.getInstance().getYuYinVoiceBeanList());
                }else{
                    playControlIv.setImageResource(R.drawable.bofang_start);
                }
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.yuyin_detail_topbar_back:
                    finish();
                    break;
                case R.id.yuyin_detail_collect_iv:
                    //点击收藏
                    QJUserEntity user = PreferenceManager.getInstance().getUser();
                    if (user != null) {
                        userId = user.getId();
                        // is_collect "0" means not collected, so COLLECT is sent. Any other value
                        // sends CANCLE.
                        if ("0".equals(yuYinVoiceBean.getIs_collect())) {
                            collectVoice(COLLECT);
                        } else {
                            collectVoice(CANCLE);

                        }
                    } else {
                        // Without a logged-in user, the login screen replaces this one and the
                        // bottom playing bar is hidden.
                        getActivity().getManager().replace(new LoginFragment(true), "LoginFragment");
                        ((YuYinMainActivity)getActivity()).setBottomPlayingViewVisible(View.GONE);
                    }
                    break;
                case R.id.yuyin_detail_download_iv:
                    //点击开始下载
                    YuYinDownLoadCore yuYinDownLoadCore = new YuYinDownLoadCore();
                    // The toast appears right after the download call, whatever its outcome.
                    yuYinDownLoadCore.downloadVideo(getActivity(), yuYinVoiceBean);
                    Toast.makeText(getActivity(), "正在下载...", Toast.LENGTH_LONG).show();
                    break;
                case R.id.yuyin_detail_play_control:
                    //播放控制
                    String curretnPlayUrl = musicPlayer.getVideoUrl();
                    String currentPlayVoiceId = musicPlayer.getVoiceId();
                    // Toggles only when the player already holds this item, matched by both
                    // address and voice id. pause() is taken to return the paused state, so
                    // playing becomes its negation and picks the stop or start icon.
                    if (musicPlayer != null && curretnPlayUrl != null &&currentPlayVoiceId!=null && curretnPlayUrl.equals(yuYinVoiceBean.getVoice_address())&&currentPlayVoiceId.equals(yuYinVoiceBean.getVoice_id())) {
                        //播放器当前的音频就是该音频
                        yuYinVoiceBean.setPlaying(!musicPlayer.pause());
                        if (yuYinVoiceBean.isPlaying()) {
                            playControlIv.setImageResource(R.drawable.bofang_stop);
                        } else {
                            playControlIv.setImageResource(R.drawable.bofang_start);
                        }
                    } else {
                        // The player holds another item or none, so this item and its list are
                        // loaded and played from the start.
                        musicPlayer.setVideoUrl(yuYinVoiceBean,yuYinVoiceBeanList);
                        musicPlayer.play();
                        yuYinVoiceBean.setPlaying(true);
                        playControlIv.setImageResource(R.drawable.bofang_stop);
                    }
                    ((YuYinMainActivity)getActivity()).initBottomPlayingView(yuYinVoiceBean,yuYinVoiceBeanList);

                    break;
                case R.id.yuyin_detail_play_last:
                    // Steps back and undoes the step if it leaves the list. For example, index 0
                    // becomes -1, fails the range test and returns to 0, and nothing else changes.
                    currentPlayIndex--;
                    if(currentPlayIndex>=0&&currentPlayIndex<yuYinVoiceBeanList.size()) {
                        yuYinVoiceBean = yuYinVoiceBeanList.get(currentPlayIndex);
                        getVoiceDetail();
                        playVoice();
                    } else {
                        currentPlayIndex++;
                    }
                    break;
                case R.id.yuyin_detail_play_next:
                    // Steps forward the same way. With 3 items and index 2, the index becomes 3,
                    // fails the test and returns to 2.
                    currentPlayIndex++;
                    if (currentPlayIndex>=0&&currentPlayIndex<yuYinVoiceBeanList.size()) {
                        yuYinVoiceBean = yuYinVoiceBeanList.get(currentPlayIndex);
                        getVoiceDetail();
                        playVoice();
                    } else {
                        currentPlayIndex--;
                    }
                    break;
            }
        }
    };

    /**
     * 收藏
     *
     * @param collect 收藏或取消收藏
     */
    private void collectVoice(String collect) {
        // The callback does not read o or code. It flips is_collect from its current value: "0"
        // becomes "1" with the red icon and a "collected" toast, and any other value becomes "0"
        // with the grey icon.
        YuYinApiHelp yuYinApiHelp = YuYinApiHelp.getInstance();
        try {
            yuYinApiHelp.collectVoice(getActivity(), new ApiHelp.IApiCallBack() {
                @Override
                public void onApiCallBack(Object o, int code) {
                    if ("0".equals(yuYinVoiceBean.getIs_collect())) {
                        yuYinVoiceBean.setIs_collect("1");
                        collectIv.setImageResource(R.drawable.shoucang_xiangqing_red);
                        Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_LONG).show();
                    } else {
                        yuYinVoiceBean.setIs_collect("0");
                        collectIv.setImageResource(R.drawable.shoucang_xaingqing_hui);
                        Toast.makeText(getActivity(), "已取消收藏", Toast.LENGTH_LONG).show();
                    }
                }
            }, userId, yuYinVoiceBean.getVoice_id(), collect, 1);
        } catch (JSONException je) {
            // If building the request throws, the callback never runs, so the flag and icon stay
            // as they were.
            je.printStackTrace();
        }
    }

    /**
     * 刷新界面
     */
    private void getVoiceDetail() {
        // Fills every label from yuYinVoiceBean. The name goes to both the title and the detail
        // name, and the description has its HTML tags removed.
        playVoiceTitle.setText(yuYinVoiceBean.getName());
        playVoiceReleaseTime.setText(yuYinVoiceBean.getTime());
        playVoiceSpeaker.setText(yuYinVoiceBean.getComperes());
        playVoiceVolume.setText(yuYinVoiceBean.getVisit_num());
        playVoiceDetailName.setText(yuYinVoiceBean.getName());
        playVoiceDetailDescribe.setText(HtmlUrils.delHTMLTag(yuYinVoiceBean.getDescribe()));
        ImageLoader.getInstance().displayImage(yuYinVoiceBean.getLogo(), coverIv, ImageLoadOptions.getTvHomeIconOptions());
        // The same "0" test as the click handler, so the icon matches what the next click will
        // send.
        if("0".equals(yuYinVoiceBean.getIs_collect())){
            collectIv.setImageResource(R.drawable.shoucang_xaingqing_hui);
        }else{
            collectIv.setImageResource(R.drawable.shoucang_xiangqing_red);
        }
        String curretnPlayUrl = musicPlayer.getVideoUrl();
        String currentPlayVoiceId = musicPlayer.getVoiceId();
        // The stop icon shows only when the player holds this exact item and is not paused.
        // Otherwise the start icon is offered.
        if (musicPlayer != null && curretnPlayUrl != null &&currentPlayVoiceId!=null && curretnPlayUrl.equals(yuYinVoiceBean.getVoice_address())&&currentPlayVoiceId.equals(yuYinVoiceBean.getVoice_id())&&!musicPlayer.isPause()) {
            playControlIv.setImageResource(R.drawable.bofang_stop);
        } else {
            playControlIv.setImageResource(R.drawable.bofang_start);
        }

        // The left arrow is grey only at index 0. A negative index still gets the active icon.
        if(currentPlayIndex==0){
            playLastIv.setImageResource(R.drawable.bofang_jiantou_zuo_hui);
        }else{
            playLastIv.setImageResource(R.drawable.bofang_jiantou_zuo);
        }
        // The right arrow is grey at the last index or beyond. With 5 items, index 4 ≥ 4 gives
        // grey. An empty list gives size-1 = -1, so any index from -1 up is grey.
        if(currentPlayIndex>=yuYinVoiceBeanList.size()-1){
            playNextIv.setImageResource(R.drawable.bofang_jiantou_you_hui);
        }else{
            playNextIv.setImageResource(R.drawable.bofang_jiantou_you);
        }
    }

    /**
     * 播放音频
     */
    private void playVoice() {
        String curretnPlayUrl = musicPlayer.getVideoUrl();
        String currentPlayVoiceId = musicPlayer.getVoiceId();
        // If the player already holds this item, a paused track is resumed by toggling pause(),
        // and a playing one is left alone. Either way the stop icon shows. In both branches the
        // bottom bar is rebuilt afterwards.
        if (musicPlayer != null && curretnPlayUrl != null &&currentPlayVoiceId!=null && curretnPlayUrl.equals(yuYinVoiceBean.getVoice_address())&&currentPlayVoiceId.equals(yuYinVoiceBean.getVoice_id())) {

            if(musicPlayer.isPause()){
                yuYinVoiceBean.setPlaying(!musicPlayer.pause());
                playControlIv.setImageResource(R.drawable.bofang_stop);
            }else{
                playControlIv.setImageResource(R.drawable.bofang_stop);
            }

        } else {
            // The previous track is stopped before the new item and list are loaded and played,
            // and the item is marked as playing.
            musicPlayer.stop();
            musicPlayer.setVideoUrl(yuYinVoiceBean, yuYinVoiceBeanList);
            musicPlayer.play();
            yuYinVoiceBean.setPlaying(true);
            playControlIv.setImageResource(R.drawable.bofang_stop);
        }
        ((YuYinMainActivity) getActivity()).initBottomPlayingView(yuYinVoiceBean, yuYinVoiceBeanList);
    }

}
