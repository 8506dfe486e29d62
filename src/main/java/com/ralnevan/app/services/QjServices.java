/*
 * Reminds the user about reserved live programs. Each start request spawns a thread that posts one
 * message to a Handler, and the Handler runs the check on its own thread. The first check creates
 * the shared static reservation list and asks ApiHelp.getLiveReserve for the stored user, or "0"
 * when no user is stored. It then scans the list in the callback. Later checks scan the existing
 * list directly and post a notification for each program starting within the next five minutes.
 */
package com.ralnevan.app.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.ralnevan.app.R;
import com.ralnevan.app.activity.TvPlayLibraryActivity;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.net.ApiHelp;
import com.ralnevan.app.util.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class QjServices extends Service {

	private Notification notification;

	private NotificationManager mNotifyMgr;
	/**
	 * Every reminder is posted under this one id, so a new reminder replaces the one already
	 * showing instead of stacking.
	 */
	public static final int mNotificationId = 1;

	/**
	 * Static, so it is shared by every instance. Null means no request has been made yet. Any
	 * non-null value, even an empty list, makes later checks skip the API call.
	 */
	public static List<VideoBean> myYuYueTvList;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
	}

	public static final String ACTION = "com.sample.service.PollingService";

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the service, so
	 * getPlayYuyueList runs there and not on PollingThread.
	 */
	Handler handler = new Handler() {
		@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			getPlayYuyueList();
		}
	};

	@Override
	public void onStart(Intent intent, int startId) {
		// A new thread is started for every start request, and each posts exactly one message, so
		// one start request triggers one check.
		new PollingThread().start();
		Log.e("Service", "Service:onStart");
	}

	@SuppressWarnings("deprecation")
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	private void showNotification(VideoBean videoBean) {
		Intent resultIntent = new Intent(this, TvPlayLibraryActivity.class);
		resultIntent.putExtra("message", 0);
		// Request code 0 with FLAG_UPDATE_CURRENT means every reminder reuses the same
		// PendingIntent and refreshes its extras.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification.Builder(this).setAutoCancel(true)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.logo)
				.setTicker("状态栏提示消息")
				.setContentTitle("您预约的")
				.setContentText(
						videoBean.getVideoLiveName() + " 5分钟后即将播放！")
				.setContentIntent(resultPendingIntent).build();

		mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotifyMgr.notify(mNotificationId, notification);
	}

	@SuppressWarnings("deprecation")
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	private void getPlayYuyueList() {
		if (myYuYueTvList == null) {
			// The list is assigned before the request is sent. A second check arriving while the
			// reply is pending therefore takes the else branch instead of calling the API again.
			myYuYueTvList = new ArrayList<VideoBean>();
			String userId = "0";
			QJUserEntity loginUser = PreferenceManager.getInstance().getUser();
			if (loginUser != null) {
				userId = loginUser.getId();
			}
			ApiHelp apiHelp = ApiHelp.getInstance();

			try {

				apiHelp.getLiveReserve(this, false,
						new ApiHelp.IApiCallBack() {

							@Override
							public void onApiCallBack(Object object, int code) {
								// The reply object and code are ignored here. The scan uses
								// whatever myYuYueTvList holds when the callback runs.
								notifiYuYue();
							}
						}, userId);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			notifiYuYue();
		}
	}

	@SuppressWarnings("deprecation")
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	private void notifiYuYue() {
		if (myYuYueTvList != null) {
			for (VideoBean videoBean : myYuYueTvList) {
				// Both sides are in epoch seconds. The start time is parsed from a string and the
				// current time is divided down from milliseconds.
				long curTime = System.currentTimeMillis() / 1000;
				long yuyueTime;
				try {
					yuyueTime = Long.parseLong(videoBean.getStartTime());
				} catch (NumberFormatException e) {
					continue; // 开始时间不是数字时跳过这条
				}
				long simpTime = yuyueTime - curTime;
				// Example: start 1000 and now 760 give 240, so a reminder is shown. A difference
				// of 0 or less (already started) or over 300 is skipped.
				if (simpTime > 0 && simpTime <= 300) {
					showNotification(videoBean);
				}
			}
		}
	}

	class PollingThread extends Thread {
		@Override
		public void run() {
			System.out.println("Polling...");
			Log.e("Service", "Service:Polling");
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("Service:onDestroy");

	}

	int count = 0;

}
