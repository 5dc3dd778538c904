/*
 * Keeps one process-wide instance that decides whether a plugin library must be fetched, checks
 * free space, and drives a DLLAsyncTask through download and unpack. It reports the outcome
 * through one OnPluginListener. setPluginPath must come before checkePlugin so the config, URL and
 * file name are known. Results are onInit, or onExit with -1 for failure or low space, 0 for
 * cancel or failed init, and 1 for a plain exit. isDownloading and isDownloadCancel are shared
 * flags written by the task callbacks and read by exit() and complete().
 */
package com.zalrevio.plugin;

import android.content.Context;

import com.zalrevio.tools.StoragePathHelper;
import com.zalrevio.view.WeatherDialog;

public class DLLDownloader
{
	/**
	 * Created by getInstance; the first context passed is kept and later ones are ignored.
	 */
	private static DLLDownloader __INSTANCE;
	private Context mContext;
	private String mLibDir;
	/**
	 * Required free bytes in the plugin cache dir: 10 × 1024 × 1024 = 10,485,760.
	 */
	private int MIN_SIZE = 10 * 1024 * 1024;
	/**
	 * Used both as the index file name for the task and as the name checked and initialized under
	 * mLibDir.
	 */
	private String mConfig;
	private String mDownloadUrl;
	private String mFileName;
	boolean isDownloading = false;
	boolean isDownloadCancel = false;
	private DLLibratyUtils mDLLibratyUtils ;
	DLLAsyncTask mDLLAsyncTask = null;
	OnPluginListener mOnPluginListener = null;

	private DLLDownloader(Context cxt)
	{
		mContext = cxt;
		// The same private "lib" directory DLLAsyncTask uses, so the existence checks look where
		// the task writes.
		mLibDir = cxt.getDir("lib", cxt.MODE_PRIVATE).getAbsolutePath();
		mDLLibratyUtils = new DLLibratyUtils(mContext);
	}

	public static DLLDownloader getInstance(Context cxt)
	{
		// The outer test avoids locking once the instance exists; the inner one stops a second
		// thread that also saw null from creating another instance.
		if (__INSTANCE == null)
		{
			synchronized (DLLDownloader.class)
			{
				if (__INSTANCE == null)
				{
					__INSTANCE = new DLLDownloader(cxt);
				}
			}
		}
		return __INSTANCE;
	}

	public boolean isExistPlugin(String st)
	{
		return mDLLibratyUtils.isLibraryFileExist(mLibDir, st);
	}

	private boolean isInitPlugin(String st)
	{
		return mDLLibratyUtils.initLibrary(mLibDir, st);
	}

	public void loadPlugin(String net_url)
	{
		// Reset so that a cancel from an earlier run does not suppress doInit for this one.
		isDownloadCancel = false;
		// Replaces any earlier task, so release() and showTips reach only the latest one.
		mDLLAsyncTask = new DLLAsyncTask(mContext)
			.setDownloadUri(net_url)
			.setFilename(mFileName)
			.setOnRefreshListener(new DLLAsyncTask.OnRefreshListener()
			{
				@Override
				public void onRefresh(int percent)
				{
					if (null != mOnPluginListener)
					{
						mOnPluginListener.onPrecent(percent);
					}
				}
				@Override
				public void onError()
				{
					isDownloading = false;
					doExit( -1 );
				}

				@Override
				public void onCancle()
				{
					isDownloading = false;
					doExit( 0 );
				}

				@Override
				public void onStart()
				{
					// Set only when the start message reaches the main thread, so exit() just
					// after loadPlugin can still see false.
					isDownloading = true;
				}

			}).setIndexFilename(mConfig)
			.setOutputDir(StoragePathHelper.getPluginCacheDir(mContext)).setOnUnZipOrLoadListener(new DLLAsyncTask.OnUnZipOrLoadListener()
			{
				@Override
				public void start()
				{
				}
				@Override
				public void error()
				{
					isDownloading = false;
					doExit( -1 );
				}

				@Override
				public void complete()
				{
					isDownloading = false;
					// A cancelled run that still finishes unpacking sends neither onInit nor
					// onExit.
					if (!isDownloadCancel)
					{
						doInit();
					}
				}
			});
		mDLLAsyncTask.execute();
	}

