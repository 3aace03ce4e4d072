package com.zenrotro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads one picture on its own thread and hands it to a callback on the UI thread.
 */
public class AsyncImageLoader {

	private static Map<String, Bitmap> memory = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean cache2File = false;
	private String cachedDir;

	public interface ImageCallback {
		/**
		 * bitmap is null when the picture could not be loaded.
		 */
		void onImageLoaded(Bitmap bitmap, String imageUrl);
	}

	public AsyncImageLoader(Context context) {
		cachedDir = context.getCacheDir().getAbsolutePath();
	}

	/**
	 * With true, a downloaded picture is kept as a file in the cached directory.
	 */
	public void setCache2File(boolean cache2File) {
		this.cache2File = cache2File;
	}

	public void setCachedDir(String cachedDir) {
		this.cachedDir = cachedDir;
	}

	/**
	 * With cache2Memory, the picture is also kept in memory and the next call for it answers at
	 * once.
	 */
	public void downloadImage(final String url, final boolean cache2Memory, final ImageCallback callback) {
		Bitmap cached = memory.get(url);
		if (cached != null) {
			callback.onImageLoaded(cached, url);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(cachedDir, "async_" + String.valueOf(url).hashCode());
				final Bitmap bitmap = ImageLoader.load(url, file, cache2File);
				if (cache2Memory && bitmap != null) {
					memory.put(url, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onImageLoaded(bitmap, url);
					}
				});
			}
		}).start();
	}
}
