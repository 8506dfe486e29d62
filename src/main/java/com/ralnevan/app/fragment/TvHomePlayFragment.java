/*
 * Plays a video above a two-page ViewPager and keeps the tab headers, full-screen mode and back
 * handling in step with it. The first page is a menu whose picks are sent to videoPlayListener and
 * start playback. The second page is built from TvHomePlayYuyueView. initView binds the views,
 * initData builds the pages, sets up the player only when the Vitamio check passes, prepares the
 * network dialog and registers a connectivity receiver, and initListener wires the tabs and the
 * pager. The menu page and its TvHomePlayView are kept on the hosting TvPlayLibraryActivity, so
 * later instances of this fragment reuse them. The full-screen listeners switch the activity's
 * back handler, bar tinting and banner on and off together.
 */
package com.ralnevan.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellalor.fragment.interf.IFragmentBack;
import com.ralnevan.app.R;
import com.ralnevan.app.activity.TvPlayLibraryActivity;
import com.ralnevan.app.adapter.TvPlayMenuAdapter;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.interf.ICore;
import com.ralnevan.app.util.NetWorkUtils;
import com.ralnevan.app.widget.DefaultDialog;
import com.ralnevan.app.widget.TvHomePlayView;
import com.ralnevan.app.widget.TvHomePlayYuyueView;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerController;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.utils.Log;

/**
 * 直播观看页面
 */
public class TvHomePlayFragment extends BaseFragment {

    private TextView tvPalyMenuText;
    private TextView tvPlayYuyueText;
    private View tvPlayMenuLine;
    private View tvPlayYuyueLine;

    private LinearLayout tvPlayMenuLayout;
    private LinearLayout tvPlayYuyueLayout;
    private ViewPager viewPager;
    private View[] viewPagers;
    private RelativeLayout videoViewParent;
    private NiceVideoPlayer mNiceVideoPlayer;
    private TvHomePlayView tvHomePlayView;
    private View videoScreenView;
    private TvHomePlayYuyueView tvHomePlayYuyueView;

    private DefaultDialog netWorkDialog;
    private NetWorkBrodcaseRecever netWorkBrodcaseRecever;

    /**
     * Handles the two tab layouts. Each case sets both headers at once: the chosen text turns
     * default_blue with its underline shown, and the other turns text_default_color with its
     * underline gone.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_play_table_menu_layout:
                    tvPalyMenuText.setTextColor(getActivity().getResources().getColor(
                            R.color.default_blue));
                    tvPlayMenuLine.setVisibility(View.VISIBLE);
                    tvPlayYuyueText.setTextColor(getActivity().getResources().getColor(
                            R.color.text_default_color));
                    tvPlayYuyueLine.setVisibility(View.GONE);
                    // When the page changes, onPageSelected runs and applies the same styling
                    // again. Clicking the tab whose page is already shown changes only the
                    // headers.
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.tv_play_table_yuyue_layout:
                    tvPalyMenuText.setTextColor(getActivity().getResources().getColor(
                            R.color.text_default_color));
                    tvPlayMenuLine.setVisibility(View.GONE);
                    tvPlayYuyueText.setTextColor(getActivity().getResources().getColor(
                            R.color.default_blue));
                    tvPlayYuyueLine.setVisibility(View.VISIBLE);
                    // When this moves the pager to page 1, onPageSelected also calls
                    // tvHomePlayYuyueView.onResume.
                    viewPager.setCurrentItem(1);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Called by the menu adapter when a video is picked. The video is recorded as current even
     * when it has no address or there is no player (the Vitamio check failed); in that case
     * nothing else changes.
     */
    private TvPlayMenuAdapter.VideoPlayListener videoPlayListener = new TvPlayMenuAdapter.VideoPlayListener() {

        @Override
        public void videoPlay(VideoBean videoBean) {
            tvHomePlayView.setCurrentPlayVideo(videoBean);
            String videoUrl = videoBean.getVideoAdress();
            // Without an address or a player, the method stops here, after recording the pick as
            // current.
            if (videoUrl != null && mNiceVideoPlayer != null) {
                mNiceVideoPlayer.setUp(videoUrl, null);
                if (mNiceVideoPlayer.isIdle()) {
                    mNiceVideoPlayer.start();
                }
                mNiceVideoPlayer.openMediaPlayer();
                // Only a liveScheduleType of 0 shows the seek bar. The progress is reset to 0
                // before the live case below may overwrite it.
                if (videoBean.getLiveScheduleType() == 0) {
                    mNiceVideoPlayer.setSeekVisible(true);
                } else {
                    mNiceVideoPlayer.setSeekVisible(false);
                }
                mNiceVideoPlayer.setmPlayPrgress(0);
                //直播中&&大屏 seekbar不可触摸
                if (videoBean.getYueStatu().equals("3") && videoBean.getLiveScheduleType() == 0) {
                    mNiceVideoPlayer.setSeekVisible(false);
                    // Current time in whole seconds, the same unit as the start and end times
                    // parsed below.
                    int currentTime = (int) (System.currentTimeMillis() / 1000);
                    int startTime = Integer.parseInt(videoBean.getStartTime());
                    int duration = Integer.parseInt(videoBean.getEndTime()) - Integer.parseInt(videoBean.getStartTime());
                    // For example, start 1000 and end 4600 give a duration of 3600. At a current
                    // time of 2800 the progress is (2800 - 1000) / 3600 = 0.5.
                    float progress = (float) (currentTime - startTime) * 1 / (float) duration;
                    int del = currentTime - startTime;
                    Log.d("currentTime:" + currentTime + "  startTime:" + startTime + "  duration:" + duration + "  del:" + del);
                    mNiceVideoPlayer.setmPlayPrgress(progress);
                }
            }
        }
    };

