/*
 * Lists reserved VideoBean entries in a RecyclerView, each row showing the start as a formatted
 * date and time plus the live name. updateList copies the given entries into the adapter's own
 * list and redraws; rows have no click handling.
 */
package com.ralnevan.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class TvPlayYuyueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<VideoBean> menuBeanList;

    public TvPlayYuyueAdapter(Context context) {
        this.context = context;
        this.menuBeanList = new ArrayList<>();
    }

    /**
     * A null list leaves the rows as they are. Clearing and refilling the adapter's own list,
     * rather than keeping the caller's, means later changes to the caller's list do not reach the
     * rows until the next call.
     */
    public void updateList(List<VideoBean> menuBeans) {
        if (menuBeans != null) {
            this.menuBeanList.clear();
            this.menuBeanList.addAll(menuBeans);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(context).inflate(R.layout.tv_play_yuyue_rv_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuViewHolder menuViewHolder = (MenuViewHolder) holder;
        menuViewHolder.bindView(menuBeanList.get(holder.getLayoutPosition()));
    }

    @Override
    public int getItemCount() {
        return menuBeanList.size();
    }

    private class MenuViewHolder extends RecyclerView.ViewHolder {

        TextView timeText;
        TextView nameText;

        public MenuViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_play_yuyue_rv_time);
            nameText = (TextView) itemView.findViewById(R.id.tv_play_yuyue_rv_name);
        }

        private void bindView(final VideoBean videoBean) {
            // Unlike the menu adapter, the start is shown as date plus time, and the name comes
            // from getVideoLiveName rather than getName.
            timeText.setText(TimeUtils.getFormatedDateTime(videoBean.getStartTime()));
            nameText.setText(videoBean.getVideoLiveName());
        }
    }
}
