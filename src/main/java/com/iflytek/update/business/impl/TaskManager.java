/*
 * Keeps every download task of the process in one map keyed by id; all access runs through methods
 * synchronized on the single instance, which DownloadController also locks while copying.
 */
package com.iflytek.update.business.impl;

import com.iflytek.update.entity.DownloadTask;

import java.util.LinkedHashMap;

/**
 * Process-wide register of download tasks by id, in the order they were added.
 */
public class TaskManager
{
	private static TaskManager instance;
	/**
	 * LinkedHashMap keeps first-insertion order; putting an id that is already present replaces
	 * the task but keeps its old position.
	 */
	final LinkedHashMap<Long, DownloadTask> tasks = new LinkedHashMap<Long, DownloadTask>();
	
	public static synchronized TaskManager getInstance()
	{
		if (instance == null)
			instance = new TaskManager();
		return instance;
	}
	
	/** Adds the task, or replaces the one with the same id. */
	public synchronized void addTask(DownloadTask task)
	{
		tasks.put(task.getId(), task);
	}
	
	public synchronized DownloadTask getTask(long id)
	{
		// Returns null for an id that was never added.
		return tasks.get(id);
	}
}
