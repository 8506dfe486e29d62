/*
 * Binds VideoBean items to the tv_download_item layout, reusing the download row's views for play
 * history. The from value set at construction picks the look: FROM_PLAY_HISTORY hides the progress
 * bar and play control and shows the play time, and any other value shows them with fixed size
 * text. Edit mode and the check boxes work on the beans' checked flags, and tapping a row opens a
 * VideoListFragment for the item's web URL.
 */
package com.ralnevan.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnevan.app.R;
import com.ralnevan.app.base.BaseActivity;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.fragment.VideoListFragment;
import com.ralnevan.app.util.ImageLoadOptions;

import java.util.List;

public class TvMyPlayHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public static final int FROM_PLAY_HISTORY = 1;
    public static final int FROM_DOWNLOAD_CENTER = 2;

    private Context context;

    /**
     * Held by reference; getList returns this same list, so a caller can read which beans were
     * checked.
     */
    private List<VideoBean> list;

    private boolean isEdit;

    /**
     * Fixed at construction and tested only against FROM_PLAY_HISTORY, so every other value,
     * FROM_DOWNLOAD_CENTER included, gets the download look.
     */
    private int from;

    public TvMyPlayHistoryAdapter(Context context, int from, List<VideoBean> list) {
        this.context = context;
        this.from = from;
        this.list = list;
    }


    /**
     * Rebinds every row so the check box layout shows or hides; the checked flags on the beans are
     * kept.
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
        // Uses the holder's layout position to pick the bean; get throws if the list has shrunk
        // without a notify call.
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
        private View itemView;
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
        }

        private void bindView(int position, final VideoBean videoBean){
            ImageLoader.getInstance().displayImage(videoBean.getLogo(), videoImage, ImageLoadOptions.getHeadIconOptions());
            nameText.setText(videoBean.getName());
            // Both branches set visibility and text, so a recycled holder never keeps the other
            // mode's look.
            if(from == FROM_PLAY_HISTORY) {
                progressBar.setVisibility(View.GONE);
                playControlView.setVisibility(View.GONE);
                loneText.setText(videoBean.getPlayTime());
            }else {
                progressBar.setVisibility(View.VISIBLE);
                playControlView.setVisibility(View.VISIBLE);
                loneText.setText("321.2M/810M");
            }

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

            // Toggles the flag and icon in place without notifying the adapter; because the flag
            // lives on the bean, the tick survives rebinding.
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

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Appends &from_center=1 to the stored URL; the context must be a
                    // BaseActivity, or the cast throws.
                    VideoListFragment videoListFragment = new VideoListFragment(videoBean.getWebUrl() + "&from_center=1", true);
                    ((BaseActivity) context).getManager().replace(videoListFragment, "VideoListFragment");

                }
            });
        }
    }

    public List<VideoBean> getList() {
        return list;
    }

    /**
     * Replaces the reference only; rows redraw after the next notify call.
     */
    public void setList(List<VideoBean> list) {
        this.list = list;
    }

}
