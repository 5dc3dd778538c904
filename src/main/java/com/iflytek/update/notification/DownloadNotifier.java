/*
 * Turns download task updates into one status bar notification slot that is shared by the progress
 * view and the failure view. Callers feed onTaskChanged, onTaskCompleted and removeTask. These
 * sort tasks into downloadingTasks (status 0–2) and waitingTasks (unfinished, status 5). Then
 * updateDownloading and updateWaiting build a NotificationInfo and hand it to postNotification,
 * which renders it through NotificationFactory and shows it via NotificationHelper under TAG.
 * Every posted notification uses DOWNLOADING_NOTI_ID, so each post replaces the previous one.
 * Where both update methods run, updateWaiting runs second, so a failure notice replaces a
 * progress one posted just before it.
 */
package com.iflytek.update.notification;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.iflytek.update.entity.DownloadTask;
import com.iflytek.update.business.config.AppConfig;
import com.iflytek.update.business.impl.DownloadController;
import com.iflytek.update.business.impl.TaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows download progress and download failure notifications in the status bar.
 */
public class DownloadNotifier
{
	/**
	 * Also the tag passed to NotificationHelper, so notification ids are keyed as this class name
	 * plus the id.
	 */
	private static final String TAG = DownloadNotifier.class.getSimpleName();
	/** 状态栏悬着通知ID */
	private static final int FAILED_NOTI_ID = 1001;
	/** 状态栏下载完成通知ID */
	private static final int DOWNLOADED_NOTI_ID = 1002;
	/** 状态栏下载进度通知ID */
	private static final int DOWNLOADING_NOTI_ID = 1003;
	/**
	 * Action of the screen opened when the failure notification is tapped; it is built once from
	 * AppConfig's base package.
	 */
	private static String settingsAction = AppConfig.getBasePackage() + ".settings." + "main";
	private Context context;
	private NotificationHelper notificationHelper;
	/**
	 * Rebuilt on every postDownloadList call: it is cleared, then given one entry under
	 * DOWNLOADING_NOTI_ID.
	 */
	private HashMap<Long, NotificationInfo> activeNotifications;
	
	/**
	 * Tasks last seen in status 0–2, keyed by task id; updateDownloading filters them again before
	 * posting.
	 */
	private HashMap<Long, DownloadTask> downloadingTasks;
	/**
	 * Valid, unfinished tasks with status 5, keyed by task id; refreshWaiting rebuilds it from the
	 * controller's full task list.
	 */
	private HashMap<Long, DownloadTask> waitingTasks;
	
	public DownloadNotifier(Context context)
	{
		this.context = context;
		notificationHelper = NotificationHelper.getInstance(context);
		activeNotifications = new HashMap<Long, NotificationInfo>();
		
		downloadingTasks = new HashMap<Long, DownloadTask>();
		waitingTasks = new HashMap<Long, DownloadTask>();
	}
	
	/**
	 * Returns null for invalid tasks and for any status other than 0, 1, 2 or 4; a null title
	 * falls back to the task's own title. Bytes come from the single addLine call, so a progress
	 * entry whose total is 0 or less keeps totalBytes at 0, and postNotification then shows the
	 * waiting-for-connection text.
	 */
	private NotificationInfo createTaskInfo(String title, DownloadTask task)
	{
		if (!task.isValid())
			return null;
		int status = task.getStatus();
		if (title == null)
			title = task.getTitle();
		Intent intent = null;
		boolean showProgress;
		String text;
		if (isDownloading(task))
		{
			// Status 2 and status 1 each get their own text; status 0 falls through to the
			// waiting-for-connection text.
			text = (status == 2) ? "正在下载..."
					: ((status == 1) ? "正在开始下载..." : "正在等待数据连接...");
			showProgress = true;
			intent = new Intent();
		}
		else if (status == 4)
		{
			text = null;
			showProgress = false;
			intent = new Intent();
		}
		else
		{
			return null;
		}
		NotificationInfo info = new NotificationInfo();
		// Same slot as the failure notification, so whichever is posted last is the one shown.
		info.notificationId = DOWNLOADING_NOTI_ID;
		info.icon = android.R.drawable.stat_sys_download;
		info.text = text;
		info.contentIntent = intent;
		info.deleteIntent = null;
		info.showProgress = showProgress;
		info.addLine(title, task.getDownloadedBytes(), task.getTotalBytes());
		
		return info;
	}
	
	/**
	 * Does nothing when no tasks are tracked, so an existing notification stays as it is;
	 * otherwise it posts only the stored tasks that are still in a downloading status.
	 */
	private void updateDownloading()
	{
		if (downloadingTasks.isEmpty())
			return;
		ArrayList<DownloadTask> data = new ArrayList<DownloadTask>();
		for (DownloadTask task : downloadingTasks.values())
			if (isDownloading(task))
				data.add(task);
		postDownloadList(data);
	}
	