	public void setPluginPath(String config, String redirect_url, String file_name)
	{
		mConfig = config;
		mDownloadUrl = redirect_url;
		mFileName = file_name;
	}

	public void checkePlugin()
	{
		if (!isExistPlugin(mConfig))
		{
			// True means space is short, so the warning is shown and no download starts.
			if (checkSDSize())
			{
				showWarning();
				// onExit(-1) is sent at once, while the dialog's retry button can still re-enter
				// checkePlugin later.
				doExit( -1 );
			}
			else
			{
				loadPlugin(mDownloadUrl);
			}
		}
		else
		{
			try {
				// Failed init, whether it returns false or throws, exits with 0, the same code as
				// a cancel.
				if ( isInitPlugin( mConfig ) )
				{
					doInit();
				}
				else
				{
					doExit( 0 );
				}
			}
			catch ( Exception e)
			{
				doExit( 0 );
			}
		}
	}

	private boolean checkSDSize()
	{
		// Starts true, so a failed size query counts as too little space; 5 MB available keeps it
		// true, 20 MB sets it false.
		boolean isMinSDSize = true;
		try
		{
			long sdSize = StoragePathHelper.getAvailableSize(StoragePathHelper.getPluginCacheDir(mContext));
			if (sdSize >= MIN_SIZE)
			{
				isMinSDSize = false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return isMinSDSize;
	}
	
	private void showWarning()
	{
		WeatherDialog wea = WeatherDialog.getNormalDialog(mContext,
				  "提示",
				  "手机存储空间不足，请手动清除后重试!",
				  "重试",
				  "取消",
				  new WeatherDialog.OnDialogClickListener()
				  {
					@Override
					public void onClick(WeatherDialog vDialog)
					{
						checkePlugin();
					}
				  },
				  new WeatherDialog.OnDialogClickListener()
				  {
					@Override
					public void onClick(WeatherDialog vDialog)
					{
						doExit( 0 );
					}
				  });
		wea.show();
	}

	private void showTips()
	{
		WeatherDialog wea = WeatherDialog.getNormalDialog(mContext,
			"提示",
			"当前正在下载高清组件，您确定要退出吗？",
			"确定",
			"取消",
			new WeatherDialog.OnDialogClickListener()
			{
				@Override
				public void onClick(WeatherDialog vDialog)
				{
					// Confirming cancels the task; the exit code 0 then arrives through onCancle.
					if (mDLLAsyncTask != null)
					{
						isDownloadCancel = true;
						mDLLAsyncTask.release();
					}
				}
			},
			new WeatherDialog.OnDialogClickListener()
			{
				@Override
				public void onClick(WeatherDialog vDialog)
				{
				}
			});
		wea.show();
	}

	public void exit()
	{
		// During a download the user is asked first; otherwise exit is immediate with code 1.
		if (isDownloading)
		{
			showTips();
		}
		else
		{
			doExit( 1 );
		}
	}

	public void release()
	{
		if (mDLLAsyncTask != null)
		{
			// The flag is set before cancelling so a late complete() does not call doInit.
			isDownloadCancel = true;
			mDLLAsyncTask.release();
		}
	}

	public void doExit(int code)
	{
		// With no listener set, exit and init events are dropped silently.
		if (null != mOnPluginListener)
		{
			mOnPluginListener.onExit(code);
		}
	}

	final void doInit()
	{
		if (null != mOnPluginListener)
		{
			mOnPluginListener.onInit();
		}
	}

	public void setOnPluginListener(OnPluginListener pluginListener)
	{
		mOnPluginListener = pluginListener;
	}

	public boolean isDownloading()
	{
		return isDownloading;
	}

	public interface OnPluginListener
	{
		void onPrecent(int per);

		void onInit();

		void onExit(int code);
	}

}
