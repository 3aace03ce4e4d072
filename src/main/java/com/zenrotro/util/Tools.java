package com.zenrotro.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class Tools {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/**
	 * Formats a Unix time in seconds, e.g. "1450000000" with "MM/dd" gives "12/13".
	 */
	public static String timeStamp2Date(String seconds, String format) {
		return new SimpleDateFormat(format).format(new Date(Long.parseLong(seconds) * 1000));
	}

	/**
	 * An 11-digit mainland mobile number starting with 13 to 19.
	 */
	public static boolean isMobile(String number) {
		return MOBILE.matcher(number).matches();
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * A black-on-white QR code of the text, or null for an empty text or one it cannot encode.
	 */
	public static Bitmap createQRImage(String text, int width, int height) {
		if (text == null || text.isEmpty()) {
			return null;
		}
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			return null;
		}
	}

	/**
	 * JPEG bytes of the bitmap at the best quality that fits in maxKb kilobytes (WeChat takes
	 * thumbnails under 32 KB).
	 */
	public static byte[] compressBitmap(Bitmap bitmap, int maxKb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		do {
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			quality -= 10;
		} while (out.size() > maxKb * 1024 && quality > 0);
		return out.toByteArray();
	}

	public static String RandomString(int length) {
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
