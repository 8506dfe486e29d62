/*
 * Binds a list of TvDownloadInfo beans to tv_download_item rows that show a cover, name, progress
 * and sizes, with an edit mode that reveals a check box on each row. On each bind the holder gives
 * the bean a new Handler and passes it to any TvDownloadCenterTask with the same video id, so that
 * task's progress messages update this row on the UI thread. The play control pauses or restarts
 * the download through the TvDownloadManager singleton, and tapping a finished row opens its file.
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
import com.ralnevan.app.beans.Status;
import com.ralnevan.app.beans.TvDownloadInfo;
import com.ralnevan.app.download.TvDownloadCenterTask;
import com.ralnevan.app.download.TvDownloadManager;
import com.ralnevan.app.util.ImageLoadOptions;

import java.math.BigDecimal;
import java.util.List;

public class TvMyDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public static final int FROM_PLAY_HISTORY = 1;
    public static final int FROM_DOWNLOAD_CENTER = 2;

    private Context context;

    /**
     * Held by reference, not copied; getList and setList expose this same list, so the caller can
     * read the checked flags the rows set.
     */
    private List<TvDownloadInfo> list;

    private boolean isEdit;

    private int from;

    public TvMyDownloadAdapter(Context context, int from, List<TvDownloadInfo> list) {
        this.context = context;
        this.from = from;
        this.list = list;
    }


    /**
     * Rebinds every row so the check box layout shows or hides to match the mode; the beans'
     * checked flags are kept.
     */
    public void setEdit(boolean isEdit){
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.tv_download_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        // Picks the bean by the holder's layout position rather than the position argument, so get
        // throws if the list has shrunk without a notify call.
        itemHolder.bindView(holder.getLayoutPosition(), list.get(holder.getLayoutPosition()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class ItemHolder extends RecyclerView.ViewHolder{

        private ImageView videoImage;
        private View checkedLayout;
        private ImageView checkedImage;
        private ProgressBar progressBar;
        private TextView nameText;
        private TextView loneText;
        private View playControlView;
        private ImageView playControlImage;
        private View itemView;
        /**
         * The bean this holder shows now, replaced on every bind; handlers made in earlier binds
         * compare against it before touching views.
         */
        private TvDownloadInfo bound;
        public ItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            videoImage = (ImageView) itemView.findViewById(R.id.download_tv_image);
            checkedLayout = itemView.findViewById(R.id.tv_download_checked_view);
            checkedImage = (ImageView) itemView.findViewById(R.id.tv_download_checked_image);
            progressBar = (ProgressBar) itemView.findViewById(R.id.download_tv_progressbar);
            nameText = (TextView) itemView.findViewById(R.id.download_tv_name_tex);
            loneText = (TextView) itemView.findViewById(R.id.download_tv_long_tex);
            playControlView = itemView.findViewById(R.id.tv_download_play_layout);
            playControlImage = (ImageView) itemView.findViewById(R.id.tv_download_play_image);
        }

        private void bindView(int position, final TvDownloadInfo videoBean){
            bound = videoBean;
            ImageLoader.getInstance().displayImage(videoBean.getImageUrl(), videoImage, ImageLoadOptions.getHeadIconOptions());
            nameText.setText(videoBean.getName());
                // These views are made visible before the status check below, so a holder that was
                // recycled from a finished row shows them again for an active one. Progress is
                // drawn on a 0 to 100 scale.
                progressBar.setVisibility(View.VISIBLE);
                playControlView.setVisibility(View.VISIBLE);
                progressBar.setMax(100);
                progressBar.setProgress(videoBean.getProgress());
                loneText.setText(bytes2kb(videoBean.getDownloadLength()) + "/" + bytes2kb(videoBean.getFileAllLength()));

            if(isEdit){
                checkedLayout.setVisibility(View.VISIBLE);
            }else {
                checkedLayout.setVisibility(View.GONE);
            }

            if(videoBean.isChecked()){
                checkedImage.setImageResource(R.drawable.gouxuan);
            }else {
                checkedImage.setImageResource(R.drawable.daigouxuan);
            }

            // Flips the bean's flag and swaps the icon in place without notifying the adapter;
            // because the flag lives on the bean, the tick survives rebinding.
            checkedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(videoBean.isChecked()){
                        videoBean.setChecked(false);
                        checkedImage.setImageResource(R.drawable.daigouxuan);
                    }else {
                        videoBean.setChecked(true);
                        checkedImage.setImageResource(R.drawable.gouxuan);
                    }
                }
            });


                // Active downloads show zanting and paused ones show bofang; any other status,
                // such as FINISHED, hides the control and the progress bar and shows only the
                // total size.
                if (videoBean.getStatus() == Status.WAITING || videoBean.getStatus() == Status.DOWNLOADING) {
                    playControlImage.setImageResource(R.drawable.zanting);
                } else if (videoBean.getStatus() == Status.PAUSED) {
                    playControlImage.setImageResource(R.drawable.bofang);
                } else {
                    playControlView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    loneText.setText("" + bytes2kb(videoBean.getFileAllLength()));
                }

           // A new Handler is made on each bind. The no-argument constructor ties it to the
           // binding thread's Looper, so handleMessage runs on the UI thread. msg.obj must be a
           // TvDownloadInfo, or the cast throws. Once the holder is bound to another item, the
           // handler updates only its own item's bean and leaves the views alone.
           videoBean.setHandler(new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    TvDownloadInfo tvDownloadInfo = (TvDownloadInfo) msg.obj;
                    // The finished state is copied onto the bean before the bound check, so a row
                    // that has scrolled away still records its status and file path, and a later
                    // bind shows it as finished and can open it.
                    if (tvDownloadInfo.getStatus() == Status.FINISHED) {
                        videoBean.setStatus(Status.FINISHED);
                        videoBean.setFilePath(tvDownloadInfo.getFilePath());
                    }
                    if (bound != videoBean) {
                        return;
                    }
                    progressBar.setProgress(tvDownloadInfo.getProgress());
                    loneText.setText(bytes2kb(tvDownloadInfo.getDownloadLength()) + "/" + bytes2kb(tvDownloadInfo.getFileAllLength()));
                    if (tvDownloadInfo.getStatus() == Status.FINISHED) {
                        playControlView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        loneText.setText("" + bytes2kb(videoBean.getFileAllLength()));
                    }
                }
            });

            // Must run after setHandler above, since it copies the bean's current handler to the
            // matching tasks.
            setDownladHandler(videoBean, TvDownloadManager.getInstance(context).taskList);

            playControlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The status is set locally at once, so the icon and the next tap act on the
                    // new state; taps in any other status do nothing.
                    if (videoBean.getStatus() == Status.WAITING || videoBean.getStatus() == Status.DOWNLOADING){
                        TvDownloadManager.getInstance(context).pause(videoBean);
                        videoBean.setStatus(Status.PAUSED);
                        playControlImage.setImageResource(R.drawable.bofang);
                    }else if (videoBean.getStatus() == Status.PAUSED){
                        TvDownloadManager.getInstance(context).restart(videoBean);
                        videoBean.setStatus(Status.WAITING);
                        playControlImage.setImageResource(R.drawable.zanting);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(videoBean.getStatus() == Status.FINISHED){
                        openVideo(videoBean.getFilePath());
                    }
                }
            });
        }

        /**
         * Parses the stored path straight into a Uri and asks for an app that can view video/mp4;
         * startActivity throws ActivityNotFoundException if none exists.
         */
        private void openVideo(String filePath){
            Uri uri = Uri.parse(filePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri,"video/mp4");
            context.startActivity(intent);
        }

        // Hands this item's handler to the running task of the same video, so progress updates reach this row
        private void setDownladHandler(TvDownloadInfo videoBean, List<TvDownloadCenterTask> taskList) {
            // A null task list attaches nothing; if several tasks share the video id, each one
            // gets the handler.
            if(taskList != null){
                for (TvDownloadCenterTask item : taskList) {
                    if (item.tvDownloadInfo.getVideoId().equals(videoBean.getVideoId())) {
                        item.tvDownloadInfo.setHandler(videoBean.getHandler());
                    }
                }
            }

        }

        /**
         * Divides with two decimals, rounding up, and uses the first of G, MB or KB whose value is
         * strictly above 1. Example: 1572864 bytes gives 0.01 in G, which is not above 1, then 1.5
         * in MB, so the result is 1.5MB. Exactly 1073741824 bytes gives 1.00 in G, so it prints
         * 1024.0MB. 500 bytes gives 0.49KB, and 0 gives 0.0KB.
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
    }

    public List<TvDownloadInfo> getList() {
        return list;
    }

    /**
     * Swaps the reference only; rows show the new list after the next notify call.
     */
    public void setList(List<TvDownloadInfo> list) {
        this.list = list;
    }

}
