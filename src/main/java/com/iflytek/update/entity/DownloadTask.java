/*
 * Holds one download's id, title, status and byte counts, derives a 0 to 100 percentage from the
 * counts when built, and lets setProgress later mark the download complete.
 */
package com.iflytek.update.entity;

/**
 * One download as the notifier shows it. Status: 0 waiting for a data connection, 1 starting,
 * 2 downloading, 4 failed, 5 waiting to be retried.
 */
public class DownloadTask
{
	private long id;
	private String title;
	private int status;
	private long downloadedBytes;
	private long totalBytes;
	private int progress;
	
	public DownloadTask(long id, String title, int status, long downloadedBytes, long totalBytes)
	{
		this.id = id;
		this.title = title;
		this.status = status;
		this.downloadedBytes = downloadedBytes;
		this.totalBytes = totalBytes;
		// With no known total, progress stays 0; otherwise integer division rounds down, e.g. 250
		// of 1000 bytes gives 25 and 999 of 1000 gives 99.
		if (totalBytes > 0)
			progress = (int) (downloadedBytes * 100 / totalBytes);
	}
	
	/** A task needs a positive id and a title to be shown. */
	public boolean isValid()
	{
		return id > 0 && title != null;
	}
	
	public long getId()
	{
		return id;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public int getStatus()
	{
		return status;
	}
	
	public long getDownloadedBytes()
	{
		return downloadedBytes;
	}
	
	public long getTotalBytes()
	{
		return totalBytes;
	}
	
	/** 100 marks the download complete; the byte count follows it. */
	public void setProgress(int progress)
	{
		this.progress = progress;
		// A value of 100 or more on a task whose size is known makes downloadedBytes equal
		// totalBytes, e.g. total 1000 and progress 100 give 1000 downloaded.
		if (progress >= 100 && totalBytes > 0)
			downloadedBytes = totalBytes;
	}
	
	public boolean isFinished()
	{
		// Depends only on progress, so a task built with downloaded equal to total (1000 of 1000
		// gives 100) already counts as finished.
		return progress >= 100;
	}
}