    /**
     * The back handler that this fragment installs only while in full screen (see
     * enterFullScreenListener), so the player exists whenever it runs. Leaving full screen clears
     * the handler and turns tinting back on. A tiny window is simply closed.
     */
    private IFragmentBack iFragmentBack = new IFragmentBack() {

        @Override
        public void onFragmentBack(boolean result) {
            if (mNiceVideoPlayer.isFullScreen()) {
                getActivity().setOnFragmentBack(null);
                ((TvPlayLibraryActivity) getActivity()).mTintManager.setStatusBarTintEnabled(true);
                ((TvPlayLibraryActivity) getActivity()).mTintManager.setNavigationBarTintEnabled(true);
                mNiceVideoPlayer.exitFullScreen();
            } else if (mNiceVideoPlayer.isTinyWindow()) {
                mNiceVideoPlayer.exitTinyWindow();
            }
        }
    };

    /**
     * Entering full screen sends the activity's back presses to iFragmentBack, turns off status
     * and navigation bar tinting, and hides the banner.
     */
    private NiceVideoPlayer.EnterFullScreenListener enterFullScreenListener = new NiceVideoPlayer.EnterFullScreenListener() {

        @Override
        public void enterFullScreen() {
            getActivity().setOnFragmentBack(iFragmentBack);
            ((TvPlayLibraryActivity) getActivity()).mTintManager.setStatusBarTintEnabled(false);
            ((TvPlayLibraryActivity) getActivity()).mTintManager.setNavigationBarTintEnabled(false);
            ((TvPlayLibraryActivity) getActivity()).setBannerVisibility(View.GONE);
        }
    };

