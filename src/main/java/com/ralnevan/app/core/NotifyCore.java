/*
 * Fetches the current user's reserved live videos through ApiHelp.getLiveReserve. It raises a
 * status bar notification for each video whose start time is a number. Every notification opens
 * TvPlayLibraryActivity and uses the same id, so each one replaces the previous notification
 * instead of adding another.
 */
package com.ralnevan.app.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.ralnevan.app.R;
import com.ralnevan.app.activity.TvPlayLibraryActivity;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.net.ApiHelp;
import com.ralnevan.app.util.PreferenceManager;

import java.util.List;

import org.json.JSONException;

public class NotifyCore {

    private Context context;
    public static final int mNotificationId = 1;

    private NotificationManager mNotifyMgr;

    /**
     * Holds the last notification built, and each sendNotify call overwrites it.
     */
    private Notification notification;

    public NotifyCore(Context context) {
        this.context = context;
    }

    public void getMyYuyueVideoList() {
        // "0" is sent when no user is stored.
        String userId = "0";
        QJUserEntity user = PreferenceManager.getInstance().getUser();
        if (user != null) {
            userId = user.getId();
        }
        ApiHelp apiHelp = ApiHelp.getInstance();
        try {
            apiHelp.getLiveReserve(context, false, new ApiHelp.IApiCallBack() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onApiCallBack(Object object, int index) {
                    // The reply is cast without a check, and an empty list raises nothing.
                    List<VideoBean> list = (List<VideoBean>) object;
                    if (!list.isEmpty()) {
                        sendNotify(list);
                    }
                }
            }, userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The parsed value is discarded, because parsing serves only as a filter. Long.parseLong also
     * fails on null, so null start times are skipped too.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void sendNotify(List<VideoBean> list) {
        for (VideoBean videoBean : list) {
            // 开始时间不是数字时跳过这条
            try {
                Long.parseLong(videoBean.getStartTime());
            } catch (NumberFormatException e) {
                continue;
            }
            sendNotify(videoBean);
        }
    }

    /**
     * Title, ticker and text are fixed strings, so the videoBean does not change what is shown.
     * The API level 16 requirement comes from Notification.Builder.build().
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void sendNotify(VideoBean videoBean) {
        Intent resultIntent = new Intent(context, TvPlayLibraryActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification = new Notification.Builder(context)
                .setAutoCancel(true)    //设置点击后取消Notification
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker("状态栏提示消息")
                .setContentTitle("通知的标题！")
                .setContentText("通知的内容！")
                .setContentIntent(resultPendingIntent)
                .build();

        mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(mNotificationId, notification);

        // mNotificationId is a unique integer your app uses to identify the
        // notification. For example, to cancel the notification, you can pass its ID
        // number to NotificationManager.cancel().

    }


}
