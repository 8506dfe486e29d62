/*
 * Shows VideoBean items as a cover image and a name. Tapping an item replaces the current screen
 * with a VideoListFragment for that item's web URL, through the manager of the hosting
 * BaseActivity.
 */
package com.ralnevan.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnevan.app.R;
import com.ralnevan.app.base.BaseActivity;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.fragment.VideoListFragment;
import com.ralnevan.app.util.ImageLoadOptions;

import java.util.ArrayList;
import java.util.List;

public class TvMyFragmentHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Created empty by the adapter and refilled in place, so it is never null.
     */
    private List<VideoBean> list;

    public TvMyFragmentHistoryAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    /**
     * A null argument leaves the current rows as they are. Otherwise the items are copied in, so
     * later changes to the passed list reach the adapter only through another call.
     */
    public void updateList(List<VideoBean> list){
        if(list != null){
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.tv_hot_video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.bindView(list.get(holder.getLayoutPosition()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class ItemHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        TextView textView;
        View itemView;
        public ItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.tv_video_item_image);
            textView = (TextView) itemView.findViewById(R.id.tv_video_item_title_text);
        }

        private void bindView(final VideoBean videoBean){
            ImageLoader.getInstance().displayImage(videoBean.getLogo(),imageView, ImageLoadOptions.getProductOptions());
            textView.setText(videoBean.getName());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The appended text is read as a query parameter only if the URL already has a
                    // query string. The context cast needs a BaseActivity, or the tap throws
                    // ClassCastException.
                    VideoListFragment videoListFragment = new VideoListFragment(videoBean.getWebUrl() + "&from_center=1", true);
                    ((BaseActivity) context).getManager().replace(videoListFragment, "VideoListFragment");
                }
            });
        }
    }
}