    /**
     * Undoes enterFullScreenListener: clears the back handler, turns tinting back on and shows the
     * banner again.
     */
    private NiceVideoPlayer.ExitFullScreenListener exitFullScreenListener = new NiceVideoPlayer.ExitFullScreenListener() {

        @Override
        public void exitTullScreen() {
            getActivity().setOnFragmentBack(null);
            ((TvPlayLibraryActivity) getActivity()).mTintManager.setStatusBarTintEnabled(true);
            ((TvPlayLibraryActivity) getActivity()).mTintManager.setNavigationBarTintEnabled(true);
            ((TvPlayLibraryActivity) getActivity()).setBannerVisibility(View.VISIBLE);
        }
    };

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Page 0 highlights the menu tab. Any other position highlights the second tab and
            // refreshes its view through onResume.
            if (position == 0) {
                tvPalyMenuText.setTextColor(getActivity().getResources().getColor(
                        R.color.default_blue));
                tvPlayMenuLine.setVisibility(View.VISIBLE);
                tvPlayYuyueText.setTextColor(getActivity().getResources().getColor(
                        R.color.text_default_color));
                tvPlayYuyueLine.setVisibility(View.GONE);
            } else {
                tvPalyMenuText.setTextColor(getActivity().getResources().getColor(
                        R.color.text_default_color));
                tvPlayMenuLine.setVisibility(View.GONE);
                tvPlayYuyueText.setTextColor(getActivity().getResources().getColor(
                        R.color.default_blue));
                tvPlayYuyueLine.setVisibility(View.VISIBLE);
                tvHomePlayYuyueView.onResume();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void initView() {
        videoViewParent = (RelativeLayout) findViewById(R.id.videoview_parent);
        tvPlayMenuLayout = (LinearLayout) findViewById(R.id.tv_play_table_menu_layout);
        tvPlayYuyueLayout = (LinearLayout) findViewById(R.id.tv_play_table_yuyue_layout);
        tvPalyMenuText = (TextView) findViewById(R.id.tv_play_table_menu_tex);
        tvPlayYuyueText = (TextView) findViewById(R.id.tv_play_table_yuyue_tex);
        tvPlayMenuLine = findViewById(R.id.tv_play_table_menu_line);
        tvPlayYuyueLine = findViewById(R.id.tv_play_table_yuyue_line);
        viewPager = (ViewPager) findViewById(R.id.tv_play_video_viewpager);
        videoScreenView = findViewById(R.id.tv_play_screen_view);
    }

    @Override
    public void initData() {
        // initViewPager must run before onResume, because onResume calls tvHomePlayView.
        // initVideoPlay can leave mNiceVideoPlayer null, so later users check it.
        initViewPager();
        initVideoPlay();
        initNetworkDialog();

        //网络监测
        IntentFilter mFilter = new IntentFilter();
        // All three actions reach the receiver, but it only acts on CONNECTIVITY_CHANGE.
        mFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        mFilter.addAction("android.net.wifi.STATE_CHANGE");
        mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        netWorkBrodcaseRecever = new NetWorkBrodcaseRecever();
        // Registered on the activity, and unregistered in onDestroy.
        getActivity().registerReceiver(netWorkBrodcaseRecever, mFilter);
    }

    private void initVideoPlay() {
        // If the Vitamio libraries are not available, no player is bound or configured and
        // mNiceVideoPlayer stays null.
        if (!LibsChecker.checkVitamioLibs(getActivity())) return;
        mNiceVideoPlayer = (NiceVideoPlayer) findViewById(R.id.nice_video_player);
        mNiceVideoPlayer.setPlayerType(222);
        // Gives the player the RelativeLayout found in initView as its parent layout.
        mNiceVideoPlayer.setVideoViewParent(videoViewParent);
        NiceVideoPlayerController controller = new NiceVideoPlayerController(getActivity());
        controller.setTitle("");
        controller.setImage(R.drawable.zanwu);
        mNiceVideoPlayer.setController(controller);
        if (mNiceVideoPlayer.isIdle()) {
            mNiceVideoPlayer.start();
        }
        // These listeners keep the activity's back handling, tinting and banner in line with the
        // player's full-screen state.
        mNiceVideoPlayer.setEnterFullScreenListener(enterFullScreenListener);
        mNiceVideoPlayer.setExitFullScreenListener(exitFullScreenListener);
    }


    @Override
    public void initListener() {
        tvPlayMenuLayout.setOnClickListener(onClickListener);
        tvPlayYuyueLayout.setOnClickListener(onClickListener);
        viewPager.setOnPageChangeListener(onPageChangeListener);
        videoScreenView.setOnClickListener(onClickListener);
    }

    @Override
    public ICore initCore() {
        // This fragment uses no core.
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.tv_home_play_fragment;
    }

    /**
     * Builds the two page views. The menu page and its helper are created once per activity and
     * stored on TvPlayLibraryActivity. Later calls reuse that view and helper. The second page is
     * built again on every call.
     */
    private void initViewPager() {
        viewPagers = new View[2];
        tvHomePlayYuyueView = new TvHomePlayYuyueView();
        if (((TvPlayLibraryActivity) getActivity()).tvPlayView == null) {
            tvHomePlayView = new TvHomePlayView();
            // The menu view gets videoPlayListener, so a pick in the menu drives this fragment's
            // player.
            View view = tvHomePlayView.getTvPlayMenuView(getActivity(), videoPlayListener);
            viewPagers[0] = view;
            ((TvPlayLibraryActivity) getActivity()).tvPlayView = view;
            ((TvPlayLibraryActivity) getActivity()).tvHomePlayView = tvHomePlayView;
        } else {
            viewPagers[0] = ((TvPlayLibraryActivity) getActivity()).tvPlayView;
            tvHomePlayView = ((TvPlayLibraryActivity) getActivity()).tvHomePlayView;
        }
        viewPagers[1] = tvHomePlayYuyueView.getTvHomeYuyueView(getActivity());
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Serves the fixed views in viewPagers. instantiateItem adds the stored view and returns the
     * view itself as the page key, which is why isViewFromObject compares by identity.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return viewPagers.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewPagers[position]);
        }

