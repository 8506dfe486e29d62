/*
 * Hosts the voice-playback screens. YuYinMainFragment is the first fragment in
 * R.id.frameContainer, and a bottom YuYinPlayingView is bound to the MusicPlayer singleton's
 * current voice and voice list. Status-bar handling matches the TV activity: padding below
 * Lollipop, translucent status from KitKat, and a fixed tint colour. Tapping the bottom view opens
 * YuYinVoiceDetailFragment at the current voice's index. Public methods stop the bottom view, set
 * its visibility and expose it and the player. Back finishes at once.
 */
package com.ralnevan.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.vellalor.fragment.interf.IActivityBack;
import com.ralnevan.app.R;
import com.ralnevan.app.base.BaseActivity;
import com.ralnevan.app.beans.YuYinVoiceBean;
import com.ralnevan.app.core.MainCore;
import com.ralnevan.app.fragment.YuYinMainFragment;
import com.ralnevan.app.fragment.YuYinVoiceDetailFragment;
import com.ralnevan.app.widget.MusicPlayer;
import com.ralnevan.app.widget.YuYinPlayingView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import io.vov.vitamio.LibsChecker;

import java.util.List;

/**
 * 语音播放主入口
 */
public class YuYinMainActivity extends BaseActivity<MainCore> implements IActivityBack {

    /**
     * Looked up in initView; initBottomPlayingView, bottomStopPlay and the visibility setter all
     * dereference it.
     */
    private YuYinPlayingView playingMusicView;
    public SystemBarTintManager mTintManager;
    /**
     * 音频播放类
     */
    private MusicPlayer musicPlayer;
    /**
     * Created in initData and added as the first fragment after the manager's task is cleared.
     */
    private YuYinMainFragment yuYinMainFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        smoothSwitchScreen();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The layout must be set before initView looks up the bottom view.
        setContentView(R.layout.yuyin_main_activiy);
        mTintManager = new SystemBarTintManager(this);
        // enable status bar tint
        mTintManager.setStatusBarTintEnabled(true);
        // enable navigation bar tint
        mTintManager.setNavigationBarTintEnabled(true);
        setStatusColor();

        initView();
        initData();
        // Important!!! This statement must place before any access to
        // libvitamio.so
        LibsChecker.checkVitamioLibs(YuYinMainActivity.this);
    }


    @Override
    public MainCore initCore() {
        return null;
    }

    @Override
    public int getFragmentParentId() {
        return R.id.frameContainer;
    }

    public void initView() {
        playingMusicView = (YuYinPlayingView) findViewById(R.id.yuyin_playing_view);
        // The singleton gets the bottom view's play control before its current voice and list are
        // read for this screen.
        MusicPlayer.getInstance().setSkbProgress(playingMusicView.getYuyinTypePlayingControl());
        musicPlayer = MusicPlayer.getInstance();
        // The application context is handed to the singleton rather than this activity, which it
        // outlives.
        musicPlayer.setContext(getApplicationContext());
        // The bottom view starts with whatever voice and list the player already holds, which may
        // come from earlier playback.
        initBottomPlayingView(musicPlayer.getYuYinVoiceBean(), musicPlayer.getYuYinVoiceBeanList());

    }

    public void initData() {
        // Registers this activity as the IActivityBack callback, so back presses arrive in
        // onActivityBack.
        setOnActivityBack(this);
        getManager().clearTask();
        yuYinMainFragment = new YuYinMainFragment();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Called from onCreate on the UI thread, so the add runs immediately.
                getManager().add(yuYinMainFragment, "YuYinMainFragment");
            }
        });
    }


    public void showKeyBord(View mEditText) {
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) mEditText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, 0);
    }


    public void setKeyBordGone(View mEditText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Shows the keyboard with SHOW_FORCED and then hides it by the view's window token; the
        // result is a hidden keyboard.
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onActivityBack() {
        // Unlike the TV activity, a single back press finishes this screen.
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reapplies the tint colour after state is restored.
        setStatusColor();
    }

    private void smoothSwitchScreen() {
        // 使支持4.4版本的可以实现沉浸式状态栏
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
            int identifier = getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            int statusBarHeight = getResources().getDimensionPixelSize(
                    identifier);
            // Below Lollipop the content frame is padded by the system status_bar_height dimension
            // so content sits under the status bar.
            mContentView.setPadding(0, statusBarHeight, 0, 0);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    private void setStatusColor() {
        int color = Color.parseColor("#00b8d4");
        mTintManager.setTintColor(color);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化底部播放控制view
     *
     * @param yuYinVoiceBean
     * @param yuYinVoiceBeanList
     */
    public void initBottomPlayingView(final YuYinVoiceBean yuYinVoiceBean, final List<YuYinVoiceBean> yuYinVoiceBeanList) {
        // The click listener keeps the bean and list passed here, so later changes in the player
        // are seen only after this method is called again.
        playingMusicView.initData(yuYinVoiceBean, yuYinVoiceBeanList);
        playingMusicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 找出当前播放下标
                int curVoiceIndex = 0;
                // Linear search by voice id, where TextUtils.equals also treats two null ids as
                // equal. Example: with ids [a, b, c] and current b, the index is 1. With no match,
                // the index stays 0.
                for (int i = 0; i < yuYinVoiceBeanList.size(); i++) {
                    YuYinVoiceBean listBean = yuYinVoiceBeanList.get(i);
                    if (TextUtils.equals(listBean.getVoice_id(), yuYinVoiceBean.getVoice_id())) {
                        curVoiceIndex = i;
                        break;
                    }
                }
                YuYinVoiceDetailFragment fragment =
                        new YuYinVoiceDetailFragment(yuYinVoiceBean, yuYinVoiceBeanList, curVoiceIndex);
                // The detail fragment replaces the current one in the container under a fixed tag.
                getManager().replace(fragment, "YuYinVoiceDetailFragment");
            }
        });
    }

    /**
     * 停止底部播放声音
     */
    public void bottomStopPlay() {
        // Delegates to the bottom view, which owns the stop behaviour.
        playingMusicView.stopPlayVoice();
    }

    /**
     * 音频播放view显示隐藏控制
     *
     * @param visible
     */
    public void setBottomPlayingViewVisible(int visible) {
        if (visible == View.VISIBLE) {
            // VISIBLE is honoured only when the player holds a non-null, non-empty voice id;
            // otherwise the view is set to GONE.
            if (musicPlayer.getVoiceId() != null && !"".equals(musicPlayer.getVoiceId())) {
                playingMusicView.setVisibility(View.VISIBLE);
            } else {
                playingMusicView.setVisibility(View.GONE);
            }
        } else {
            // INVISIBLE, GONE or any other value is applied as given.
            playingMusicView.setVisibility(visible);
        }
    }


    public MusicPlayer getMusicPlayer() {
        // The same instance returned by MusicPlayer.getInstance in initView.
        return musicPlayer;
    }

    public YuYinPlayingView getPlayingMusicView() {
        return playingMusicView;
    }
}
