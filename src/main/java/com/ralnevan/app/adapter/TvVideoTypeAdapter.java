/*
 * Shows videos in a RecyclerView where the first row uses a large top layout and each later row
 * the list layout, each showing the video's logo through Universal Image Loader and its name.
 * getItemViewType picks the type from the position, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder tells the two holder kinds apart with instanceof. Clicking any row
 * only shows a toast.
 */
package com.ralnevan.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnevan.app.R;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.util.ImageLoadOptions;

import java.util.ArrayList;
import java.util.List;

public class TvVideoTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<VideoBean> videoList;
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    public static final int ITEM_TOP = 1;
    public static final int ITEM_LIST = 2;

    public TvVideoTypeAdapter(Context context) {
        this.context = context;
        this.videoList = new ArrayList<>();
    }

    /**
     * A null list is ignored. The entries are copied into the adapter's own list, but no observer
     * is notified here, so the caller must call notifyDataSetChanged for the rows to redraw.
     */
    public void updateList(List<VideoBean> list) {
        if (list != null) {
            videoList.clear();
            videoList.addAll(list);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than ITEM_TOP gets the list layout and an ItemViewHolder.
        return viewType == ITEM_TOP ? new TopViewHolder(LayoutInflater.from(context).inflate(R.layout.tv_video_type_top_item
                , parent, false)) : new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.tv_hot_video_item
                , parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the position, picks the bind path; it matches because
        // onCreateViewHolder built the holder for this position's type.
        if(holder instanceof TopViewHolder){
            TopViewHolder topViewHolder = (TopViewHolder) holder;
            topViewHolder.bindView(videoList.get(holder.getLayoutPosition()));
        }else{
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.bindView(videoList.get(holder.getLayoutPosition()));
        }
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the top item; with a single video the list has just the top row.
        return position == 0 ? ITEM_TOP : ITEM_LIST;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private ImageView imageView;
        private TextView textView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.tv_video_item_image);
            textView = (TextView) itemView.findViewById(R.id.tv_video_item_title_text);
        }

        private void bindView(final VideoBean videoBean) {
            // ImageLoader's shared instance loads the logo into the view with the app's common
            // display options.
            ImageLoader.getInstance().displayImage(
                    videoBean.getLogo(), imageView, ImageLoadOptions.getOptions());
            textView.setText(videoBean.getName());
            // The listener is replaced on each bind, so a recycled holder never keeps an older
            // handler.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "点击进入详情", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Same binding as ItemViewHolder, but against the top layout's image and title views.
     */
    private class TopViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private ImageView imageView;
        private TextView textView;

        public TopViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.tv_video_top_image);
            textView = (TextView) itemView.findViewById(R.id.tv_video_top_title_text);
        }

        private void bindView(final VideoBean videoBean) {
            ImageLoader.getInstance().displayImage(
                    videoBean.getLogo(), imageView, ImageLoadOptions.getOptions());
            textView.setText(videoBean.getName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "点击进入详情", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
