/*
 * Runs file downloads on a pool of at most five worker threads, one task per tag, shared through
 * the singleton from getInstance. addTask hands a DownLoadTask to a new thread or an idle one and
 * records its tag. The thread streams the URL into savePath + name, posts percentages and then
 * DOWNLOAD_SUC or DOWNLOAD_CAN to the task's Handler, renames the file to saveName and calls
 * removeTask, which detaches the task and marks the thread idle. A single-permit semaphore
 * serialises addTask, removeTask and cancleTask over tagList, threadTree and the thread list.
 */
package com.ralnevan.app.net;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * 不同的诉求 ，不同的下载地址 全局一个，下载管理类
 * 
 * 
 */

public class DownLoadManager {

	/**
	 * Sent as a Handler message "what" value, like the progress values; -1 and -100 lie outside
	 * the 0 to 100 range a normal progress reading takes, so receivers can tell completion and
	 * cancellation or failure apart from progress.
	 */
	public static final int DOWNLOAD_SUC = -1;
	public static final int DOWNLOAD_CAN = -100;

	private static DownLoadManager manager; // 维护单例
	// 信号量 ，业务控制，
	private final Semaphore semp = new Semaphore(1);

	private List<String> tagList = new ArrayList<>(); // tag下载的诉求表

	/**
	 * A tag's presence here is what addTask checks to reject a duplicate and to tell whether a
	 * task found a thread.
	 */
	private Map<String, Thread> threadTree = new HashMap<>(); // <tag,线程>
	/**
	 * Only ever added to, so its size is the pool size that addTask caps at five.
	 */
	private List<Thread> threads = new ArrayList<>(); // 线程（任务的集合）

	private DownLoadManager() {
	}

	public static DownLoadManager getInstance() {
		if (manager == null) {
			manager = new DownLoadManager();
		}
		return manager;
	}

	/**
	 * The file is first written to savePath + name and later renamed to savePath + saveName; both
	 * are plain string concatenations, so savePath needs its trailing separator.
	 */
	public class DownLoadTask { // 下载的任务

		private String tag; // 下载的标志
		private Handler handler; // 下载的进度的通知
		private String saveName; // 下载文件保存的名字
		private String url; // 下载的文件网络地址
		private String name; // apk名字
		private String savePath; // 系统SD卡上面存储的路径地址

		public DownLoadTask(String tag, Handler handler, String saveName,
				String url, String name, String savePath) {
			super();
			this.tag = tag;
			this.handler = handler;
			this.saveName = saveName;
			this.url = url;
			this.name = name;
			this.savePath = savePath;
		}

		public Handler getHandler() {
			return handler;
		}

		public void setHandler(Handler handler) {
			this.handler = handler;
		}

		public String getSaveName() {
			return saveName;
		}

		public void setSaveName(String saveName) {
			this.saveName = saveName;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSavePath() {
			return savePath;
		}

		public void setSavePath(String savePath) {
			this.savePath = savePath;
		}

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}
	}

	public class DownLoadThread extends Thread { // 下载任务线程

		/**
		 * volatile because addTask and removeTask set it from other threads while run reads it.
		 */
		private volatile DownLoadTask task;

		/**
		 * True while the thread is idle; addTask reuses only threads with this flag set.
		 */
		private volatile boolean isWait = true; // 判断线程是否在等待操作。
		private volatile boolean cancle = false;

		public DownLoadTask getTask() {
			return task;
		}

		public void setTask(DownLoadTask task) {
			this.task = task;
		}

