package com.zenrotro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.zenrotro.localstrip.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads list pictures off the UI thread and keeps them in memory and as files in the cache
 * directory. A recycled row shows only the picture last asked for it.
 */
public class ImageLoader {

	private Map<String, Bitmap> memory = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());
	private File dir;

	public ImageLoader(Context context) {
		dir = new File(context.getCacheDir(), "images");
		dir.mkdirs();
	}

	/**
	 * A null url shows the default picture, and a load still under way for the view no longer
	 * lands there.
	 */
	public void DisplayImage(final String url, final ImageView imageView) {
		views.put(imageView, url);
		Bitmap cached = memory.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(R.drawable.baoming_morentu);
		if (url == null) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = load(url, new File(dir, String.valueOf(url.hashCode())), true);
				if (loaded == null) {
					return;
				}
				final Bitmap bitmap = process(loaded);
				memory.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(views.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Changes a loaded picture before it is shown; this one shows it as it is.
	 */
	protected Bitmap process(Bitmap bitmap) {
		return bitmap;
	}

	/**
	 * The picture at url, read from file if that holds it, else downloaded into file; the file is
	 * deleted after reading unless keep. Null if it cannot be had.
	 */
	static Bitmap load(String url, File file, boolean keep) {
		try {
			if (!file.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (!keep || bitmap == null) {
				file.delete();
			}
			return bitmap;
		} catch (IOException e) {
			file.delete();
			return null;
		}
	}
}
