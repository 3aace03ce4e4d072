/*
 * Loads list pictures the same way ImageLoader does, but turns each downloaded picture grey before
 * it is put in the memory cache and shown.
 */
package com.zenrotro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * An ImageLoader that shows pictures in grey, for activities that have ended.
 */
public class ImageBlackLoader extends ImageLoader {

	public ImageBlackLoader(Context context) {
		super(context);
	}

	@Override
	protected Bitmap process(Bitmap bitmap) {
		// Draws the original through a zero-saturation colour matrix onto a new ARGB_8888 bitmap
		// of the same size, so each pixel keeps its brightness but loses its colour.
		Bitmap grey = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(grey).drawBitmap(bitmap, 0, 0, paint);
		return grey;
	}
}
