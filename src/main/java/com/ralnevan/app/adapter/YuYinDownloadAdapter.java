/*
 * Shows download records in a RecyclerView, one row per record, with image, name, progress, size,
 * a checkbox in edit mode, and either a pause/resume control or, once finished, a play-state icon.
 * setList stores the records and builds yuyinList, a list of voice beans in the same order, which
 * the detail screen and the finish handler read by row position. Each bind puts a Handler on the
 * record and copies it onto every task in the download manager's task list with the same voice id,
 * so that task's messages update the row. Rows compare the shared player's voice id to mark the
 * one playing. The context must be the main activity, because the constructor and the click paths
 * cast it.
 */
package com.ralnevan.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnevan.app.R;
import com.ralnevan.app.activity.YuYinMainActivity;
import com.ralnevan.app.beans.Status;
import com.ralnevan.app.beans.YuYinDownloadInfo;
import com.ralnevan.app.beans.YuYinVoiceBean;
import com.ralnevan.app.download.YuYinDownloadCenterTask;
import com.ralnevan.app.download.YuYinDownloadManager;
import com.ralnevan.app.fragment.YuYinVoiceDetailFragment;
import com.ralnevan.app.util.ImageLoadOptions;
import com.ralnevan.app.widget.MusicPlayer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class YuYinDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Download records behind the rows; index i here is row i, and setList rebuilds yuyinList from
     * it.
     */
    private List<YuYinDownloadInfo> list;
    private int from;
    /**
     * Read on every bind to show or hide each row's checkbox.
     */
    private boolean isEdit;
    /**
     * Voice beans copied from list in the same order, so a row position indexes both lists; built
     * only by setList.
     */
    public List<YuYinVoiceBean> yuyinList;
    /**
     * Position of the last row bound while its voice was playing and not paused; starts at -1.
     */
    private int currentPlayIndex = -1;
    private MusicPlayer musicPlayer;
    private ImageView currentStatuIv;

    public YuYinDownloadAdapter(Context context, int from, List<YuYinDownloadInfo> list) {
        super();
        this.context = context;
        this.from = from;
        this.list = list;
        // The player is shared with the activity and queried on each bind to find the playing row.
        musicPlayer = ((YuYinMainActivity) context).getMusicPlayer();
    }

    /**
     * Rebinds every row because bindView reads isEdit only while binding.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    /**
     * Copies each record into a bean field by field; the voice address is the record's local file
     * path, so playback from the bean points at the downloaded file.
     */
    private void replaceDownToVoice() {
        yuyinList = new ArrayList<YuYinVoiceBean>();
        for (YuYinDownloadInfo downloadInfo : list) {
            YuYinVoiceBean bean = new YuYinVoiceBean();
            bean.setVoice_id(downloadInfo.getVoiceId());
            bean.setName(downloadInfo.getName());
            bean.setComperes(downloadInfo.getComperes());
            bean.setLogo(downloadInfo.getImageUrl());
            bean.setTime(downloadInfo.getTime());
            bean.setCollect_id(downloadInfo.getCollect_id());
            bean.setDescribe(downloadInfo.getDescribe());
            bean.setVisit_num(downloadInfo.getVisit_num());
            bean.setIs_collect(downloadInfo.getIs_collect());
            bean.setVoice_address(downloadInfo.getFilePath());
            yuyinList.add(bean);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.yuyin_download_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        // The layout position is passed on and captured by this row's click and message handlers,
        // which index yuyinList with it.
        itemHolder.bindView(holder.getLayoutPosition(), list.get(holder.getLayoutPosition()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public List<YuYinDownloadInfo> getList() {
        return list;
    }

    /**
     * Does not notify the RecyclerView, so the caller must refresh the view after swapping lists.
     */
    public void setList(List<YuYinDownloadInfo> list) {
        this.list = list;
        replaceDownToVoice();
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        private TextView nameText;// 名字
        private TextView speakerText;// 创作者
        private TextView loneText;// 大小
        private ProgressBar progressBar;
        private View downloadControlView;
        private View checkedLayout;
        private ImageView checkedImage;
        private ImageView voiceImage;// 图片
        private View downloadProgressView;
        private View downloadFinishView;
        private ImageView playControlImage;
        private View itemView;
        private View statuPlayControl;
        private ImageView playStatuIv;
        private TextView downloadAllLength;
        // The item this holder shows now.
        private YuYinDownloadInfo boundInfo;

        public ItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            voiceImage = (ImageView) itemView.findViewById(R.id.download_tv_image);
            checkedLayout = itemView.findViewById(R.id.yuyin_download_checked_view);
            checkedImage = (ImageView) itemView.findViewById(R.id.yuyin_download_checked_image);
            progressBar = (ProgressBar) itemView.findViewById(R.id.yuyin_download_tv_progressbar);
            nameText = (TextView) itemView.findViewById(R.id.yuyin_download_name);
            speakerText = (TextView) itemView.findViewById(R.id.yuyin_download_speaker);
            loneText = (TextView) itemView.findViewById(R.id.yuyin_download_size);

            downloadControlView = itemView.findViewById(R.id.yuyin_download_play_layout);
            playControlImage = (ImageView) itemView.findViewById(R.id.yuyin_download_play_image);
            downloadProgressView = itemView.findViewById(R.id.yuyin_download_progress_view);
            downloadFinishView = itemView.findViewById(R.id.yuyin_download_finish_view);
            statuPlayControl = itemView.findViewById(R.id.yuyin_download_play_control);
            playStatuIv = (ImageView) itemView.findViewById(R.id.yuyin_play_statu_iv);
            downloadAllLength = (TextView) itemView.findViewById(R.id.yuyin_download_all_length);
        }

        /**
         * Holders are reused, so every view is first reset to the in-progress layout and then
         * changed by status; otherwise a recycled row could keep another item's finished layout or
         * icon.
         */
        private void bindView(final int position, final YuYinDownloadInfo downloadInfo) {
            // Set before the handler below is made, so the handler's identity check finds this
            // record as the one shown.
            boundInfo = downloadInfo;
            ImageLoader.getInstance().displayImage(downloadInfo.getImageUrl(), voiceImage,
                    ImageLoadOptions.getYuYinItemIconOptions());
            nameText.setText(downloadInfo.getName());
            speakerText.setText(downloadInfo.getComperes());
            progressBar.setVisibility(View.VISIBLE);
            downloadControlView.setVisibility(View.VISIBLE);
            downloadProgressView.setVisibility(View.VISIBLE);
            downloadFinishView.setVisibility(View.GONE);
            // With a max of 100, the record's progress is shown as a percentage.
            progressBar.setMax(100);
            progressBar.setProgress(downloadInfo.getProgress());
            // Shows downloaded over total, e.g. 524288 of 2097152 bytes gives "512.0KB/2.0MB".
            loneText.setText(bytes2kb(downloadInfo.getDownloadLength()) + "/"
                    + bytes2kb(downloadInfo.getFileAllLength()));
            downloadAllLength.setText(""+bytes2kb(downloadInfo.getFileAllLength()));
            if (isEdit){
                checkedLayout.setVisibility(View.VISIBLE);
            } else {
                checkedLayout.setVisibility(View.GONE);
            }
            if (downloadInfo.isChecked()){
                checkedImage.setImageResource(R.drawable.gouxuan);
            } else {
                checkedImage.setImageResource(R.drawable.daigouxuan);
            }
            // The checked flag lives on the record, so the selection survives rebinds and can be
            // read from the list later.
            checkedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (downloadInfo.isChecked()){
                        downloadInfo.setChecked(false);
                        checkedImage.setImageResource(R.drawable.daigouxuan);
                    } else {
                        downloadInfo.setChecked(true);
                        checkedImage.setImageResource(R.drawable.gouxuan);
                    }
                }
            });
            // WAITING and DOWNLOADING show the pause icon, PAUSED shows the play icon, and any
            // other status gets the finished layout, with the play-state icon and only the total
            // size.
            if (downloadInfo.getStatus() == Status.WAITING || downloadInfo.getStatus() == Status.DOWNLOADING) {
                playControlImage.setImageResource(R.drawable.zanting);
                playStatuIv.setVisibility(View.GONE);
            } else if (downloadInfo.getStatus() == Status.PAUSED) {
                playControlImage.setImageResource(R.drawable.bofang);
                playStatuIv.setVisibility(View.GONE);
            } else {
                downloadProgressView.setVisibility(View.GONE);
                downloadFinishView.setVisibility(View.VISIBLE);
                playStatuIv.setVisibility(View.VISIBLE);
                loneText.setText(""+bytes2kb(downloadInfo.getFileAllLength()));

            }

            // 播放状态
            String curretnPlayUrl = musicPlayer.getVideoUrl();
            String currentPlayVoiceId = musicPlayer.getVoiceId();
            // A row shows the playing icon only when the player has a URL and a voice id, that id
            // equals this record's, and the player is not paused; any other row gets the idle
            // icon.
            if (musicPlayer != null && curretnPlayUrl != null && currentPlayVoiceId != null
                    && currentPlayVoiceId.equals(downloadInfo.getVoiceId()) && !musicPlayer.isPause()) {
                playStatuIv.setImageResource(R.drawable.bofang_zanting);
                currentPlayIndex = position;
            } else {
                playStatuIv.setImageResource(R.drawable.bofang_tubiao);
            }

            /**
             * 设置控制条数据
             */
            downloadInfo.setHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Progress, size and status are read from the message's record; the finished
                    // and paused branches also write status and file path back to this row's
                    // record.
                    YuYinDownloadInfo taskInfo = (YuYinDownloadInfo) msg.obj;
                    // Once this holder shows another item, this item's progress stays off its views.
                    boolean shown = boundInfo == downloadInfo;
                    // When this holder has been rebound to another item, the views are left alone,
                    // but the record's status and path below are still updated.
                    if (shown) {
                        progressBar.setProgress(taskInfo.getProgress());
                        loneText.setText(bytes2kb(taskInfo.getDownloadLength()) + "/"
                                + bytes2kb(taskInfo.getFileAllLength()));
                    }
                    // A finished message marks the record finished and stores the file path both
                    // on the record and on the bean at the position captured at bind time, so
                    // later playback and the detail screen use the local file.
                    if (taskInfo.getStatus() == Status.FINISHED) {
                        if (shown) {
                            playStatuIv.setVisibility(View.VISIBLE);
                            downloadProgressView.setVisibility(View.GONE);
                            downloadFinishView.setVisibility(View.VISIBLE);
                            loneText.setText(""+bytes2kb(downloadInfo.getFileAllLength()));
                            downloadAllLength.setText(""+bytes2kb(downloadInfo.getFileAllLength()));
                        }
                        downloadInfo.setStatus(Status.FINISHED);
                        downloadInfo.setFilePath(taskInfo.getFilePath());
                        yuyinList.get(position).setVoice_address(taskInfo.getFilePath());
                    } else if (taskInfo.getStatus() == Status.PAUSED) {
                        // A download that stopped on an error shows paused, to be started again.
                        downloadInfo.setStatus(Status.PAUSED);
                        if (shown) {
                            playControlImage.setImageResource(R.drawable.bofang);
                        }
                    }
                }
            });
            // The handler reaches a running download only through this copy: every task whose
            // record has the same voice id gets this row's handler, replacing the one from any
            // earlier bind.
            setDownladHandler(downloadInfo, YuYinDownloadManager.getInstance(context).taskList);
            downloadControlView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The status is set here right away, so a second tap or a rebind before any
                    // message arrives sees the new state; only WAITING, DOWNLOADING and PAUSED
                    // respond.
                    if (downloadInfo.getStatus() == Status.WAITING || downloadInfo.getStatus() == Status.DOWNLOADING) {
                        YuYinDownloadManager.getInstance(context).pause(downloadInfo);
                        downloadInfo.setStatus(Status.PAUSED);
                        playControlImage.setImageResource(R.drawable.bofang);
                    } else if (downloadInfo.getStatus() == Status.PAUSED) {
                        YuYinDownloadManager.getInstance(context).restart(downloadInfo);
                        downloadInfo.setStatus(Status.WAITING);
                        playControlImage.setImageResource(R.drawable.zanting);
                    }
                }
            });

            itemView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only finished rows open the detail screen; taps on other rows do nothing.
                    if (downloadInfo.getStatus() == Status.FINISHED) {
                        replaceDetailFragment(position);

                    }
                }
            });
        }

        /**
         * Builds a bean from the record the same way replaceDownToVoice does and hands it to the
         * activity's bottom player with the whole yuyinList.
         */
        private void initBottomPlayingView(final YuYinDownloadInfo downloadInfo) {
            YuYinVoiceBean bean = new YuYinVoiceBean();
            bean.setVoice_id(downloadInfo.getVoiceId());
            bean.setName(downloadInfo.getName());
            bean.setComperes(downloadInfo.getComperes());
            bean.setLogo(downloadInfo.getImageUrl());
            bean.setTime(downloadInfo.getTime());
            bean.setCollect_id(downloadInfo.getCollect_id());
            bean.setDescribe(downloadInfo.getDescribe());
            bean.setVisit_num(downloadInfo.getVisit_num());
            bean.setIs_collect(downloadInfo.getIs_collect());
            bean.setVoice_address(downloadInfo.getFilePath());
            ((YuYinMainActivity) context).initBottomPlayingView(bean, yuyinList);
        }

        /**
         * Passes the bean, the whole list and its position, so the detail screen gets this row's
         * voice together with its neighbours.
         */
        private void replaceDetailFragment(int position) {
            ((YuYinMainActivity) context).getManager().replace(new YuYinVoiceDetailFragment(yuyinList.get(position),
                    yuyinList, position), "YuYinVoiceDetailFragment");
        }

        /**
         * Asks the system to view the path as mp4; startActivity throws ActivityNotFoundException
         * when no app handles the intent.
         */
        private void openVideo(String filePath) {
            Uri uri = Uri.parse(filePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/mp4");
            context.startActivity(intent);
        }

        /**
         * A null task list leaves the handler unlinked; voice ids are compared with equals, so a
         * task whose record has a null voice id throws here.
         */
        private void setDownladHandler(YuYinDownloadInfo downloadInfo, List<YuYinDownloadCenterTask> taskList) {
            if (taskList != null) {
                for (YuYinDownloadCenterTask task : taskList) {
                    if (task.downloadInfo.getVoiceId().equals(downloadInfo.getVoiceId())) {
                        task.downloadInfo.setHandler(downloadInfo.getHandler());
                    }
                }
            }
        }

        /**
         * 字节单位换算成KB\MB\GB。
         */
        public String bytes2kb(long bytes) {
            String gegabyteStr = null;
            String megabyteStr = null;
            String kilobyteStr = null;
            // Tries GB, then MB, then KB, dividing with two decimals rounded up and using a unit
            // only when the value is above 1; e.g. 1572864 bytes gives 0.01 GB, then 1.5, so
            // "1.5MB".
            BigDecimal filesize = new BigDecimal(bytes);
            BigDecimal gegabyte = new BigDecimal(1024 * 1024 * 1024);
            float returnValue = filesize.divide(gegabyte, 2, BigDecimal.ROUND_UP).floatValue();
            if (returnValue > 1) {
                gegabyteStr = returnValue + "G";
                return gegabyteStr;
            }
            BigDecimal megabyte = new BigDecimal(1024 * 1024);
            returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
            // Exactly 1048576 bytes gives 1.00, which is not above 1, so it falls through to
            // "1024.0KB"; zero bytes gives "0.0KB".
            if (returnValue > 1) {
                megabyteStr = returnValue + "MB";
                return megabyteStr;
            }
            BigDecimal kilobyte = new BigDecimal(1024);
            returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP).floatValue();
            kilobyteStr = returnValue + "KB";
            return kilobyteStr;
        }
    }

}