	/**
	 * Builds a notification from the given info and shows it in the status bar.
	 * 
	 * @param info
	 */
	private void postNotification(NotificationInfo info)
	{
		// Null info, such as from a task that createTaskInfo rejects, posts nothing; so does an
		// API level below 14.
		if (info == null || (Build.VERSION.SDK_INT < 14))
			return;
		// The title joins up to two stored names; for example, lines A and B with itemCount 3 give
		// "A, B...".
		StringBuilder b = new StringBuilder(info.lines[0]);
		if (info.itemCount > 1)
		{
			b.append(", ");
			b.append(info.lines[1]);
			if (info.itemCount > 2)
				b.append("...");
		}
		// An unknown total draws an indeterminate bar, so the text is switched to the
		// waiting-for-connection message.
		if (info.showProgress && info.totalBytes <= 0)
			info.text = "正在等待数据连接...";
		Notification n = (info.showProgress) ? NotificationFactory.createProgress(context, info.icon,
				info.contentIntent, info.deleteIntent, b.toString(), info.text, info.downloadedBytes, info.totalBytes)
				: NotificationFactory.createSimple(context, info.icon, info.contentIntent, info.deleteIntent,
						b.toString(), info.text);
		notificationHelper.show(TAG, info.notificationId, n);
	}
	
	private void postDownloadList(List<DownloadTask> data)
	{
		
		// Empty input posts nothing and leaves activeNotifications as it was.
		if (data.isEmpty())
			return;
		NotificationInfo info = null;
		activeNotifications.clear();
		// Several tasks collapse into one notification built from the task with the largest id; a
		// single task uses its own title.
		if (data.size() > 1)
			info = createGroupInfo(data);
		else
			info = createTaskInfo(null, data.iterator().next());
		activeNotifications.put((long) DOWNLOADING_NOTI_ID, info);
		for (NotificationInfo n : activeNotifications.values())
			postNotification(n);
	}
	
	/**
	 * Cancels the progress slot once no downloads are tracked, then posts one failure notification
	 * if any stored task still counts as waiting.
	 */
	private void updateWaiting()
	{
		if (downloadingTasks.size() == 0)
		{
			/** 当前没有下载任务了 */
			removeTask(DOWNLOADING_NOTI_ID);
		}
		if (waitingTasks.isEmpty())
			return;
		ArrayList<DownloadTask> data = new ArrayList<DownloadTask>();
		for (DownloadTask task : waitingTasks.values())
			if (isWaiting(task))
				data.add(task);
		postWaitingList(data);
	}
	
	private void postWaitingList(List<DownloadTask> data)
	{
		if (data.isEmpty())
			return;
		NotificationInfo info = createFailedInfo(data);
		postNotification(info);
	}
	
	/**
	 * Builds the failure notification for any non-empty list. Tapping it starts the settings
	 * action in a new task, bringing an existing instance forward and clearing the activities
	 * above it.
	 */
	private NotificationInfo createFailedInfo(List<DownloadTask> data)
	{
		if (data != null && data.size() >= 1)
		{
			long[] taskIds = new long[data.size()];
			int failedCount = 0;
			for (int index = 0; index < data.size(); index++)
			{
				taskIds[index] = data.get(index).getId();
				if (data.get(index).getStatus() == 5)
				{
					failedCount++;
				}
			}
			Intent intent = new Intent(settingsAction);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			NotificationInfo info = new NotificationInfo();
			info.notificationId = DOWNLOADING_NOTI_ID;
			info.icon = android.R.drawable.stat_sys_download;
			
			info.text = "请检查网络连接后重试";
			info.contentIntent = intent;
			info.deleteIntent = null;
			info.showProgress = false;
			// A single line with zero bytes keeps totalBytes at 0, and showProgress is false, so
			// no bar is drawn.
			info.addLine("下载失败", 0, 0);
			return info;
		}
		return null;
	}
	
	/**
	 * Holder for what postNotification needs; lines keeps the first two task names, while
	 * itemCount counts every accepted name.
	 */
	static class NotificationInfo
	{
		long notificationId;
		int icon;
		String text;
		Intent contentIntent;
		Intent deleteIntent;
		boolean showProgress;
		long downloadedBytes = 0;
		long totalBytes = 0;
		int itemCount = 0;
		String[] lines = new String[2];
		String summary = null;
		
		/**
		 * Bytes add up only for entries with a known total, so the percent covers those entries
		 * alone. A second name equal to the first, ignoring case, is dropped without counting:
		 * adding A then a leaves itemCount at 1. A third or later name only raises itemCount.
		 */
		void addLine(String name, long downloadedBytes, long totalBytes)
		{
			if (totalBytes > 0)
			{
				this.totalBytes += totalBytes;
				this.downloadedBytes += downloadedBytes;
			}
			if (itemCount < 2)
			{
				if (itemCount > 0 && lines[0].equalsIgnoreCase(name))
				{
					/** 正在下载 和当前的值一样的是第二次的就忽略 */
					return;
				}
				lines[itemCount] = name;
			}
			itemCount++;
		}
	}
	