        @Override
        public int getItemPosition(Object object) {
            // The default PagerAdapter result is POSITION_UNCHANGED, so pages are never rebuilt
            // when data changes are signalled.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewPagers[position]);
            return viewPagers[position];
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        ((TvPlayLibraryActivity) getActivity()).setBannerVisibility(View.VISIBLE);
        // Depends on tvHomePlayView, which initViewPager either creates or takes from the
        // activity.
        tvHomePlayView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((TvPlayLibraryActivity) getActivity()).setBannerVisibility(View.GONE);
        // Clears the back handler so back presses no longer reach iFragmentBack while the fragment
        // is paused.
        getActivity().setOnFragmentBack(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(netWorkBrodcaseRecever);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Releases the player through the NiceVideoPlayerManager singleton before the fragment
        // stops.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        super.onStop();
    }

    private void initNetworkDialog() {
        netWorkDialog = new DefaultDialog(getActivity());
        // Confirm dismisses the dialog and restarts the player when one exists. Cancel only
        // dismisses, so the player stays paused.
        netWorkDialog.setOnConfirmClickListener(new DefaultDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                netWorkDialog.dismiss();
                if (mNiceVideoPlayer != null) {
                    mNiceVideoPlayer.restart();
                }
            }
        });
        netWorkDialog.setOnCancleClickListener(new DefaultDialog.OnCancleClickListener() {
            @Override
            public void onCancleClick() {
                netWorkDialog.dismiss();
            }
        });
    }

    /**
     * 网络监测广播
     */
    private class NetWorkBrodcaseRecever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when a connection exists and it is not Wi-Fi. It then shows the dialog and
            // pauses any player. A loss of connection, or a switch to Wi-Fi, does nothing here.
            if (intent.getAction() == "android.net.conn.CONNECTIVITY_CHANGE") {
                NetWorkUtils mNetWorkUtils;
                mNetWorkUtils = new NetWorkUtils();
                if (mNetWorkUtils.isConnected(context)) {
                    boolean isWifi = NetWorkUtils.isWifi(getActivity());
                    if (!isWifi) {
                        netWorkDialog.show();
                        if (mNiceVideoPlayer != null) {
                            mNiceVideoPlayer.pause();
                        }
                    }
                }
            }
        }
    }

}
