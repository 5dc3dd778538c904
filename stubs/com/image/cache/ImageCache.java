// Stand-in for the image cache library the app imports under five package names (com.image.cache,
// com.image.loader, com.imageloader.cache, com.imageloader.core, com.u59cb.u9a76); every caller
// now imports this one class. One cache per directory (a name under the app's cache directory, or
// an absolute path). display / displayImage / load / loadImage all do the same: an image already in
// memory or on disk is shown at once and the call returns true; otherwise the placeholder (if > 0)
// is shown, the image is fetched in the background (HttpURLConnection, so through the JVM proxy),
// written to disk under its MD5 name (universal-image-loader's Md5FileNameGenerator and IoUtils),
// decoded, kept in memory and shown, and then the callback is told; the call returns false. The
// view is made visible when its image is shown. The boolean argument that callers pass (always
// false) is not used.
package com.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageCache {
    public interface ImageLoadCallback {
        void onLoaded();
    }

    private static final Map<String, ImageCache> instances = new HashMap<>();
    private static final ExecutorService loader = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ImageCache");
            t.setDaemon(true);
            return t;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final FileNameGenerator names = new Md5FileNameGenerator();
    private final Map<ImageView, String> wanted = new WeakHashMap<>();
    private final LruCache<String, Bitmap> memory;
    private final File dir;

    private ImageCache(Context context, String dirName) {
        File d = new File(dirName);
        dir = d.isAbsolute() ? d : new File(context.getApplicationContext().getCacheDir(), dirName);
        memory = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context, String dir) {
        ImageCache cache = instances.get(dir);
        if (cache == null) {
            cache = new ImageCache(context, dir);
            instances.put(dir, cache);
        }
        return cache;
    }

    public boolean display(String url, ImageView view) {
        return show(url, view, 0, null);
    }

    public boolean display(String url, int placeholder, ImageView view) {
        return show(url, view, placeholder, null);
    }

    public boolean displayImage(String url, ImageView view) {
        return show(url, view, 0, null);
    }

    public boolean displayImage(String url, ImageView view, int placeholder, boolean flag, ImageLoadCallback callback) {
        return show(url, view, placeholder, callback);
    }

    public boolean loadImage(String url, ImageView view) {
        return show(url, view, 0, null);
    }

    public boolean loadImage(String url, ImageView view, int placeholder, boolean flag, ImageLoadCallback callback) {
        return show(url, view, placeholder, callback);
    }

    public boolean load(String url, ImageView view, int placeholder, boolean flag, ImageLoadCallback callback) {
        return show(url, view, placeholder, callback);
    }

    /** Forgets the images in memory and deletes those on disk. */
    public void clearCache() {
        memory.evictAll();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /** Forgets the images in memory and the views waiting for images; the disk copies stay. */
    public void release() {
        memory.evictAll();
        wanted.clear();
    }

    private boolean show(final String url, final ImageView view, int placeholder, final ImageLoadCallback callback) {
        if (TextUtils.isEmpty(url) || view == null) {
            return false;
        }
        wanted.put(view, url);
        Bitmap bitmap = memory.get(url);
        final File file = new File(dir, names.generate(url));
        if (bitmap == null && file.isFile()) {
            bitmap = decode(file);
            if (bitmap != null) {
                memory.put(url, bitmap);
            }
        }
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            view.setVisibility(View.VISIBLE);
            return true;
        }
        if (placeholder > 0) {
            view.setImageResource(placeholder);
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = fetch(url, file);
                if (loaded == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        memory.put(url, loaded);
                        if (url.equals(wanted.get(view))) {
                            wanted.remove(view);
                            view.setImageBitmap(loaded);
                            view.setVisibility(View.VISIBLE);
                            if (callback != null) {
                                callback.onLoaded();
                            }
                        }
                    }
                });
            }
        });
        return false;
    }

    private static Bitmap decode(File file) {
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap fetch(String url, File file) {
        File part = new File(file.getPath() + ".part");
        InputStream in = null;
        OutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            in = connection.getInputStream();
            out = new FileOutputStream(part);
            IoUtils.copyStream(in, out);
            out.close();
            out = null;
            if (!part.renameTo(file)) {
                return null;
            }
            Bitmap bitmap = decode(file);
            if (bitmap == null) {
                file.delete();
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeSilently(in);
            IoUtils.closeSilently(out);
            part.delete();
        }
    }
}