	/**
	 * Null or empty lists give null, as does a list where pickLatest finds no task. With 3 tasks
	 * and the newest titled X, the title becomes 正在下载 X, 共3项.
	 */
	private NotificationInfo createGroupInfo(List<DownloadTask> tasks)
	{
		if (tasks == null || tasks.size() < 1)
			return null;
		NotificationInfo info = null;
		DownloadTask task = pickLatest(tasks);
		if (task != null)
		{
			String text = (tasks.size() == 1) ? "正在下载" + task.getTitle() : "正在下载 " + task.getTitle() + ", 共"
					+ tasks.size() + "项";
			info = createTaskInfo(text, task);
		}
		return info;
	}
	
	/**
	 * Only valid tasks with status 0, 1 or 2 count as downloading.
	 */
	private boolean isDownloading(DownloadTask task)
	{
		if (!task.isValid())
			return false;
		int status = task.getStatus();
		return status == 0 || status == 1 || status == 2;
	}
	
	/** Returns the task with the largest id. */
	private DownloadTask pickLatest(List<DownloadTask> tasks)
	{
		if (tasks == null || tasks.size() == 0)
			return null;
		// Starting from 0 means a task with id 0 or below is never picked; if every task is like
		// that, the result is null.
		long latestTaskId = 0;
		DownloadTask latest = null;
		for (DownloadTask task : tasks)
		{
			if (task.getId() > latestTaskId)
			{
				latestTaskId = task.getId();
				latest = task;
			}
		}
		return latest;
	}
	
	/**
	 * A task must be valid, unfinished and in status 5; the failure notification covers these
	 * tasks.
	 */
	private boolean isWaiting(DownloadTask task)
	{
		if (!task.isValid())
			return false;
		int status = task.getStatus();
		return (!task.isFinished()) && (status == 5);
	}
	
	/**
	 * Notification ids 1001–1003 cancel that notification directly. Any other value is treated as
	 * a task id, which is dropped from tracking before both views are rebuilt.
	 */
	public void removeTask(long taskId)
	{
		if (taskId == DOWNLOADING_NOTI_ID || taskId == FAILED_NOTI_ID || taskId == DOWNLOADED_NOTI_ID)
		{
			notificationHelper.cancel(TAG, taskId);
			return;
		}
		DownloadTask task = TaskManager.getInstance().getTask(taskId);
		downloadingTasks.remove(taskId);
		// The task leaves waitingTasks only while TaskManager still knows it and it still counts
		// as waiting.
		if (task != null && isWaiting(task))
			waitingTasks.remove(taskId);
		updateDownloading();
		updateWaiting();
	}
	
	/**
	 * Routes a task by status. Downloading tasks are tracked and reposted. Waiting tasks trigger a
	 * rebuild of the waiting set. Failed tasks (status 4) are dropped, and the progress slot is
	 * cancelled once nothing else is downloading. Invalid tasks are removed.
	 */
	public synchronized void onTaskChanged(DownloadTask task)
	{
		if (task == null)
			return;
		if (isDownloading(task))
		{
			downloadingTasks.put(task.getId(), task);
			updateDownloading();
		}
		else if (isWaiting(task))
		{
			// Rebuilds first, so the failure notification covers every waiting task and not only
			// this one.
			refreshWaiting();
			downloadingTasks.remove(task.getId());
			updateDownloading();
			updateWaiting();
		}
		else if (isFailed(task))
		{
			downloadingTasks.remove(task.getId());
			if (downloadingTasks.size() == 0)
				removeTask(DOWNLOADING_NOTI_ID);
			else
			{
				updateDownloading();
				updateWaiting();
			}
		}
		else if (!task.isValid())
		{
			/** 任务异常，可能在下载失败之前就已经中断了，或者直接删除，导致任务为无效状态 */
			removeTask(task.getId());
		}
		else
		{
			updateDownloading();
			postNotification(createTaskInfo(null, task));
		}
	}
	
	private void refreshWaiting()
	{
		if (waitingTasks != null)
			waitingTasks.clear();
		// The controller's list is the source here; a null or empty list leaves waitingTasks
		// empty.
		ArrayList<DownloadTask> list = DownloadController.getController(context).getTasks();
		if (list != null && list.size() > 0)
		{
			for (DownloadTask task : list)
			{
				if (isWaiting(task))
					waitingTasks.put(task.getId(), task);
			}
		}
	}
	
	/**
	 * Forces progress to 100 before the final post. The task is no longer tracked as downloading,
	 * so later updates leave it out.
	 */
	public synchronized void onTaskCompleted(DownloadTask task)
	{
		task.setProgress(100);
		downloadingTasks.remove(task.getId());
		updateDownloading();
		updateWaiting();
		postNotification(createTaskInfo(null, task));
	}
	
	/**
	 * Status 4 on a valid task; createTaskInfo shows such a task without a progress bar.
	 */
	public boolean isFailed(DownloadTask task)
	{
		if (!task.isValid())
			return false;
		int status = task.getStatus();
		return status == 4;
	}
}
