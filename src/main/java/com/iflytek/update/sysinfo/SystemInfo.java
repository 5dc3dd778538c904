package com.iflytek.update.sysinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * 获取各种系统信息
 * 
 */
@SuppressWarnings("deprecation")
public class SystemInfo
{
	
	/**
	 * return available system memory
	 * 
	 * @param context
	 *            Context
	 * @return Available system memory size
	 */
	public static long getAvailableMemory(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mInfo);
		long availableMemory = mInfo.availMem;
		return availableMemory;
	}
	
	/**
	 * return system storage free space, keeping 4 blocks in reserve
	 * 
	 * @param path
	 * @return System storage free space
	 */
	@SuppressWarnings("deprecation")
	public static long getAvailableStorage(String path)
	{
		// StatFs works on the filesystem containing path.
		StatFs sf = new StatFs(path);
		long blockSize = sf.getBlockSize();
		long availableBlocks = sf.getAvailableBlocks();
		long restBlock = 4;
		// Four blocks are kept back, for example 100 free blocks of 4096 bytes gives 393216; fewer
		// than four free blocks gives a negative result.
		long storageSize = (availableBlocks - restBlock) * blockSize;
		return storageSize;
	}
	
	/**
	 * 
	 * @return whether a external storage exists
	 */
	public static boolean isExternalMounted()
	{
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so read-only mounts return false.
		if (state.equals(Environment.MEDIA_MOUNTED))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * get external storage path
	 * 
	 * @return external storage path
	 */
	public static String getExternalStoragePath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
}
