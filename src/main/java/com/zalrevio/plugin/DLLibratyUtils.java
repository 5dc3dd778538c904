/*
 * Downloads a zip of native libraries over HTTP, unpacks it into a directory and loads each
 * library named in a JSON index read from the app's assets. The index is a JSON array of objects
 * with an integer "id" and a string "name". getDynamicLinkLibrarysIndex parses it, and the result
 * drives every check: file existence, the unzip count and the load order. Download and unzip run
 * synchronously on whichever thread calls them. Start, progress, cancel, error and completion are
 * posted to a Handler on the main looper, so those listener callbacks run on the UI thread. A
 * usual sequence is getLibraryFile to fetch the zip, then execute on the saved file; initLibrary
 * loads an already-unpacked set without touching any archive.
 */
package com.zalrevio.plugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DLLibratyUtils
{
	/**
	 * Each message carries one of these distinct bit values as its what field; mUiCallaback
	 * switches on them and throws for any other value.
	 */
	private final int UI_START		= 1;
	private final int UI_ERROR		= 1 << 1;
	private final int UI_COMPLETE	= 1 << 2;
	private final int UI_PROGRESS	= 1 << 3;
	private final int UI_CANCLE		= 1 << 4;

	private Context mContext;
	/**
	 * Set only by cancle() and read only inside getLibraryFile's read loop; nothing resets it, so
	 * once cancelled, later downloads by this instance stop at their first chunk.
	 */
	private boolean isCancle = false;
	private Handler mUiHandler;
	OnLoadingListener mOnLoadingListener;
	OnDownloadListener mOnDownloadListener;

	public void setOnLoadingListener(OnLoadingListener onLoadingListener)
	{
		this.mOnLoadingListener = onLoadingListener;
	}

	public void setOnDownloadListener(OnDownloadListener onDownloadListener)
	{
		this.mOnDownloadListener = onDownloadListener;
	}

	public DLLibratyUtils(Context context)
	{
		this.mContext = context;
		// mUiCallaback is a field initializer, which runs before the constructor body, so it is
		// already non-null when passed here.
		mUiHandler = new Handler(context.getMainLooper(), mUiCallaback);
	}

	/**
	 * 判断so文件是否存在
	 * 
	 * @return 索引中的so文件是否全部存在
	 */
	public boolean isLibraryFileExist(String libraryPath, String indexJsonFileNmae)
	{
		boolean res = false;
		// Returns true only when the index is non-empty and every listed name exists directly
		// under libraryPath; for example, 3 names with 2 files present gives g=2, not 3, so false.
		List<DynamicIndex> sDynamicIndexs = getDynamicLinkLibrarysIndex(mContext, indexJsonFileNmae);
		if (sDynamicIndexs.size() != 0)
		{
			int g = 0;
			for (DynamicIndex sdi : sDynamicIndexs)
			{
				File file = new File(libraryPath, sdi.getName());
				if (file.exists())
				{
					g++;
				}
			}
			res = g == sDynamicIndexs.size() ? true : false;
		}
		return res;
	}

	/**
	 * One index entry; compareTo orders by id, but nothing here sorts the list, so loading follows
	 * the JSON array order.
	 */
	final class DynamicIndex implements Comparable<DynamicIndex>
	{
		private int id;
		private String name;

		public DynamicIndex(int id, String name)
		{
			this.id = id;
			this.name = name;
		}

		public DynamicIndex()
		{
		}

		public int getId()
		{
			return id;
		}

		public void setId(int id)
		{
			this.id = id;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		@Override
		public String toString()
		{
			return "DynamicIndex [id=" + id + ", name=" + name + "]";
		}

		private DLLibratyUtils getOuterType()
		{
			return DLLibratyUtils.this;
		}

		@Override
		public int compareTo(DynamicIndex another)
		{
			// Compares rather than subtracting, so ids of opposite sign cannot overflow the
			// result.
			return this.getId() > another.getId() ? 1 : this.getId() < another.getId() ? -1 : 0;
		}

	}

	/**
	 * 解压zip到指定的路径
	 * 
	 * @param zipFile
	 *            ZIP文件
	 * @param outPathString
	 *            要解压缩路径
	 * @return 解压出的文件路径列表
	 */
	private List<String> unZip(File zipFile, String outPathString)
	{
		// Returns the paths of regular files written, in archive order, with directory entries
		// skipped; a ZipException or IOException ends extraction and returns what was written so
		// far. Entry names are appended directly, so outPathString must end with a separator.
		List<String> list = new ArrayList<String>();
		if (!new File(outPathString).exists())
		{
			new File(outPathString).mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try
		{
			@SuppressWarnings("resource")
			ZipFile zipfile = new ZipFile(zipFile);
			for (Enumeration<?> entries = zipfile.entries(); entries.hasMoreElements();)
			{
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String zipEntryName = entry.getName();
				String outPath = (outPathString + zipEntryName).replaceAll("\\*", "/");
				// 只解压位于目标目录内的条目
				if (!isInsideDirectory(outPathString, outPath))
				{
					// Entries that resolve outside the target, such as "../x.so", are dropped
					// silently and so are absent from the returned list.
					continue;
				}
				in = zipfile.getInputStream(entry);
				// 判断路径是否存在,不存在则创建文件路径
				File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
				if (!file.exists())
				{
					file.mkdirs();
				}
				// 判断文件全路径是否为文件夹,如果是上面已经创建,不需要解压
				if (new File(outPath).isDirectory())
				{
					continue;
				}
				// 输出文件路径信息
				out = new FileOutputStream(outPath);
				// Copies each entry in 1 KiB chunks until read reports end of entry.
				byte[] buf1 = new byte[1024];
				int len;
				while ((len = in.read(buf1)) > 0)
				{
					out.write(buf1, 0, len);
				}
				// add to file list
				list.add(outPath);
			}

		} catch (ZipException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
				if (out != null)
				{
					out.close();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}

		}
		return list;
	}

	/**
	 * Canonical paths collapse ".." and symlinks; requiring base plus a separator as prefix means
	 * a sibling such as /data/libs2 does not match base /data/libs, and the base itself fails.
	 * getCanonicalPath may throw IOException, which ends extraction in unZip's catch.
	 */
	private boolean isInsideDirectory(String baseDir, String path) throws IOException
	{
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	/**
	 * 解压zip文件到指定的目录,并且加载so文件
	 * 
	 * @param context
	 * @param zipFile
	 * @param outPathString
	 * @param indexJsonFileNmae
	 */
	private void unZipAndLoad(Context context, File zipFile, String outPathString, String indexJsonFileNmae)
	{
		// The trailing slash is what unZip concatenates entry names onto.
		List<String> pathNames = unZip(zipFile, outPathString + "/");
		loadLibrarys(context, pathNames, indexJsonFileNmae, outPathString);
	}

	/**
	 * Posts UI_START, then unzips and loads on the calling thread; exactly one UI_COMPLETE or
	 * UI_ERROR follows through loadLibrarys.
	 */
	public void execute(Context context, File zipFile, String outPathString, String indexJsonFileNmae)
	{
		mUiHandler.sendEmptyMessage(UI_START);
		unZipAndLoad(context, zipFile, outPathString, indexJsonFileNmae);
	}

	public void cancle()
	{
		this.isCancle = true;
	}

	/**
	 * Paths ending in "libarm.so" are skipped, as are missing or empty files, without error.
	 * Exceptions are swallowed here, but UnsatisfiedLinkError is an Error, so it escapes to the
	 * caller.
	 */
	private void loadLibrary(String path)
	{
		try
		{
			if (!path.endsWith("libarm.so"))
			{
				File file = new File(path);
				if (file.exists() && file.length() > 0) // 文件存在并且文件的大小大于0
				{
					System.load(path);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Requires the extracted path count to equal the index size and j, the number of (name, path)
	 * pairs where the path ends with the name, to equal it too. Example: index [a.so, b.so] with
	 * extracted [/x/a.so, /x/b.so] gives j=2, so loading proceeds. Matching is by suffix, so one
	 * path can count toward more than one name.
	 */
	private void loadLibrarys(Context context, List<String> pathNames, String indexJsonFileNmae, String outPathString)
	{
		int j = 0;
		if (pathNames != null && pathNames.size() != 0)
		{
			List<DynamicIndex> sDynamicIndexs = getDynamicLinkLibrarysIndex(context, indexJsonFileNmae);
			Log.e("info", "下载文件个数 pathNames : " + pathNames.size());
			Log.e("info", "下载文件个数 sDynamicIndexs : " + sDynamicIndexs.size());
			if (pathNames.size() == sDynamicIndexs.size())
			{
				for (int k = 0; k < sDynamicIndexs.size(); k++)
				{
					DynamicIndex sdi = sDynamicIndexs.get(k);
					for (int i = 0; i < pathNames.size(); i++)
					{
						if (pathNames.get(i).endsWith(sdi.getName()))
						{
							// 表示解压文件没有错误
							j++;
						}
					}
				}
				Log.e("info", "判断条件个数: " + j);
				if (j == sDynamicIndexs.size())
				{
					try
					{
						// Loads from outPathString plus each index name in index order, not from
						// the extracted path list.
						for (DynamicIndex dynamicIndex : sDynamicIndexs)
						{
							File file = new File(outPathString, dynamicIndex.getName());
							loadLibrary(file.getAbsolutePath());
						}
						mUiHandler.sendEmptyMessage(UI_COMPLETE);
					} catch (Exception | UnsatisfiedLinkError e)
					{
						mUiHandler.sendEmptyMessage(UI_ERROR);
						e.printStackTrace();
					}
				} else
				{
					mUiHandler.sendEmptyMessage(UI_ERROR);
				}
			} else
			{
				mUiHandler.sendEmptyMessage(UI_ERROR);
			}
		} else
		{
			mUiHandler.sendEmptyMessage(UI_ERROR);
		}
	}

	/**
	 * 初始化必须的so文件
	 * 
	 * @return 是否加载成功
	 */
	private boolean loadLibrary(List<DynamicIndex> sDynamicIndexs, String soPath)
	{
		boolean flag = false;
		try
		{
			for (DynamicIndex dynamicIndex : sDynamicIndexs)
			{
				File file = new File(soPath, dynamicIndex.getName());
				loadLibrary(file.getAbsolutePath());
			}
			flag = true;
		} catch (Exception | UnsatisfiedLinkError e)
		{
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 将assets中的文件拷贝到指定文件
	 * 
	 * @param context
	 * @param name
	 *            assets中的文件名
	 * @param desFile
	 *            目标文件
	 */
	public void copy(Context context, String name, File desFile)
	{
		// Buffers the whole asset in memory before writing, so a large asset can raise the
		// OutOfMemoryError caught below. FileOutputStream overwrites any existing content, and the
		// parent directory must already exist.
		AssetManager am = context.getAssets();
		try
		{
			InputStream is = am.open(name);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) > -1)
			{
				bos.write(buffer, 0, len);
			}
			byte[] cs = bos.toByteArray();

			bos.close();
			is.close();
			if (!desFile.exists())
				desFile.createNewFile();

			DataOutputStream out = new DataOutputStream(new FileOutputStream(desFile));
			out.write(cs);
			out.flush();
			out.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (OutOfMemoryError e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 获得assets目录下的库的信息
	 * 
	 * @param context
	 * @param indexJsonFileNmae
	 * @return List<DynamicIndex>
	 */
	public List<DynamicIndex> getDynamicLinkLibrarysIndex(Context context, String indexJsonFileNmae)
	{
		// Lines are joined without separators, which JSON tolerates. A missing asset or malformed
		// JSON yields an empty list; an element lacking "id" or "name" ends parsing and keeps the
		// entries added before it. Example: [{"id":1,"name":"libx.so"}] gives one entry.
		AssetManager am = context.getAssets();
		BufferedReader reader = null;
		List<DynamicIndex> dlj = new ArrayList<DynamicIndex>();
		StringBuffer sb = new StringBuffer("");
		String line = "";
		try
		{
			reader = new BufferedReader(new InputStreamReader(am.open(indexJsonFileNmae)));
			while ((line = reader.readLine()) != null)
			{
				sb.append(line);
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		if (!TextUtils.isEmpty(sb.toString()))
		{
			try
			{
				JSONArray jsonArray = new JSONArray(sb.toString());
				if (jsonArray != null && jsonArray.length() != 0)
				{
					for (int i = 0; i < jsonArray.length(); i++)
					{
						// The cast requires every array element to be a JSON object.
						JSONObject josonObject = (JSONObject) jsonArray.opt(i);
						int libId = josonObject.getInt("id");
						String libName = josonObject.getString("name");
						dlj.add(new DynamicIndex(libId, libName));
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return dlj;
	}

	/**
	 * 初始化so文件
	 * 
	 * @param soPath
	 * @return 是否初始化成功
	 */
	public boolean initLibrary(String soPath, String indexJsonFileNmae)
	{
		// An empty or unreadable index returns false without looking at soPath.
		boolean flag = false;
		List<DynamicIndex> sDynamicIndexs = getDynamicLinkLibrarysIndex(mContext, indexJsonFileNmae);
		if (sDynamicIndexs.size() == 0)
		{
			flag = false;
		} else
		{
			flag = loadLibrary(sDynamicIndexs, soPath);
		}
		return flag;
	}

	/**
	 * 获取远程文件到本地
	 * 
	 * @param remotePath
	 *            远程文件路径
	 * @param fileNmeae
	 *            本地文件名称
	 * @param localPath
	 *            本地路径
	 */
	@SuppressWarnings("resource")
	public void getLibraryFile(String remotePath, String fileNmeae, String localPath)
	{
		// Runs on the calling thread. A non-200 response reports ERROR_NET and returns; doSuccess
		// and doError are called directly on this thread, while progress and cancel go through the
		// handler to the main thread. An existing target file is truncated.
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		byte[] bytes = new byte[1024 * 4];

		try
		{
			URL url = new URL(remotePath);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.connect();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
			{
				if (mOnDownloadListener != null)
				{
					mOnDownloadListener.doError("error: 网络请求失败!", OnDownloadListener.ERROR_NET);
				}
				return;
			}
			int total = conn.getContentLength();
			if (total == 0)
			{
				if (mOnDownloadListener != null)
				{
					mOnDownloadListener.doError("error: 文件大小有误!", OnDownloadListener.ERROR_LENGTH_ZERO);
				}
			}
			is = conn.getInputStream();
			File dir = new File(localPath);
			if (!dir.exists())
			{
				dir.mkdirs();
			}
			File file = new File(dir, fileNmeae);
			if (!file.exists())
			{
				file.createNewFile();
			}
			int len = 0;
			int download = 0;
			fos = new FileOutputStream(file);
			while ((len = is.read(bytes)) != -1)
			{
				// Checked after each read and before writing, so the chunk just read is discarded;
				// doSuccess is not called, and the finally block still closes the streams and
				// disconnects.
				if (isCancle)
				{
					mUiHandler.sendEmptyMessage(UI_CANCLE);
					return;
				}
				fos.write(bytes, 0, len);
				fos.flush();
				download += len;
				// Percent of bytes received so far; for example, 2048 of 8192 bytes gives
				// 2048*100/8192 = 25.
				int progress = (int) (download * 100 / total);
				mUiHandler.obtainMessage(UI_PROGRESS, progress).sendToTarget();
			}
			if (mOnDownloadListener != null)
			{
				mOnDownloadListener.doSuccess();
			}
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
			if (mOnDownloadListener != null)
			{
				mOnDownloadListener.doError("error: 请求地址不可用!\r\n" + e.getMessage(),
						OnDownloadListener.ERROR_NET);
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			if (mOnDownloadListener != null)
			{
				mOnDownloadListener.doError("error: 文件读取错误! \r\n" + e.getMessage(), OnDownloadListener.ERROR_IO);
			}
		} finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
			try
			{
				if (fos != null)
				{
					fos.close();
				}
				if (is != null)
				{
					is.close();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true so every message counts as handled. Start, error and complete require
	 * mOnLoadingListener to be set; progress and cancel are skipped when no download listener is
	 * set.
	 */
	private Handler.Callback mUiCallaback = new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case UI_START:
				mOnLoadingListener.onStart();
				break;

			case UI_ERROR:
				mOnLoadingListener.onError();
				break;

			case UI_COMPLETE:
				mOnLoadingListener.onComplete();
				break;

			case UI_PROGRESS:
				// obj is the boxed Integer passed to obtainMessage in getLibraryFile's read loop.
				int p = (Integer) msg.obj;
				if (mOnDownloadListener != null)
				{
					mOnDownloadListener.doRefreshProgress(p);
				}
				break;

			case UI_CANCLE:
				if (mOnDownloadListener != null)
				{
					mOnDownloadListener.doCancle();
				}
				break;

			default:
				throw new IllegalArgumentException("无效的what字段");
			}
			return true;
		}
	};

	/**
	 * For execute, these callbacks arrive on the main thread through mUiCallaback.
	 */
	public interface OnLoadingListener
	{
		public void onStart();

		public void onComplete();

		public void onError();
	}

	public interface OnDownloadListener
	{
		/**
		 * getLibraryFile passes ERROR_NET for non-200 responses and bad URLs, ERROR_LENGTH_ZERO
		 * for a zero content length and ERROR_IO for stream failures.
		 */
		int ERROR_IO = 1;
		int ERROR_NET = 2;
		int ERROR_LENGTH_ZERO = 4;
		int ERROR_UNZIP = 8;
		int ERROR_LOAD_SO_ERROR = 16;
		int ERROR_DOWNLOAD = 32;

		public void doRefreshProgress(int p);

		public void doSuccess();

		public void doCancle();

		public void doError(String error, int errorCode);
	}
}
