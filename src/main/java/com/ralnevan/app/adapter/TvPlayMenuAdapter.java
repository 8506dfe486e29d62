/*
 * Shows a schedule of VideoBean entries in a RecyclerView, each row with its start time, name and
 * a status label, and tracks which entry is playing. updateList takes a new list, flags the entry
 * matching the given current video, then recomputes each entry's status code from the clock in
 * initVideoStatu; bindView renders that code and wires the row's click. A click on status 1 sends
 * a reserve request, and a click on status 3 or 4 hands the entry to VideoPlayListener and moves
 * the playing flag. The flag lives both on each VideoBean and in currentPlayingVideo, and
 * setCurrentPlayingVideo and the play click both set the new entry and clear the one that index
 * names.
 */
package com.ralnevan.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.net.ApiHelp;
import com.ralnevan.app.util.PreferenceManager;
import com.ralnevan.app.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TvPlayMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<VideoBean> menuBeanList;
    private VideoPlayListener videoPlayListener;
    /**
     * Index in menuBeanList of the entry flagged as playing, or -1 when none; it lets the previous
     * entry's flag be cleared without scanning the list.
     */
    private int currentPlayingVideo = -1;

    /**
     * Receives the VideoBean of a row with status 3 or 4 when that row is clicked; with no
     * listener given, such clicks change nothing.
     */
    public interface VideoPlayListener {
        void videoPlay(VideoBean videoBean);
    }

    public TvPlayMenuAdapter(Context context, VideoPlayListener videoPlayListener) {
        this.context = context;
        this.menuBeanList = new ArrayList<>();
        this.videoPlayListener = videoPlayListener;
    }

    /**
     * Position must be a valid index into menuBeanList. The new entry is flagged first and the old
     * one cleared only when it differs, so repeating the current position keeps it playing; e.g. 2
     * playing, call with 5: entry 5 set, entry 2 cleared, index becomes 5.
     */
    public void setCurrentPlayingVideo(int position) {
        menuBeanList.get(position).setPlaying(true);
        if (currentPlayingVideo >= 0 && currentPlayingVideo != position) {
            menuBeanList.get(currentPlayingVideo).setPlaying(false);
        }
        notifyDataSetChanged();
        currentPlayingVideo = position;
    }

    /**
     * A null list is ignored. The given list itself becomes the backing list, so later changes by
     * the caller show through. The index is reset to -1 first because the old value points into
     * the previous list; the match step may set it again, and status codes are recomputed before
     * the redraw.
     */
    public void updateList(List<VideoBean> menuBeans, VideoBean currentPlayVideo) {
        if (menuBeans != null) {
            this.menuBeanList = menuBeans;
            currentPlayingVideo = -1;
            setCurretnPlayVideo(currentPlayVideo);
            initVideoStatu();
            notifyDataSetChanged();
        }
    }

    /**
     * Flags the first entry whose name and start time both equal those of the given video and
     * stores the index indexOf gives for it; with a null video or no match nothing is flagged and
     * the index stays -1.
     */
    private void setCurretnPlayVideo(VideoBean currentPlayVideo) {
        if (currentPlayVideo != null) {
            String currentVideoName = currentPlayVideo.getName();
            String currentVideoStartTime = currentPlayVideo.getStartTime();
            for (VideoBean videoBean : menuBeanList) {
                String name = videoBean.getName();
                String startTime = videoBean.getStartTime();
                if (name.equals(currentVideoName) && currentVideoStartTime.equals(startTime)) {
                    currentPlayingVideo = menuBeanList.indexOf(videoBean);
                    videoBean.setPlaying(true);
                    return;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(context).inflate(R.layout.tv_play_menu_rv_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuViewHolder menuViewHolder = (MenuViewHolder) holder;
        // The layout position picks the entry and is also the position the click handler later
        // compares with currentPlayingVideo.
        menuViewHolder.bindView(holder.getLayoutPosition(), menuBeanList.get(holder.getLayoutPosition()));
    }

    @Override
    public int getItemCount() {
        return menuBeanList.size();
    }

    private class MenuViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextView timeText;
        TextView nameText;
        TextView statuText;

        public MenuViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            timeText = (TextView) itemView.findViewById(R.id.tv_play_menu_rv_time);
            nameText = (TextView) itemView.findViewById(R.id.tv_play_menu_rv_name);
            statuText = (TextView) itemView.findViewById(R.id.tv_play_menu_rv_statu);
        }

        private void bindView(final int position, final VideoBean videoBean) {
            String startTime = videoBean.getStartTime();
            String formatedStart = TimeUtils.getFormatedMinute(startTime);
            timeText.setText(formatedStart);
            nameText.setText(videoBean.getName());
            // getYueStatu must hold a decimal integer, else parseInt throws. Codes as set in this
            // file: 3 while now is within start and end, 4 after end, 1 before start, 2 after a
            // reserve call returns code 1; any other value gets the replay style. The value is
            // captured for the click handler, so a click acts on the code present at bind time.
            final int yuyueStatu = Integer.parseInt(videoBean.getYueStatu());
            if (yuyueStatu == 1) {
                statuText.setText("预约");
                statuText.setTextColor(context.getResources().getColor(R.color.text_default_color));
                statuText.setBackgroundResource(R.drawable.tv_home_yuyue_grey_shape);
            } else if (yuyueStatu == 2) {
                statuText.setText("已预约");
                statuText.setTextColor(context.getResources().getColor(R.color.default_blue));
                statuText.setBackgroundResource(R.drawable.tv_home_yuyue_blue_shape);
            } else if (yuyueStatu == 3) {
                // Within status 3 the label depends on the schedule type: type 0 gets 播放中, any
                // other type 直播中.
                if (videoBean.getLiveScheduleType() == 0) {
                    statuText.setText("播放中");
                } else {
                    statuText.setText("直播中");
                }
                statuText.setTextColor(context.getResources().getColor(R.color.white));
                statuText.setBackgroundResource(R.drawable.login_blue_shape);
            } else {
                statuText.setText("回看");
                statuText.setTextColor(context.getResources().getColor(R.color.white));
                statuText.setBackgroundResource(R.drawable.login_submit_grey_shape);
                // A playing replay entry gets blue text and its own background in place of the
                // grey style set just above.
                if (videoBean.isPlaying()) {
                    statuText.setText("回看");
                    statuText.setTextColor(context.getResources().getColor(R.color.default_blue));
                    statuText.setBackgroundResource(R.drawable.goto_kakan_bg);
                }
            }

            // Time and name colours follow the playing flag alone, whatever the status code.
            if (videoBean.isPlaying()) {
                timeText.setTextColor(context.getResources().getColor(R.color.default_blue));
                nameText.setTextColor(context.getResources().getColor(R.color.default_blue));
            } else {
                timeText.setTextColor(context.getResources().getColor(R.color.text_default_color));
                nameText.setTextColor(context.getResources().getColor(R.color.text_default_color));
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 2 and any code other than 1, 3 and 4 make the click do nothing.
                    switch (yuyueStatu) {
                        case 1: // 预约
                            // Without a stored user the request goes out with userId "0".
                            QJUserEntity user = PreferenceManager.getInstance().getUser();
                            String userId = "0";
                            if (user != null) {
                                userId = user.getId();
                            }
                            reserveVideo(statuText, videoBean, userId, videoBean.getVideoLiveId(), videoBean.getName(), videoBean.getStartTime());
                            break;
                        case 3: // 播放中
                        case 4: // 回看
                            // Without a listener nothing changes, not even the playing flag.
                            // Otherwise the same steps as setCurrentPlayingVideo run, using the
                            // position captured at bind time.
                            if (videoPlayListener != null) {
                                videoPlayListener.videoPlay(videoBean);
                                videoBean.setPlaying(true);
                                if (currentPlayingVideo >= 0 && currentPlayingVideo != position) {
                                    menuBeanList.get(currentPlayingVideo).setPlaying(false);
                                }
                                notifyDataSetChanged();
                                currentPlayingVideo = position;
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        /**
         * The request goes through ApiHelp with an anonymous callback; a JSONException while
         * sending it is only printed, so the label stays as it was.
         */
        private void reserveVideo(final TextView statuText, final VideoBean videoBean, String userId, String videoId, String videoName, String startTime) {
            ApiHelp apiHelp = ApiHelp.getInstance();
            try {
                apiHelp.reserve(context, new ApiHelp.IApiCallBack() {
                    @Override
                    public void onApiCallBack(Object obj, int index) {
                        // obj is cast to Integer, so the callback must deliver one. The reserve
                        // list is fetched again whatever the code. Only code 1 switches the label
                        // to 已预约 and the entry to status 2, which the rows are bound to again.
                        int code = (Integer) obj;
                        getPlayVideoYuyueList();
                        if (code == 1) {
                            videoBean.setYueStatu("2");
                            notifyDataSetChanged();
                            statuText.setText("已预约");
                            statuText.setTextColor(context.getResources().getColor(R.color.default_blue));
                            statuText.setBackgroundResource(R.drawable.tv_home_yuyue_blue_shape);
                        }

                    }
                }, userId, videoId, videoName, startTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the live reserve request for the stored user, or userId "0" when none is stored, the
     * same fallback the reserve click uses; the callback body is empty.
     */
    private void getPlayVideoYuyueList() {
        String userId = "0";
        QJUserEntity user = PreferenceManager.getInstance().getUser();
        if (user != null) {
            userId = user.getId();
        }
        ApiHelp apiHelp = ApiHelp.getInstance();
        try {
            apiHelp.getLiveReserve(context, false, new ApiHelp.IApiCallBack() {
                @Override
                public void onApiCallBack(Object obj, int index) {
                }
            }, userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Times are compared in seconds: nowTime is the clock in milliseconds divided by 1000. A
     * start, end or duration that is null or the text "null" stays 0. With start 1000 and end
     * 2000: now 1500 gives 3, now 2500 gives 4, now 500 gives 1 only if the code was "0", so a "2"
     * from a reservation survives. With end missing (0), any positive now lands on 4.
     */
    private void initVideoStatu() {
        for (int i = 0; i < menuBeanList.size(); i++) {
            VideoBean videoBean = menuBeanList.get(i);
            long startTime = 0;
            long endTime = 0;
            long duration = 0;
            if (videoBean.getStartTime() != null && !videoBean.getStartTime().equals("null")) {
                startTime = Long.parseLong(videoBean.getStartTime());
            }
            if (videoBean.getEndTime() != null && !videoBean.getEndTime().equals("null")) {
                endTime = Long.parseLong(videoBean.getEndTime());
            }
            if (videoBean.getDuration() != null && !videoBean.getDuration().equals("null")) {
                duration = Long.parseLong(videoBean.getDuration());
            }
            long nowTime = System.currentTimeMillis() / 1000;
            if (nowTime >= startTime && nowTime <= endTime) {
                videoBean.setYueStatu("3");
            } else if (nowTime > endTime) {
                videoBean.setYueStatu("4");
            } else if ("0".equals(videoBean.getYueStatu()) && nowTime < startTime) {
                videoBean.setYueStatu("1");
            }
        }
    }

}
