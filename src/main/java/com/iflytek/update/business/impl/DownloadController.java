/*
 * Hands out one lazily made, process-wide controller and answers task queries by copying
 * TaskManager's map under that manager's own lock, so callers get a snapshot they can walk while
 * tasks are added.
 */
package com.iflytek.update.business.impl;

import android.content.Context;

import com.iflytek.update.entity.DownloadTask;

import java.util.ArrayList;

/**
 * The library's entry point to its downloads; the tasks themselves are kept in TaskManager.
 */
public class DownloadController
{
	private static DownloadController controller;
	
	public static synchronized DownloadController getController(Context context)
	{
		if (controller == null)
			controller = new DownloadController();
		return controller;
	}
	
	/** A copy of all tasks, oldest first. */
	public ArrayList<DownloadTask> getTasks()
	{
		TaskManager manager = TaskManager.getInstance();
		// The same monitor that TaskManager's synchronized methods hold, so addTask cannot change
		// the map while it is copied.
		synchronized (manager)
		{
			return new ArrayList<DownloadTask>(manager.tasks.values());
		}
	}
}
