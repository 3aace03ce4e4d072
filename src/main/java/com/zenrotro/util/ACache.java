package com.zenrotro.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A file cache of strings under the app's cache directory. Each entry keeps its expiry time, and
 * an expired entry reads as missing.
 */
public class ACache {

	private File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static ACache get(Context ctx) {
		return new ACache(new File(ctx.getCacheDir(), "ACache"));
	}

	private File file(String key) {
		return new File(dir, String.valueOf(key.hashCode()));
	}

	/**
	 * Keeps the value for saveTime seconds.
	 */
	public void put(String key, String value, int saveTime) {
		long expiry = System.currentTimeMillis() + saveTime * 1000L;
		try {
			FileOutputStream out = new FileOutputStream(file(key));
			out.write((expiry + "\n" + value).getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The value, or null if there is none or it has expired.
	 */
	public String getAsString(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		try {
			byte[] bytes = new byte[(int) f.length()];
			FileInputStream in = new FileInputStream(f);
			int n = 0;
			while (n < bytes.length) {
				n += in.read(bytes, n, bytes.length - n);
			}
			in.close();
			String s = new String(bytes, "UTF-8");
			int nl = s.indexOf('\n');
			if (System.currentTimeMillis() > Long.parseLong(s.substring(0, nl))) {
				f.delete();
				return null;
			}
			return s.substring(nl + 1);
		} catch (IOException e) {
			return null;
		}
	}

	public boolean remove(String key) {
		return file(key).delete();
	}
}
