/*
 * Keeps a TV play history whose storage depends on login: with no user in PreferenceManager,
 * entries live in DbHelper under keys made of the prefix tv_video_play_histroy: plus the current
 * time; with a user, saves and deletes go to the server through ApiHelp. getPlayHistory always
 * reads the local entries by that prefix. Deleting for a logged-in user clears the server first
 * and removes matching local entries only once the server callback arrives.
 */
package com.ralnevan.app.core;

import android.content.Context;

import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.db.DbHelper;
import com.ralnevan.app.net.ApiHelp;
import com.ralnevan.app.thread.ThreadManager;
import com.ralnevan.app.util.DateTools;
import com.ralnevan.app.util.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TvPlayHistoryCore {

    /**
     * @param context
     * @param videoBean 保存一条播放历史
     */
    public void savePlayHistory(final Context context, final VideoBean videoBean) {
        QJUserEntity userEntity = PreferenceManager.getInstance().getUser();
        if (userEntity== null){
            ThreadManager.getInstance().excute(new Runnable() {
                public void run() {
                    // Before inserting, every stored entry with the same videoId is deleted, so
                    // each video keeps one entry under a fresh key. Example: an entry at
                    // tv_video_play_histroy:1000 for id 7, saved again at time 2000, is removed
                    // and replaced by tv_video_play_histroy:2000.
                    String[] historys = DbHelper.getInstance(context).findKeys("tv_video_play_histroy:");
                    if (historys == null || historys.length == 0) {
                        DbHelper.getInstance(context).put("tv_video_play_histroy:" + DateTools.getLongCurrentTime(), videoBean);
                    } else {
                        for (String key : historys) {
                            VideoBean videoHistory = DbHelper.getInstance(context).getObject(key, VideoBean.class);
                            String historyVideoId = videoHistory.getVideoId();
                            String videoBeanVideoId = videoBean.getVideoId();

                            if (historyVideoId.equals(videoBeanVideoId)){
                                //这个视频存过了
                                DbHelper.getInstance(context).del(key);
                            }
                        }

                        DbHelper.getInstance(context).put("tv_video_play_histroy:" + DateTools.getLongCurrentTime(), videoBean);

                    }
                }
            });
        }else{
            // For a logged-in user the single video is sent in a one-element list and nothing is
            // written locally.
            List<VideoBean> list = new ArrayList<VideoBean>();
            list.add(videoBean);
            ApiHelp apiHelp = ApiHelp.getInstance();
            try {
                apiHelp.videoPlay(context, new ApiHelp.IApiCallBack() {
                    @Override
                    public void onApiCallBack(Object json, int code) {
                    }
                }, userEntity.getId(), list);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    public List<VideoBean> getPlayHistory(final Context context) {
        // A limit of -1 reads every stored entry.
        return getPlayHistory(context, -1);
    }

    public List<VideoBean> getPlayHistory(final Context context, int getNumber) {
        List<VideoBean> list = new ArrayList<VideoBean>();
        // Entries come back in whatever order findKeys returns; no sorting by the time in the key
        // happens here.
        String[] playHistorys = DbHelper.getInstance(context).findKeys("tv_video_play_histroy:");
        // No stored keys gives an empty list, never null.
        if (playHistorys == null || playHistorys.length == 0)
            return list;
        for (String key : playHistorys) {
            VideoBean videoHistory = DbHelper.getInstance(context).getObject(key, VideoBean.class);
            list.add(videoHistory);
            // Stops once the list reaches getNumber, so a limit of 3 with five stored entries
            // returns the first three.
            if (getNumber >= 0 && list.size() >= getNumber)
                return list;
        }
        return list;
    }

    public void deletePlayHistory(final Context context, final List<VideoBean> list) {
        QJUserEntity userEntity = PreferenceManager.getInstance().getUser();
        if (userEntity== null){
            deletePlayHistory(true,context,list);
        }else{
            ApiHelp apiHelp = ApiHelp.getInstance();
            try {
                apiHelp.deletePlay(context, new ApiHelp.IApiCallBack() {
                    @Override
                    public void onApiCallBack(Object json, int code) {
                        // Local removal waits for the server callback and runs whatever code it
                        // reports; if building the request throws JSONException, nothing is
                        // removed.
                        deletePlayHistory(true,context,list);
                    }
                }, userEntity.getId(), list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void deletePlayHistory(boolean isDeleteDb,final Context context, final List<VideoBean> list) {

        DbHelper dbHelper = DbHelper.getInstance(context);
        String[] keys = dbHelper.findKeys("tv_video_play_histroy:");
        if (keys == null)
            return;

        // Every stored entry is compared with every video in list and deleted on a videoId match;
        // this runs on the caller's thread, unlike the background write in savePlayHistory.
        for (String key : keys){
            VideoBean videoBean = dbHelper.getObject(key,VideoBean.class);
            String videoId = videoBean.getVideoId();

            for (VideoBean video : list){
                String id = video.getVideoId();

                if (videoId.equals(id)){
                    dbHelper.del(key);
                }
            }
        }
	}
}
