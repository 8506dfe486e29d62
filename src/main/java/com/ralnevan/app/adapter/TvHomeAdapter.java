/*
 * Drives a RecyclerView whose position 0 is a banner header and whose later positions are category
 * tiles. getItemViewType picks the type from the position, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder hands the row to TopViewHolder or ItemViewHolder. Both
 * holders read the adapter's own item and ad lists, which the constructor and updateList fill from
 * the caller's lists. Clicking a tile opens a VideoListFragment for its video category through the
 * activity's manager.
 */
package com.ralnevan.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnevan.app.R;
import com.ralnevan.app.base.BaseActivity;
import com.ralnevan.app.beans.TvHomeAdvBean;
import com.ralnevan.app.beans.TvHomeItemBean;
import com.ralnevan.app.core.ConvenientBannerCore;
import com.ralnevan.app.fragment.VideoListFragment;
import com.ralnevan.app.util.ImageLoadOptions;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TvHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_TOP = 1;
    public static final int VIEW_TYPE_ITEM = 2;
    private List<TvHomeItemBean> itemlist;
    private List<TvHomeAdvBean> topNewsList;
    /**
     * Used both as the inflation context and for getManager, which swaps in VideoListFragment when
     * a tile is clicked.
     */
    private BaseActivity context;

    /**
     * Copies both lists into new ArrayLists, so later changes to the caller's lists do not reach
     * the adapter; the item list is stored exactly as given.
     */
    public TvHomeAdapter(BaseActivity context, List<TvHomeItemBean> itemlist, List<TvHomeAdvBean> topNewsList) {
        this.context = context;
        this.itemlist = new ArrayList<>();
        this.itemlist.addAll(itemlist);
        this.topNewsList = new ArrayList<>();
        this.topNewsList.addAll(topNewsList);
    }

    public void updateList(List<TvHomeItemBean> itemlist, List<TvHomeAdvBean> topNewsList) {
        this.itemlist.clear();
        this.itemlist.addAll(itemlist);
        // An empty bean goes in at index 0 so the banner row has a slot. With three items passed,
        // getItemCount becomes 4 and the items sit at positions 1 to 3.
        this.itemlist.add(0, new TvHomeItemBean());
        this.topNewsList.clear();
        this.topNewsList.addAll(topNewsList);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_TOP) {
            return new TopViewHolder(LayoutInflater.from(context).inflate(R.layout.tv_fragment_home_top_layout, parent, false));
        } else {
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.tv_fragment_home_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Items are looked up by the holder's layout position, and the banner holder binds from
        // topNewsList alone.
        if (holder instanceof TopViewHolder) {
            ((TopViewHolder) holder).bindView();
        } else {
            ((ItemViewHolder) holder).bindView(holder.getLayoutPosition(), itemlist.get(holder.getLayoutPosition()));
        }
    }

    /**
     * Counts every entry of itemlist, including the empty banner slot that updateList inserts at
     * index 0.
     */
    @Override
    public int getItemCount() {
        return itemlist.size();
    }

    /**
     * Only position 0 is the banner; every other position is a tile.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_TOP : VIEW_TYPE_ITEM;
    }

    private class TopViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout cycleViewParentLayout;
        private ConvenientBanner imageCycleView;

        public TopViewHolder(View itemView) {
            super(itemView);
            this.cycleViewParentLayout = (LinearLayout) itemView.findViewById(R.id.tv_fragment_home_top_banner_layout);
            this.imageCycleView = (ConvenientBanner) itemView.findViewById(R.id.tv_fragment_home_top_banner);
        }

        /**
         * Each bind creates a new ConvenientBannerCore and passes the current topNewsList, so the
         * banner shows the list set by the latest updateList.
         */
        public void bindView() {
            ConvenientBannerCore convenientBannerCore = new ConvenientBannerCore();
            convenientBannerCore.initBanner(context, cycleViewParentLayout, imageCycleView, topNewsList, true);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private View rightLine;
        private ImageView imageView;
        private TextView titleTv;
        private ImageView rightImageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.tv_home_item_image);
            titleTv = (TextView) itemView.findViewById(R.id.tv_home_item_title);
            rightImageView = (ImageView) itemView.findViewById(R.id.tv_home_item_hot);
            rightLine = itemView.findViewById(R.id.tv_home_item_right_line);
        }

        private void bindView(int posititon, final TvHomeItemBean tvHomeItemBean) {
            titleTv.setText(tvHomeItemBean.getName());
            ImageLoader.getInstance().displayImage(tvHomeItemBean.getLogo(), imageView, ImageLoadOptions.getTvHomeIconOptions());
            //布局调整
            if(posititon== 0 || posititon % 2 > 0){
                // Position 0 and odd positions show the right divider, while even positions above
                // 0 hide it: 1 and 3 show it, 2 and 4 do not.
                rightLine.setVisibility(View.VISIBLE);
            }else{
                rightLine.setVisibility(View.GONE);
            }

            String lable =tvHomeItemBean.getLabel();
            // Shown first, then hidden for any label other than "new" or "hot"; comparing from the
            // literal also handles a null label.
            rightImageView.setVisibility(View.VISIBLE);
            if("new".equals(lable)){
                rightImageView.setImageResource(R.drawable.new_lable);
            }else if("hot".equals(lable)){
                rightImageView.setImageResource(R.drawable.hot);
            }else rightImageView.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list URL is the portal's tv-list address with this item's video category
                    // id appended as its query value.
                    VideoListFragment videoListFragment = new VideoListFragment("https://www.video-portal.example/tvplayer/site/tv-list?video_cate_id=" + tvHomeItemBean.getVideoCateId(), false);
                    context.getManager().replace(videoListFragment, "VideoListFragment");
                }
            });
        }

        private String readShuzong(){
            String str = "";
            try {
                InputStream is = context.getAssets().open("test.html");
                int size = is.available();
                // Read the entire asset into a local byte buffer.
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                // Convert the buffer into a string.
                str = new String(buffer,"utf8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return str;
        }
    }
}
