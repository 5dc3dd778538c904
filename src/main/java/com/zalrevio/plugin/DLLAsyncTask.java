/*
 * Downloads a library archive on a background thread, then hands the downloaded file to
 * DLLibratyUtils for its next stage, relaying each stage to two caller-supplied listeners. The
 * caller sets the URI, file name, output directory and index file through chained setters before
 * execute(). The download listener built here reads those fields only later, so they must be set
 * first. Only the start signal goes through the main-looper handler; progress, error, cancel and
 * unpack events are forwarded directly inside the DLLibratyUtils callbacks.
 */
package com.zalrevio.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class DLLAsyncTask
{
	/**
	 * Directory the download is written to; doSuccess looks for mFilename inside it.
	 */
	String mDistDir;
	String mFilename;
	/**
	 * Passed to DLLibratyUtils.execute after a successful download; setIndexFilename replaces this
	 * default, even with null.
	 */
	String mIndexFilename = "dynamic_link_library_default.json";
	String mUri;
	String mPackageDir;
	/**
	 * The only message code mUiHandler accepts.
	 */
	private final int UI_START = 1;
	DLLibratyUtils mDLLibratyUtils;
	OnUnZipOrLoadListener mOnUnZipOrLoadListener;
	OnRefreshListener mOnRefreshListener;
	Handler mUiHandler;
	Context mContext;

	public DLLAsyncTask(Context ctx)
	{
		mDLLibratyUtils = new DLLibratyUtils(ctx);
		// Bound to the main looper so onStart reaches the refresh listener on the main thread,
		// although execute() sends it from a worker thread.
		mUiHandler = new Handler(ctx.getMainLooper(), mUiCallback);
		// Registered once here, so every download callback reads this instance's fields as they
		// are at callback time.
		mDLLibratyUtils.setOnDownloadListener( mOnDownloadListener );
		// Private "lib" directory that receives the result of the post-download step.
		mPackageDir = ctx.getDir("lib", Context.MODE_PRIVATE).getAbsolutePath();
		mContext = ctx;
	}

	public void execute()
	{
		// Each call starts a new thread with whatever field values are current.
		Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// Queued before the download starts, but delivered later through the handler,
					// so onStart may arrive after directly forwarded progress callbacks.
					mUiHandler.sendEmptyMessage( UI_START );
					mDLLibratyUtils.getLibraryFile(mUri, mFilename, mDistDir);
				}
			}
		);
		thread.start();
	}

	public void release()
	{
		// A cancelled download reports back through doCancle.
		mDLLibratyUtils.cancle();
	}

	public DLLAsyncTask setOnUnZipOrLoadListener(OnUnZipOrLoadListener onUnZipOrLoadListener)
	{
		mOnUnZipOrLoadListener = onUnZipOrLoadListener;
		return this;
	}

	public DLLAsyncTask setFilename(String name)
	{
		mFilename = name;
		return this;
	}
	public DLLAsyncTask setIndexFilename(String name)
	{
		mIndexFilename = name;
		return this;
	}

	public DLLAsyncTask setOnRefreshListener(OnRefreshListener onRefreshListener)
	{
		mOnRefreshListener = onRefreshListener;
		return this;
	}

	public DLLAsyncTask setDownloadUri(String uri)
	{
		mUri = uri;
		return this;
	}

	public DLLAsyncTask setOutputDir(String outputDir)
	{
		mDistDir = outputDir;
		return this;
	}

	public String getOutputDir()
	{
		return mDistDir;
	}

	private Handler.Callback mUiCallback = new Handler.Callback () {

		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case UI_START:
					if ( null != mOnRefreshListener )
					{
						mOnRefreshListener.onStart();
					}
					return true;
				default:
					// Any code other than UI_START throws, so nothing else may be sent to
					// mUiHandler.
					throw new IllegalArgumentException( "ERROR: Message.what UNKOWN !" );
			}
		}

	};
	
	private DLLibratyUtils.OnDownloadListener mOnDownloadListener = new DLLibratyUtils.OnDownloadListener()
	{
		@Override
		public void doSuccess()
		{
			
			// A missing file name is only detected here, after the download, because setFilename
			// does no checking.
			if ( TextUtils.isEmpty(mFilename) )
			{
				throw new NullPointerException("filename 没有正常初始化， 请先调用setFilename 进行初始化操作");
			}
			
			File file = new File( mDistDir, mFilename );
			// If the file is absent, nothing further happens and no listener is told.
			if ( file.exists() )
			{
				Log.e( "info", "下载完成,准备解压..." );
				// Set anew for each successful download, so the unpack listener current at that
				// moment is the one notified.
				mDLLibratyUtils.setOnLoadingListener( new DLLibratyUtils.OnLoadingListener()
					{
						@Override
						public void onStart()
						{
							if ( null != mOnUnZipOrLoadListener )
							{
								mOnUnZipOrLoadListener.start();
								Log.e( "info", "开始解压..." );
							}
						}

						@Override
						public void onError()
						{
							if ( null != mOnUnZipOrLoadListener )
							{
								mOnUnZipOrLoadListener.error();
								Log.e( "info", "解压失败..." );
							}

						}

						@Override
						public void onComplete()
						{
							if ( null != mOnUnZipOrLoadListener )
							{
								mOnUnZipOrLoadListener.complete();
								Log.e( "info", "解压完成..." );
							}
						}

					} );
				// Passes the downloaded file, mPackageDir and the index file name on; stage
				// results return through the listener set above.
				mDLLibratyUtils.execute(mContext, file, mPackageDir, mIndexFilename);
			}
		}

		@Override
		public void doRefreshProgress(int percent)
		{
			// Progress and cancel throw without a refresh listener, while doError just skips it.
			if ( null == mOnRefreshListener )
			{
				throw new NullPointerException("mOnRefreshListener 没有正常初始化，请先调用setOnRefreshListener进行初始化操作");
			}
			mOnRefreshListener.onRefresh(percent);
		}

		@Override
		public void doError(String error, int style)
		{
			// The error text and style are dropped; the listener only learns that the download
			// failed.
			if ( null != mOnRefreshListener )
			{
				mOnRefreshListener.onError();
			}
		}

		@Override
		public void doCancle()
		{
			if ( null == mOnRefreshListener )
			{
				throw new NullPointerException("mOnRefreshListener 没有正常初始化，请先调用setOnRefreshListener进行初始化操作");
			}
			mOnRefreshListener.onCancle();
		}


	};

	public interface OnUnZipOrLoadListener
	{
		void start();

		void error();

		void complete();
	}

	public interface OnRefreshListener
	{
		void onRefresh(int percent);

		void onError();

		void onStart();

		void onCancle();

	}
	
}