		/**
		 * notify must run while holding this thread's monitor, the same one run waits on,
		 * otherwise it throws IllegalMonitorStateException.
		 */
		public void wakeUp() { // 启动线程在下载任务空闲的情况下
			if (isWait) {
				synchronized (this) {
					try {
						this.notify();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		public void cancle() {
			cancle = true;
		}

		@Override
		public void run() {
			while (true) {
				isWait = false;
				if (task != null) {
					try {
						URL url = new URL(task.getUrl());
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.connect();
						// Byte count reported by the server, used as the denominator for progress.
						int length = conn.getContentLength(); // 获取文件大小
						InputStream is = conn.getInputStream();

						File file = new File(task.getSavePath());
						file.setReadable(true);
						if (!file.exists()) {
							file.mkdir();
						}

						String apkFile = task.getName();
						File ApkFile = new File(task.getSavePath() + apkFile);
						FileOutputStream fos = new FileOutputStream(ApkFile);
						byte buf[] = new byte[2 * 1024];
						int count = 0;
						while (true) {
							int numread = is.read(buf);
							// Example: with length 10240 and count 4096, (4096 / 10240.0f) * 100
							// gives 40; the float cast keeps integer division from yielding 0
							// until the end.
							count += numread;
							int progress = (int) (((float) count / length) * 100);
							// 更新进度，无进度通知时结束下载
							if (task.getHandler() == null) {
								cancle = true;
								break;
							}
							task.getHandler().sendEmptyMessage(progress);
							// read returns -1 at end of stream, which ends the loop as a success;
							// the progress message for this pass has already been sent.
							if (numread <= 0) {
								// 下载完成通知安装
								task.getHandler().sendEmptyMessage(DOWNLOAD_SUC);
								break;
							}
							fos.write(buf, 0, numread);
							// Cancellation is polled once per 2 KB chunk, after it has been
							// written, so cancleTask takes effect within one read.
							if (cancle) {
								break;
							}
						}
						// Cancelled or Handler-less downloads notify DOWNLOAD_CAN when possible
						// and delete the partial file.
						if (cancle) {
							if (task.getHandler() != null)
								task.getHandler().sendEmptyMessage(DOWNLOAD_CAN);
							if (ApkFile.exists()) {
								ApkFile.delete();
							}
						}
						ApkFile.renameTo(new File(task.getSavePath() + task.getSaveName()));
						// Frees the tag and marks this thread idle so addTask can hand it a new
						// task.
						DownLoadManager.this.removeTask(task.getTag());
						fos.close();
						is.close();
						// Resets the flags so the next task starts uncancelled.
						cancle = false;
						isWait = true;
					} catch (MalformedURLException e) {
						e.printStackTrace();
						// 下载失败，按取消通知并释放任务
						if (task.getHandler() != null)
							task.getHandler().sendEmptyMessage(DOWNLOAD_CAN);
						// A failed download is reported like a cancellation and the thread is
						// released the same way.
						DownLoadManager.this.removeTask(task.getTag());
					} catch (IOException e) {
						e.printStackTrace();
						if (task.getHandler() != null)
							task.getHandler().sendEmptyMessage(DOWNLOAD_CAN);
						DownLoadManager.this.removeTask(task.getTag());
					}

					// Parks the thread after each task; it resumes once setTask supplies a task
					// and wakeUp notifies.
					synchronized (this) {
						try {
							// 等待期间已分到新任务时不再等待
							while (task == null)
								this.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (IllegalMonitorStateException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Rejects a tag that is already active only while the pool has fewer than five threads;
	 * otherwise the task goes to the first idle thread, or DOWNLOAD_CAN is sent when every thread
	 * is busy.
	 */
	public void addTask(DownLoadTask task) {
		try {
			semp.acquire();
			int size = threads.size();
			if (size < 5) {
				if (threadTree.get(task.getTag()) != null) {
					// The permit must be returned before the early return, or every later addTask,
					// removeTask and cancleTask would block forever.
					semp.release();
					return;
				}
				DownLoadThread thread = new DownLoadThread();
				thread.setTask(task);
				thread.start();
				threads.add(thread);
				tagList.add(task.getTag());
				threadTree.put(task.getTag(), thread);
			} else {
				// Takes the first idle thread in start order; only one thread receives the task.
				for (int i = 0; i < size; i++) {
					DownLoadThread thread = (DownLoadThread) threads.get(i);
					if (thread.isWait) {
						thread.setTask(task);
						thread.wakeUp();
						// Marked busy right away so a following addTask does not pick the same
						// thread before it resumes.
						thread.isWait = false;
						tagList.add(task.getTag());
						threadTree.put(task.getTag(), thread);
						break;
					}
				}
				// 没有空闲线程时通知未下载
				if (threadTree.get(task.getTag()) == null && task.getHandler() != null) {
					task.getHandler().sendEmptyMessage(DOWNLOAD_CAN);
				}
			}
			semp.release();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Detaches the task from the thread mapped to tag and marks that thread idle; the tag is
	 * expected to be one addTask registered, and a null tag only cycles the permit.
	 */
	public void removeTask(String tag) {
		try {
			semp.acquire();
			if (tag != null) {
				tagList.remove(tag);
				DownLoadThread thread = (DownLoadThread) threadTree.remove(tag);
				thread.setTask(null);
				thread.isWait = true;
			}
			semp.release();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only sets the worker's cancel flag; the worker itself stops, notifies and deletes the file
	 * on its next chunk.
	 */
	public void cancleTask(String tag) {
		try {
			semp.acquire();
			DownLoadThread thread = (DownLoadThread) threadTree.get(tag);
			if (thread != null) {
				thread.cancle();
			}
			semp.release();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

}
