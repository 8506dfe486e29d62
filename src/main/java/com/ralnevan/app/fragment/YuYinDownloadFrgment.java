/*
 * Lists the download entries stored by the download DAO, lets the user switch into an edit mode to
 * select and delete them, plays the adapter's list through the shared MusicPlayer, and shows how
 * much storage they take. initData creates the adapter before getMyDownloadList replaces
 * voiceBeanList with the DAO rows and hands that list to the adapter. A broadcast receiver,
 * registered in initData and unregistered in onDestroy, updates progress on matching rows in
 * place. Deleting removes checked entries from the DAO, cancels and drops their tasks in the
 * download manager's shared taskList, then removes them from the list. onPause clears the handler
 * on every task so tasks stop posting to this screen.
 */
package com.ralnevan.app.fragment;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.activity.YuYinMainActivity;
import com.ralnevan.app.adapter.YuYinDownloadAdapter;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.YuYinDownloadInfo;
import com.ralnevan.app.beans.YuYinVoiceBean;
import com.ralnevan.app.download.YuYinDownloadCenterDAO;
import com.ralnevan.app.download.YuYinDownloadCenterTask;
import com.ralnevan.app.download.YuYinDownloadManager;
import com.ralnevan.app.interf.ICore;
import com.ralnevan.app.widget.MusicPlayer;
import com.ralnevan.app.widget.TopBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class YuYinDownloadFrgment extends BaseFragment {

    private RecyclerView recyclerView;
    // 是否编辑
    private boolean isEdit;
    private YuYinDownloadAdapter yuYinDownloadAdapter;

    private TextView selectAllView;
    private View delectView,bottomView, defaultNoDataView, playAllView;
    private TopBar topBar;
    /**
     * Points at the DAO result after getMyDownloadList, not the empty list made in
     * initRecyclerview; select, delete, the receiver and the storage total all work on whatever
     * list this field holds at the time.
     */
    private List<YuYinDownloadInfo> voiceBeanList;

    private DownLoadVideoStatusReceiver downLoadStatusReceiver;
    private TextView downloadCount;
    private TextView downloadNeicunTv;
    private List<YuYinVoiceBean> playYuYinList;
    /**
     * Rebuilt on each delete click from checked items; it holds the same object references taken
     * from voiceBeanList, which is what lets removeAll find them.
     */
    private List<YuYinDownloadInfo> delList;
    //是否全选中
    private boolean isAllSelected;

    @Override
    public void initView() {
        // Every view used later is looked up here, so this must run before initData and
        // initListener, which call methods on these fields without null checks.
        topBar = (TopBar) findViewById(R.id.yuyin_download_topbar);
        recyclerView = (RecyclerView) findViewById(R.id.yuyin_download_rv);
        bottomView = findViewById(R.id.yuyin_download_bottom_view);
        selectAllView = (TextView) findViewById(R.id.yuyin_download_selectall_tex);
        delectView = findViewById(R.id.yuyin_download_delete_tex);
        downloadCount = (TextView) findViewById(R.id.yuyin_download_count);
        defaultNoDataView = findViewById(R.id.default_nodata_layout);
        playAllView = findViewById(R.id.yuyin_play_all_view);
        downloadNeicunTv = (TextView) findViewById(R.id.cur_phone_neicun_tv);
    }

    /**
     * Order matters: initRecyclerview must create the adapter before getMyDownloadList calls
     * setList on it. initPhoneNeiCun reads voiceBeanList, so it runs after the list is loaded;
     * getMyDownloadList already calls it, so it runs twice on start.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void initData() {
        initTopBar();
        setDataNoData();
        initRecyclerview();
        initDownloadRecever();
        getMyDownloadList();
        initPhoneNeiCun();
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
        return R.layout.yuyin_download_fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((YuYinMainActivity) getActivity()).setBottomPlayingViewVisible(View.GONE);
        // Redraws rows so play state changed elsewhere shows up. Each resume also installs a fresh
        // completion listener on the singleton player.
        yuYinDownloadAdapter.notifyDataSetChanged();
        MusicPlayer.getInstance().setMusicPlayCompleteListener(new MusicPlayer.MusicPlayCompleteListener() {
            @Override
            public void musicComplete(YuYinVoiceBean yuYinVoiceBean, int index) {
                // When a track finishes, rows are redrawn and the activity's bottom bar is rebuilt
                // from the adapter's yuyinList, not from voiceBeanList.
                yuYinDownloadAdapter.notifyDataSetChanged();
                ((YuYinMainActivity) getActivity()).initBottomPlayingView(yuYinVoiceBean, yuYinDownloadAdapter.yuyinList);
            }
        });
    }

    /**
     * One listener shared by the clickable views; it dispatches on the clicked view's id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.download_login_tex: {
                    getManager().replace(new LoginFragment(true), "LoginFragment");
                }
                break;
                case R.id.default_nodata_text:
                    getManager().replace(new VideoListFragment("https://media.example/tvplayer/site/tv-list?video_cate_id=0", false, true), "VideoListFragment");
                    break;
                case R.id.yuyin_download_selectall_tex: {
                    // With an empty list nothing happens, and isAllSelected keeps its value.
                    if (voiceBeanList.isEmpty()) {

                    } else {
                        // The isAllSelected flag, not the rows' actual checked states, decides the
                        // direction: the first tap checks every row and sets the label to 全不选, and
                        // the next tap unchecks every row.
                        if (isAllSelected) {
                            //取消全选
                            for (YuYinDownloadInfo videoBean : voiceBeanList) {
                                videoBean.setChecked(false);
                            }
                            isAllSelected = false;
                            selectAllView.setText("全选");
                        } else {
                            //全选
                            for (YuYinDownloadInfo videoBean : voiceBeanList) {
                                videoBean.setChecked(true);
                            }
                            isAllSelected = true;
                            selectAllView.setText("全不选");
                        }
                        yuYinDownloadAdapter.setList(voiceBeanList);
                        yuYinDownloadAdapter.notifyDataSetChanged();
                    }
                }
                break;
                case R.id.yuyin_download_delete_tex: {

                    //删除
                    getDelList();
                    // Deletes from the DAO first, then drops and stops the deleted entries' tasks
                    // in the shared download manager. Only after that are the entries removed
                    // from the on-screen list.
                    YuYinDownloadCenterDAO.getInstance(getActivity()).deleteList(getActivity(), delList);
                    // 移除被删除项的下载任务
                    List<YuYinDownloadCenterTask> tasks = YuYinDownloadManager.getInstance(getActivity()).taskList;
                    // Iterates over a copy because tasks.remove is called inside the loop, and
                    // removing from the list being iterated would throw
                    // ConcurrentModificationException. Tasks are matched by voiceId; a task
                    // matching more than one deleted entry is removed and cancelled once per
                    // match, and a second remove just returns false.
                    for (YuYinDownloadCenterTask task : new ArrayList<>(tasks)) {
                        for (YuYinDownloadInfo info : delList) {
                            if (info.getVoiceId().equals(task.downloadInfo.getVoiceId())) {
                                tasks.remove(task);
                                task.cancel(true);
                            }
                        }
                    }
                    // Runs after the DAO and task cleanup, so the screen only drops entries whose
                    // stored rows and tasks are already gone.
                    voiceBeanList.removeAll(delList);

                    yuYinDownloadAdapter.setList(voiceBeanList);
                    yuYinDownloadAdapter.notifyDataSetChanged();
                    if (voiceBeanList.isEmpty()) {
                    }
                    // Only the count label is refreshed here; defaultNoDataView, playAllView and
                    // the edit button keep their current visibility even when the list becomes
                    // empty.
                    downloadCount.setText("全部(" + voiceBeanList.size() + "首)");
                    break;
                }
                case R.id.yuyin_play_all_view:
                    clickPlayAll();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Plays the adapter's yuyinList (voice beans, a different list from voiceBeanList) from its
     * first item. The current track is stopped first, the first item is set as the source with the
     * whole list as the queue, and it is marked playing so the adapter and bottom bar show it. A
     * null or empty list does nothing.
     */
    private void clickPlayAll() {
        playYuYinList = yuYinDownloadAdapter.yuyinList;
        if (playYuYinList == null || playYuYinList.size() == 0) {

        } else {
            final MusicPlayer musicPlayer = MusicPlayer.getInstance();
            musicPlayer.stop();
            musicPlayer.setVideoUrl(playYuYinList.get(0), playYuYinList);
            musicPlayer.play();
            playYuYinList.get(0).setPlaying(true);
            ((YuYinMainActivity) getActivity()).initBottomPlayingView(playYuYinList.get(0), playYuYinList);
            yuYinDownloadAdapter.notifyDataSetChanged();
        }
    }
    private void setDataNoData() {
    }

    /**
     * 获取删除列表
     */
    private void getDelList() {
        // A new list each time, so a previous delete's selection never carries over.
        delList = new ArrayList<>();
        for (YuYinDownloadInfo videoBean : voiceBeanList) {
            if (videoBean.isChecked()) {
                delList.add(videoBean);
            }
        }
    }

    private void initRecyclerview() {
        voiceBeanList = new ArrayList<>();
        // The adapter starts with this empty list; getMyDownloadList later passes it the DAO list
        // through setList.
        yuYinDownloadAdapter = new YuYinDownloadAdapter(getActivity(), 2, voiceBeanList);
        recyclerView.setAdapter(yuYinDownloadAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
    }

    private void initTopBar() {
        topBar.getTitleView().setText("我的下载");
        topBar.getRightView().setVisibility(View.GONE);
        topBar.getRightText().setVisibility(View.VISIBLE);
        // Toggles edit mode: the right text switches between 编辑 and 取消, the bottom select/delete
        // bar is shown or hidden, and the adapter gets the new flag. Leaving edit mode does not
        // clear checked flags or isAllSelected.
        topBar.getRightText().setOnClickListener(new View.OnClickListener() {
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
                yuYinDownloadAdapter.setEdit(isEdit);
            }
        });
    }

    private void initDownloadRecever() {
        // The action must match the one the download code broadcasts with. The receiver is
        // registered on the activity, so onDestroy must unregister this same instance.
        IntentFilter intentFilter = new IntentFilter("com.ralnevan.download.video.download_msg");
        downLoadStatusReceiver = new DownLoadVideoStatusReceiver();
        getActivity().registerReceiver(downLoadStatusReceiver, intentFilter);
    }

    private void getMyDownloadList() {
        YuYinDownloadCenterDAO downloadCenterDAO = YuYinDownloadCenterDAO.getInstance(getActivity());
        // Replaces the field, so later clicks and broadcasts see the DAO rows. An empty result
        // shows the no-data view and hides play-all and the edit button; a non-empty one does the
        // reverse.
        voiceBeanList = downloadCenterDAO.getAll();
        downloadCount.setText("全部(" + voiceBeanList.size() + "首)");
        yuYinDownloadAdapter.setList(voiceBeanList);
        yuYinDownloadAdapter.notifyDataSetChanged();
        if (voiceBeanList.isEmpty()) {
            defaultNoDataView.setVisibility(View.VISIBLE);
            playAllView.setVisibility(View.GONE);
            topBar.getRightText().setVisibility(View.GONE);
        } else {
            defaultNoDataView.setVisibility(View.GONE);
            playAllView.setVisibility(View.VISIBLE);
            topBar.getRightText().setVisibility(View.VISIBLE);
        }
        initPhoneNeiCun();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 退出页面，让后台任务不再能发送消息到RecyclerView
        setDownladHandler();
    }

    /**
     * Walks every task in the manager, not only those shown here, and clears each downloadInfo's
     * handler. taskList may be null, which is checked.
     */
    private void setDownladHandler() {
        List<YuYinDownloadCenterTask> taskList = YuYinDownloadManager.getInstance(getActivity())
                .taskList;
        if (taskList != null) {
            for (YuYinDownloadCenterTask task : taskList) {
                task.downloadInfo.setHandler(null);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initDownloadRecever; it uses the same activity and
        // receiver instance.
        getActivity().unregisterReceiver(downLoadStatusReceiver);
    }

    @Override
    public void onBackResume(int requestCode, Bundle data) {
        super.onBackResume(requestCode, data);
    }

    /**
     * Receives per-item download progress broadcast on "com.ralnevan.download.video.download_msg".
     */
    public class DownLoadVideoStatusReceiver extends BroadcastReceiver {
        /**
         * Finds the row by download URL and copies progress and downloaded length onto the list's
         * own object, so the adapter draws the new values. Only the first matching row is updated.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            YuYinDownloadInfo downloadInfo = (YuYinDownloadInfo) intent
                    .getSerializableExtra("TvDownloadInfo");
            if (downloadInfo != null) {
                // Stays 0 when no URL matches, so in that case row 0 is the one notified.
                int itemIndex = 0;
                for (YuYinDownloadInfo bean : voiceBeanList) {
                    if (bean.getDownloadUrl().equals(
                            downloadInfo.getDownloadUrl())) {
                        itemIndex = voiceBeanList.indexOf(bean);
                        bean.setProgress(downloadInfo.getProgress());
                        bean.setDownloadLength(downloadInfo
                                .getDownloadLength());
                        break;
                    }
                }
                yuYinDownloadAdapter.notifyItemChanged(itemIndex);
            }
        }
    }

    /**
     * Builds a text report in MB of the data directory and, when external storage is mounted, of
     * external storage. For example, a block size of 4096 and 262144 blocks gives 4096 × 262144 /
     * 1024 / 1024 = 1024 M total.
     */
    public String checkSD() {
        String notice = "";
        File flashFile = Environment.getDataDirectory();
        StatFs stat = new StatFs(flashFile.getPath());
        long blockSize = stat.getBlockSize();
        float totleBlocks = stat.getBlockCount();

        // Total is cut to an int, but available stays a float, so the used value (total minus
        // available) can show a fraction.
        int flashSize = (int) (blockSize * totleBlocks / 1024 / 1024);
        long availBlocks = stat.getAvailableBlocks();

        float flashAvailSize = blockSize * availBlocks / 1024 / 1024;
        // The internal 已用 figure has no unit suffix; the SD section below adds M.
        notice = "FLASH使用情况：\n总容量：" + flashSize + "M." + "\n已用:" + (flashSize - flashAvailSize) + "\n可用:" + flashAvailSize + "M.";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdCardFile = Environment.getExternalStorageDirectory();
            // 得到一个路径，内容是sdcard的文件夹路径和名字
            StatFs sdStat = new StatFs(sdCardFile.getPath());
            // 得到一个磁盘状态对象
            long sdBlockSize = sdStat.getBlockSize();
            // 得到一个扇区的大小
            float sdTotleBlocks = sdStat.getBlockCount();
            // 得到扇区的总数
            int sdcardSize = (int) (sdBlockSize * sdTotleBlocks / 1024 / 1024);
            // 总容量
            long sdAvailBlocks = sdStat.getAvailableBlocks();
            // 可以使用的扇区的数量
            // 可以使用的容量
            float sdcardAvailtSize = sdBlockSize * sdAvailBlocks / 1024 / 1024;
            notice += "\nSD卡使用情况：\n总容量：" + sdcardSize + "M." + "\n已用：" + (sdcardSize - sdcardAvailtSize) + "M\n可用:" + sdcardAvailtSize + "M.";
        } else {
            notice += "\nSD卡使用情况：" + "未插入SD卡";
        }
        return notice;
    }
    /**
     * Sums each entry's full file length in bytes, formats it with Formatter.formatFileSize, and
     * adds the available external space. An empty list shows a used size of 0.
     */
    private void initPhoneNeiCun() {
        long downloadSumSize = 0;
        for (YuYinDownloadInfo downloadInfo : voiceBeanList) {
            downloadSumSize += downloadInfo.getFileAllLength();
        }
        downloadNeicunTv.setText("已占用空间" + Formatter.formatFileSize(getActivity(), downloadSumSize) + ",可用空间" + getAvailableExternalMemorySize(YuYinDownloadFrgment.this.getActivity()));
    }
    /**
     * 判断是否具有SD卡
     */
    public static boolean isExternalStorageAvailable() {
        // True only when the external storage state is exactly MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * Total data-partition size is block count × block size, which uses the long getters that need
     * API 18.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public String getInternalMemorySize(Context context) {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long blockCount = stat.getBlockCountLong();

        return Formatter.formatFileSize(context, blockCount * blockSize);
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public String getAvailableInternalMemorySize(Context context) {
        // Free space is available blocks × block size on the data partition.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long availableBlocks = stat.getAvailableBlocksLong();
        long blockSize = stat.getBlockSizeLong();

        return Formatter.formatFileSize(context, availableBlocks * blockSize);
    }


    public String getExternalMemorySize(Context context) {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = 0;
        long blockCount = 0;
        // Below API 18 both values stay 0, so the result is a formatted zero size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            blockCount = stat.getBlockCountLong();
        }

        return Formatter.formatFileSize(context, blockCount * blockSize);
    }

    public String getAvailableExternalMemorySize(Context context) {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long availableBlocks = 0;
        long blockSize = 0;
        // As in getExternalMemorySize, older API levels leave both values at 0 and report zero
        // free space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBlocks = stat.getAvailableBlocksLong();
            blockSize = stat.getBlockSizeLong();
        }

        return Formatter.formatFileSize(context, availableBlocks * blockSize);
    }
    /**
     * Tries GB, then MB, then KB, each rounded up to two decimals, and returns the first unit
     * whose value is above 1. For example, 1536 bytes gives 0.01 in GB, 0.01 in MB, then 1.5, so
     * it returns "1.5KB". Exactly 1073741824 bytes gives 1.00 GB, which is not above 1, so it
     * returns "1024.0MB".
     */
    public String bytes2kb(long bytes) {
        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal gegabyte = new BigDecimal(1024 * 1024 * 1024);
        float returnValue = filesize.divide(gegabyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        if (returnValue > 1)
            return (returnValue + "G");
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        if (returnValue > 1)
            return (returnValue + "MB");
        BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        return (returnValue + "KB");
    }

    // 获得系统当前的可用内存
    private long getAvailMemory() {
        // availMem is in bytes.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    // 获得系统总内存
    private long getTotalMemory() {
        // Reads only the first line, for example "MemTotal:   2048000 kB". Splitting on whitespace
        // gives ["MemTotal:", "2048000", "kB"], so fields[1] is the total in kB, here 2048000.
        // Each field is logged with the line itself as the tag. Only IOException is caught, and in
        // that case it returns 0.
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String[] fields;
        long initial_memory = 0;
        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 8192);
            firstLine = bufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

            fields = firstLine.split("\\s+");
            for (String num : fields) {
                Log.i(firstLine, num + "\t");
            }

            initial_memory = Integer.valueOf(fields[1]).intValue();// 获得系统总内存，单位是KB
            bufferedReader.close();

        } catch (IOException e) {
        }
        return initial_memory;
    }

    /**
     * Pads the float's decimal part to two digits. For example, 3.0f becomes "3.0", then "3.00";
     * 2.5f becomes "2.50"; 1.25f is unchanged. The two padding branches do the same thing.
     */
    public String doubleToString(float num) {
        String dbToStr = String.valueOf(num);
        int dotindex = dbToStr.indexOf(".");
        //1、带点则点后补0，2、不带点则补.00
        if (dotindex > 0) {
            String substring = dbToStr.substring(dotindex + 1);
            if ("0".equals(substring)) {
                dbToStr = dbToStr + "0";
            } else {
                if (substring.length() == 1) {
                    dbToStr = dbToStr + "0";
                }
            }
        } else {
            // Float.toString puts a dot in finite values, so this branch is reached for strings
            // such as "NaN" or "Infinity", which become "NaN.00".
            dbToStr = dbToStr + ".00";
        }
        return dbToStr;
    }
}
